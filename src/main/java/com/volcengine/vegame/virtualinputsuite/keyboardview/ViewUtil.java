package com.volcengine.vegame.virtualinputsuite.keyboardview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ViewUtil {

    public static int viewDpToPx(float dp) {
        return com.volcengine.keyboard.ViewUtil.viewDpToPx(dp);
    }

    /**
     * The drawable drawn at its own size (a bitmap drawable gives its bitmap). A drawable with no
     * size of its own, such as a plain colour, gives a 1 x 1 bitmap.
     */
    public static Bitmap getBitmapFormDrawable(Context context, Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1. The floor of 1 keeps createBitmap from
        // getting a size below 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw paints inside the bounds, so they must match the bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
