/*
 * Builds Glide requests for ImageViews. load picks a scale transform and may stack rounded corners
 * on it, and loadCircleImage uses circle cropping. Both hand the request to into, which adds the
 * cross-fade when asked and then starts the load. loadLottieAnim instead decodes a raw resource as
 * a GIF and returns the Request so the caller can stop it.
 */
package com.galretix.primebox.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads pictures into views through Glide.
 */
public class ImageLoader {

    /**
     * Loads url with rounded corners of radius px: whole picture (fit) or filling the view (crop),
     * with or without a cross-fade.
     */
    public static void load(ImageView view, String url, int radius, boolean fitCenter, boolean crossFade) {
        BitmapTransformation scale = fitCenter ? new FitCenter() : new CenterCrop();
        // Scaling runs before rounding, so the corners are cut on the already scaled picture; a
        // radius of 0 or less leaves RoundedCorners out entirely.
        RequestOptions options = radius > 0
                ? RequestOptions.bitmapTransform(new MultiTransformation<>(scale, new RoundedCorners(radius)))
                : RequestOptions.bitmapTransform(scale);
        into(Glide.with(view).load(url).apply(options), view, crossFade);
    }

    public static void loadCircleImage(ImageView view, String url, boolean crossFade) {
        into(Glide.with(view).load(url).apply(RequestOptions.circleCropTransform()), view, crossFade);
    }

    /**
     * Plays the animated picture in the raw resource; the returned request stops it with clear().
     */
    public static Request loadLottieAnim(Activity activity, ImageView view, int rawRes) {
        return Glide.with(activity).asGif().load(rawRes).into(view).getRequest();
    }

    private static void into(RequestBuilder<Drawable> builder, ImageView view, boolean crossFade) {
        if (crossFade) {
            // RequestBuilder methods return the builder to use, so the result is reassigned rather
            // than discarded.
            builder = builder.transition(DrawableTransitionOptions.withCrossFade());
        }
        builder.into(view);
    }
}
