/*
 * Converts dp to pixels with the system display density and truncates the result, so 2dp at
 * density 2.75 gives 5.5, which becomes 5.
 */
package com.volcengine.keyboard;

import android.content.res.Resources;

public class ViewUtil {


    public static int viewDpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


}
