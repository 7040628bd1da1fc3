package app.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import i3.g0_2;
import i3.g_2;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import v3.k_2;
import z2.f_2;

import c3.d_2;

public class RoundedCornersTransform extends g_2 {
    private final float radius;

    private final String transformationId = "com. bumptech.glide.transformations.GlideRoundTransform";
    private final byte[] idBytes = transformationId.getBytes(f_2.a);

    public RoundedCornersTransform(int dp) {
        super();
        // The radius is in pixels, from the system display density. For example, 8 dp at density
        // 2.75 gives 22.0 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    private Bitmap roundCrop(d_2 bitmapPool, Bitmap bitmap) {
        if (null == bitmap) {
            // A null input passes through as null.
            return null;
        }

        // The output is the same size as the input, and ARGB_8888 keeps the alpha channel so the
        // cut-off corners stay transparent.
        Bitmap rounded = bitmapPool.d(bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(rounded);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader is drawn into a rect the size of the bitmap, so CLAMP only affects edge
        // pixels.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        RectF rect = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        return rounded;
    }

    @Override
    public void a(MessageDigest messageDigest) {
        messageDigest.update(idBytes);

        // The cache key writes the radius truncated to an int in 4 bytes, so 22.5 px writes 22.
        byte[] radiusData = ByteBuffer.allocate(4)
                .putInt((int) radius)
                .array();
        messageDigest.update(radiusData);
    }

    @Override

    protected Bitmap c(
            d_2 pool,
            Bitmap toTransform,
            int outWidth,
            int outHeight) {
        return roundCrop(pool, g0_2.b(pool, toTransform, outWidth, outHeight));
    }


    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransform
                && radius == ((RoundedCornersTransform) o).radius;
    }

    @Override
    public int hashCode() {
        return k_2.m(902081223, k_2.k(radius));
    }

}
