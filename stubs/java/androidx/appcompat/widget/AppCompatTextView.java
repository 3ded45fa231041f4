// Stand-in for androidx.appcompat.widget.AppCompatTextView: a plain TextView (appcompat's AAR needs a dozen more AARs at run time).
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.TextView;

public class AppCompatTextView extends TextView {
    /**
     * Only this constructor, unlike appcompat's, which also takes an AttributeSet for XML
     * inflation.
     */
    public AppCompatTextView(Context context) {
        super(context);
    }
}
