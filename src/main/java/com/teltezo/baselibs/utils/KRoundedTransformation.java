/*
 * Picasso transformation that centre-crops a bitmap to a square and draws it through a circular
 * shader onto a new bitmap, recycling the intermediate bitmaps.
 */
package com.teltezo.baselibs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * description：Picasso 圆形图片（居中裁成正方形后画圆）
 */
public class KRoundedTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square, e.g. a 300x200 source gives size 200, x 50, y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap may return the source itself when the crop covers all of it, so the source
        // is recycled only when a separate copy was made.
        if (squared != source) {
            source.recycle();
        }

        // ARGB_8888 so the corners outside the circle stay transparent
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        // A constant key makes Picasso's cache treat every use of this transformation as the same.
        return "rounded()";
    }
}
