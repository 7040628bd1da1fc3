/*
 * A Glide bitmap transformation that center-crops an image to the requested size, then redraws it
 * with rounded corners. The constructor converts a dp radius to pixels using the system display
 * density. transform runs centerCrop first; roundCrop then paints the cropped bitmap through a
 * clamped BitmapShader onto a pooled ARGB_8888 bitmap of the same size. equals, hashCode and
 * updateDiskCacheKey all depend on the radius, so Glide's memory and disk caches can tell results
 * with different rounding apart.
 */
package app.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.util.Util;
import com.bumptech.glide.load.Key;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class RoundedCornersTransform extends BitmapTransformation {
    private final float radius;

    private final String transformationId = "com. bumptech.glide.transformations.GlideRoundTransform";
    private final byte[] idBytes = transformationId.getBytes(Key.CHARSET);

    public RoundedCornersTransform(int dp) {
        super();
        // For example, 8 dp at density 2.75 gives a 22 px radius.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    private Bitmap roundCrop(BitmapPool bitmapPool, Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }

        // Glide's BitmapPool.get returns a cleared bitmap, so pixels outside the rounded rectangle
        // end up transparent.
        Bitmap rounded = bitmapPool.get(bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(rounded);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // The rectangle covers the whole source bitmap, so the shader maps it one-to-one and only
        // the corners are cut.
        RectF rect = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        return rounded;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(idBytes);

        // The radius is truncated to an int for the key; for example, 22.75 px contributes 22.
        byte[] radiusData = ByteBuffer.allocate(4)
                .putInt((int) radius)
                .array();
        messageDigest.update(radiusData);
    }

    @Override

    protected Bitmap transform(
            BitmapPool pool,
            Bitmap toTransform,
            int outWidth,
            int outHeight) {
        return roundCrop(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }


    @Override
    public boolean equals(Object o) {
        // Two instances are equal exactly when their pixel radii match.
        return o instanceof RoundedCornersTransform
                && radius == ((RoundedCornersTransform) o).radius;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(902081223, Util.hashCode(radius));
    }

}
