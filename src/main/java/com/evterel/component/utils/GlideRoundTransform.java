/*
 * Glide bitmap transformation whose identity is the fixed ID string: transform crops and then
 * rounds, and the cache key, equals and hashCode all come from ID, so every instance counts as the
 * same transformation.
 */
package com.evterel.component.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Centre-crops the image and rounds its corners by 4 dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.evterel.component.utils.GlideRoundTransform";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first makes the bitmap exactly outWidth by outHeight, so the corners are
        // rounded on the final shape.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, UIDisplayHelper.dpToPx(4));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal because they share the same fixed 4 dp radius.
        return o instanceof GlideRoundTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
