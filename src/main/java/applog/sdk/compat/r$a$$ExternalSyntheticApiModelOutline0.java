/*
 * Static one-line helpers that each construct an android.os.Binder, a TracingConfig.Builder or a
 * WebMessage, or forward a call to ViewPager2.saveAttributeDataForStyleable, so callers reach
 * these platform APIs through one indirection; noOp does nothing.
 */
package applog.sdk.compat;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Binder;
import android.util.AttributeSet;
import android.webkit.TracingConfig;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import androidx.viewpager2.widget.ViewPager2;

public final /* synthetic */ class r$a$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ Binder m(String str) {
        return new Binder(str);
    }

    public static /* synthetic */ TracingConfig.Builder m() {
        return new TracingConfig.Builder();
    }

    public static /* synthetic */ WebMessage m(String str, WebMessagePort[] webMessagePortArr) {
        return new WebMessage(str, webMessagePortArr);
    }

    public static /* synthetic */ void noOp() {
    }

    /**
     * Forwards all six arguments to the given ViewPager2 in the same order, with no checks of its
     * own.
     */
    public static /* synthetic */ void m(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }
}
