/*
 * Picasso transformation that limits a bitmap's size. scale first shrinks it proportionally to fit
 * maxWidth and maxHeight. transform then re-encodes it as JPEG at falling quality until the
 * encoded bytes fit the KB limit, and decodes those bytes back into the returned bitmap. key
 * includes all three limits so Picasso caches differently configured results separately.
 */
package com.teltezo.baselibs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;

/**
 * description：Picasso 图片压缩：先按比例缩到不超过 maxWidth×maxHeight（给出时），
 * 再逐步降低 JPEG 质量，直到压缩后不超过 size KB
 */
public class KCompressTransformation implements Transformation {

    /**
     * 每次降低的质量和最低质量
     */
    private static final int QUALITY_STEP = 10;
    private static final int QUALITY_MIN = 10;

    /**
     * Limit in KB, compared using integer division, so up to 1023 extra bytes still pass.
     */
    private final int size;
    private final int maxWidth;
    private final int maxHeight;

    /**
     * @param size 压缩后的最大大小（KB）
     */
    public KCompressTransformation(int size) {
        this(size, 0, 0);
    }

    /**
     * @param size      压缩后的最大大小（KB）
     * @param maxWidth  最大宽度（px），0 表示不限
     * @param maxHeight 最大高度（px），0 表示不限
     */
    public KCompressTransformation(int size, int maxWidth, int maxHeight) {
        this.size = size;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap scaled = scale(source);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Already small enough at full quality, so the scaled bitmap is returned without
        // re-decoding.
        if (out.size() / 1024 <= size) {
            return scaled;
        }
        // 例如 size 为 800 时，质量从 90 起每次降 10，直到不超过 800KB 或到最低质量
        while (out.size() / 1024 > size && quality > QUALITY_MIN) {
            // The loop stops at quality 10 even if the data is still over the limit, so the result
            // can exceed size.
            quality -= QUALITY_STEP;
            out.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        // Decoding the compressed bytes yields a bitmap with JPEG losses. In memory it is still
        // full pixel size; only the encoded data shrank.
        Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (result == null) {
            return scaled;
        }
        // Picasso requires the input to be recycled when a different bitmap is returned. If
        // decoding fails, scaled is returned instead and kept.
        scaled.recycle();
        return result;
    }

    private Bitmap scale(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        float ratio = 1f;
        if (maxWidth > 0 && width > maxWidth) {
            // The smaller ratio wins so the aspect ratio is kept, e.g. 4000x3000 with limits
            // 1000x1000 gives min(0.25, 0.333) = 0.25, which is 1000x750.
            ratio = Math.min(ratio, (float) maxWidth / width);
        }
        if (maxHeight > 0 && height > maxHeight) {
            ratio = Math.min(ratio, (float) maxHeight / height);
        }
        if (ratio >= 1f) {
            return source;
        }
        // At least 1px per side, so a tiny ratio cannot produce a zero dimension.
        int targetWidth = Math.max(1, Math.round(width * ratio));
        int targetHeight = Math.max(1, Math.round(height * ratio));
        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        // createScaledBitmap can return the same object when the size is unchanged, and that
        // object must not be recycled.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "compress(" + size + "," + maxWidth + "," + maxHeight + ")";
    }
}
