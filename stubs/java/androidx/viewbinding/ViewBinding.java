// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding is not served here).
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A generated binding: holds the views of one layout, starting at its root. */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
