// Stand-in for androidx.appcompat.widget.AppCompatImageView: a plain ImageView (appcompat's AAR needs a dozen more AARs at run time).
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {
    /**
     * Only this constructor, unlike appcompat's, which also takes an AttributeSet for XML
     * inflation.
     */
    public AppCompatImageView(Context context) {
        super(context);
    }
}
