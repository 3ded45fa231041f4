package com.volcengine.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Window facts sent to the game's server: the activity's window size and the cut-outs (notch) of its display.
 */
public final class WindowUtil {
    private WindowUtil() {
    }

    public static Activity getActivity(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * JSON of the window: {"width","height","density","safe_left","safe_top","safe_right","safe_bottom"}.
     */
    public static String getWindowParam(Activity activity) {
        JSONObject json = new JSONObject();
        try {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            View decor = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
            int width = decor != null && decor.getWidth() > 0 ? decor.getWidth() : metrics.widthPixels;
            int height = decor != null && decor.getHeight() > 0 ? decor.getHeight() : metrics.heightPixels;
            json.put("width", width);
            json.put("height", height);
            json.put("density", metrics.density);
            Rect safe = new Rect();
            if (decor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets insets = decor.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout != null) {
                    safe.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                            cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
                }
            }
            json.put("safe_left", safe.left);
            json.put("safe_top", safe.top);
            json.put("safe_right", safe.right);
            json.put("safe_bottom", safe.bottom);
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }
}
