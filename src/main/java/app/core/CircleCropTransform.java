/*
 * A Glide bitmap transformation that crops images to a circle through
 * TransformationUtils.circleCrop. Glide uses equals, hashCode and updateDiskCacheKey to key cached
 * results. Every instance is equal, shares one fixed hash and writes the same ID bytes to the disk
 * key, so results cached by one instance are reused by another. Changing ID makes earlier disk
 * cache entries stop matching.
 */
package app.core;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class CircleCropTransform extends BitmapTransformation {
    private static final String ID = "com.prirara.chat.sms.CropCircleTransformation.1";
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleCropTransform;
    }

    @Override
    public int hashCode() {
        return 1412897129;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public String toString() {
        return "CircleTransform()";
    }
}
