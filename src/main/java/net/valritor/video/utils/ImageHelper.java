/*
 * Puts two image loaders behind static load overloads. Overloads without a Context bind through
 * xUtils' x.image(). Overloads taking a Context go through Glide and cache the original downloaded
 * data on disk. Placeholder and error images come either from the caller's resource ids or from
 * R.mipmap.ic_default, and no state is kept between calls.
 */
package net.valritor.video.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

import net.valritor.video.R;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageHelper {


    /**
     * xUtils 加载图片
     */
    public static void load(ImageView imgView, String Url) {
        x.image().bind(imgView, Url);
    }

    public static void load(Context context, ImageView imgView, String Url) {
        // The fixed StringSignature is part of Glide's cache key, so cached images for the same
        // URL are reused until that string changes. A failed load shows ic_default, and no
        // animation is played.
        Glide.with(context).load(Url).signature(new StringSignature("1.0.0")).diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.mipmap.ic_default).dontAnimate().into(imgView);
    }

    public static void load(Context context, final ImageView imgView, String Url, int placeholderResId, int errorResId, int width, int height) {

        // Glide decodes the image to width by height pixels, and this target puts the resulting
        // bitmap on the view once it is ready.
        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                imgView.setImageBitmap(resource);
            }
        };
        Glide.with(context).load(Url).asBitmap().placeholder(placeholderResId).error(errorResId).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(simpleTarget);
    }

    /**
     * 带一个回调的加载图片
     */
    public static void load(ImageView imgView, String Url, Callback.CommonCallback<Drawable> callback) {
        x.image().bind(imgView, Url, callback);
    }

    public static void load(ImageView imgView, String Url, ImageOptions imageOptions) {
        x.image().bind(imgView, Url, imageOptions);
    }

    public static void load(ImageView imgView, String Url, ImageOptions imageOptions, Callback.CommonCallback<Drawable> callback) {
        x.image().bind(imgView, Url, imageOptions, callback);
    }

    /**
     * 加载图片
     */

    public static void loadWithDefaultImage(ImageView imgView, String Url) {
        // The same default image shows while loading and after a failed load.
        ImageOptions imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.ic_default).setFailureDrawableId(R.mipmap.ic_default).build();
        x.image().bind(imgView, Url, imageOptions);
    }

    public static void load(Context context, ImageView iv, String Url, int placeholderResId, int errorResId) {
        // Unlike the other Glide overloads, this one cross-fades the image in.
        Glide.with(context).load(Url).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(placeholderResId).error(errorResId).crossFade().into(iv);
    }

    public interface Back {
        public void callback(Bitmap bitmap);
    }

}
