/*
 * Wraps Glide requests that load a URL or drawable resource into an ImageView, or in one case into
 * a TextView compound drawable, through a lazily created shared instance. Most methods build a
 * RequestOptions with DiskCacheStrategy.ALL and optionally add a placeholder, error image, size
 * override, or a circle, round, blur or rotate transformation. The request starts with Glide.with
 * on a Context, framework Fragment or support Fragment, so the load follows that owner's
 * lifecycle. Tag strings choose between a static bitmap decode and Glide's default decode, which
 * animates GIFs. No state is kept between calls beyond the singleton itself.
 */
package com.brirerix.optimotion.tv.base.util;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brirerix.optimotion.tv.base.util.glide.BlurTransformation;
import com.brirerix.optimotion.tv.base.util.glide.GlideCircleTransform;
import com.brirerix.optimotion.tv.base.util.glide.GlideRoundTransform;
import com.brirerix.optimotion.tv.base.util.glide.RotateTransformation;

import java.security.MessageDigest;

public class GlideUtils {

    private static GlideUtils instance = null;

    /**
     * The double null check around the class lock builds the instance once and skips locking after
     * it exists.
     */
    public static GlideUtils getInstance() {
        if (instance == null) {
            synchronized (GlideUtils.class) {
                if (instance == null) {
                    instance = new GlideUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 图片加载方式：位图/GIF
     */
    public static String loadBitmapTag = "GLIDEUTILS_GLIDE_LOAD_BITMAP";
    /**
     * Both tags are compared with equals by the tag-driven loaders. A null tag also selects the
     * bitmap path, and any other value loads nothing.
     */
    public static String loadGifTag = "GLIDEUTILS_GLIDE_LOAD_GIF";

    /**
     * 图片加载，按tag选择位图或GIF方式
     *
     * @param imgRes    等待/失败显示图片
     */
    public void loadImage(Context context, String url, ImageView imageView, int imgRes, int failRes, String tag) {
        // The placeholder, error image and full disk caching apply only to the bitmap branch. The
        // GIF branch loads with Glide's defaults.
        RequestOptions options = new RequestOptions()
                .placeholder(imgRes)
                .error(failRes)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // asBitmap forces a static decode, so an animated GIF URL shows only its first frame here.
        // Without it, Glide decodes GIFs as animated drawables.
        if (null == tag || tag.equals(GlideUtils.loadBitmapTag)) {
            Glide.with(context).asBitmap().load(url).apply(options).into(imageView);
        } else if (tag.equals(GlideUtils.loadGifTag)) {
            Glide.with(context).load(url).into(imageView);
        }

    }

    /**
     * 加载视频指定时间的帧
     */
    public void loadVideoFrame(Context context, String url, ImageView imageView, long frameTimeMicros) {
        // frameOf takes microseconds, so 2,500,000 asks for the frame at 2.5 seconds.
        // OPTION_CLOSEST asks MediaMetadataRetriever for the frame nearest that time, not only the
        // nearest sync frame.
        RequestOptions options = RequestOptions.frameOf(frameTimeMicros)
                .set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST)
                .transform(new BitmapTransformation() {
                    @Override
                    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                        // The input bitmap is returned as is, so the frame is shown unchanged.
                        return toTransform;
                    }

                    @Override
                    public void updateDiskCacheKey(MessageDigest messageDigest) {
                        // The package name plus a fixed suffix goes into the disk cache key, so
                        // this part of the key is identical on every call.
                        try {
                            messageDigest.update((context.getPackageName() + "RotateTransform").getBytes("utf-8"));
                        } catch (Exception e) {
                            // If encoding fails, only the stack trace is printed, and this part is
                            // left out of the key.
                            e.printStackTrace();
                        }
                    }

                });
        // diskCacheStrategy is set on the request builder after apply, so it adds to the frame
        // options rather than replacing them.
        Glide.with(context).load(url).apply(options).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

    }


    /**
     * 以位图方式加载
     */
    public void loadImageDefault(Context context, String url, ImageView imageView) {
        // No placeholder or error drawable is set, and GIFs are decoded as still bitmaps.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context).asBitmap().load(url).apply(options).into(imageView);


    }


    /**
     * 资源图片加载，按tag选择位图或GIF方式
     *
     * @param imgRes     等待/失败显示图片
     */
    public void loadResourceImage(Context context, int resourceId, ImageView imageView, int imgRes, int failRes, String tag) {
        // Same tag rules as loadImage, but the model is a resource id, and the GIF branch again
        // skips the options.
        RequestOptions options = new RequestOptions()
                .placeholder(imgRes)
                .error(failRes).diskCacheStrategy(DiskCacheStrategy.ALL);
        if (null == tag || tag.equals(GlideUtils.loadBitmapTag)) {
            Glide.with(context).asBitmap().load(resourceId).apply(options).into(imageView);
        } else if (tag.equals(GlideUtils.loadGifTag)) {
            Glide.with(context).load(resourceId).into(imageView);
        }
    }

    /**
     * fragment中图片加载
     */
    public void loadFragmentImage(Fragment fragment, String url, ImageView imageView, int imgRes, int failRes, String tag) {
        // Glide.with(fragment) ties the request to this framework Fragment, so the load pauses and
        // is cleared with the fragment rather than with its activity.
        RequestOptions options = new RequestOptions()
                .placeholder(imgRes)
                .error(failRes).diskCacheStrategy(DiskCacheStrategy.ALL);
        if (null == tag || tag.equals(GlideUtils.loadBitmapTag)) {
            Glide.with(fragment).asBitmap().load(url).apply(options).into(imageView);
        } else if (tag.equals(GlideUtils.loadGifTag)) {
            Glide.with(fragment).load(url).into(imageView);
        }
    }

    /**
     * Support-library counterpart of the overload above, with the same tag rules.
     */
    public void loadFragmentImage(android.support.v4.app.Fragment fragment, String url, ImageView imageView, int imgRes, int failRes, String tag) {
        RequestOptions options = new RequestOptions()
                .placeholder(imgRes)
                .error(failRes).diskCacheStrategy(DiskCacheStrategy.ALL);
        if (null == tag || tag.equals(GlideUtils.loadBitmapTag)) {
            Glide.with(fragment).asBitmap().load(url).apply(options).into(imageView);
        } else if (tag.equals(GlideUtils.loadGifTag)) {
            Glide.with(fragment).load(url).into(imageView);
        }

    }

    /**
     * Resource-id version for support fragments. Again, a tag matching neither constant loads
     * nothing.
     */
    public void loadSupportFragmentResource(android.support.v4.app.Fragment fragment, int resourceId, ImageView imageView, int imgRes, int failRes, String tag) {
        RequestOptions options = new RequestOptions()
                .placeholder(imgRes)
                .error(failRes).diskCacheStrategy(DiskCacheStrategy.ALL);
        if (null == tag || tag.equals(GlideUtils.loadBitmapTag)) {
            Glide.with(fragment).asBitmap().load(resourceId).apply(options).into(imageView);
        } else if (tag.equals(GlideUtils.loadGifTag)) {
            Glide.with(fragment).load(resourceId).into(imageView);
        }
    }


    /**
     * 圆形图片
     */
    public void loadCircleImage(Context context, String url, ImageView imageView) {
        // The circle crop comes from GlideCircleTransform. With DiskCacheStrategy.ALL, the
        // transformed result is cached as well as the source.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        options.transform(new GlideCircleTransform(context));

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }


    /**
     * 图片设置圆形头像显示
     */
    public void loadCircleImageSized(Context context, String url, ImageView imageView, int size) {
        // override(size) sets both target dimensions, so the transform receives, for example, 48
        // by 48 as its target size when size is 48.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideCircleTransform(context)).override(size);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * The Drawable placeholder shows while loading. No separate error image is set.
     */
    public void loadCircleImageWithPlaceholder(Context context, String url, ImageView imageView, Drawable drawable) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideCircleTransform(context)).placeholder(drawable);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public void loadImageWithPlaceholder(Context context, String url, ImageView imageView, Drawable drawable) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(drawable);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }
    public void loadCircleResource(Context context, int resourceId, ImageView imageView) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        options.transform(new GlideCircleTransform(context));

        Glide.with(context)
                .load(resourceId)
                .apply(options)
                .into(imageView);
    }

    public void loadCircleFragmentImage(Fragment fragment, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        // The transform context comes from getActivity(), which is null while the fragment is not
        // attached, so the fragment should be attached when this is called.
        options.transform(new GlideCircleTransform(fragment.getActivity()));

        Glide.with(fragment)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * fragment图片设置圆形格式
     */
    public void loadCircleFragmentImage(android.support.v4.app.Fragment fragment, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        // Same attachment requirement as the framework Fragment overload, but for a support
        // Fragment.
        options.transform(new GlideCircleTransform(fragment.getActivity()));

        Glide.with(fragment)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public void loadCircleSupportFragmentResource(android.support.v4.app.Fragment fragment, int resourceId, ImageView imageView) {

        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

        options.transform(new GlideCircleTransform(fragment.getActivity()));

        Glide.with(fragment)
                .load(resourceId)
                .apply(options)
                .into(imageView);
    }


    /**
     * 圆角图片
     */
    public void loadRoundImage(Context context, String url, ImageView imageView, int roundSize) {
        // A negative roundSize selects the one-argument GlideRoundTransform constructor. Zero or
        // more passes the value through, so 0 is used as given.
        if (roundSize < 0) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            options.transform(new GlideRoundTransform(context));

            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        } else {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            options.transform(new GlideRoundTransform(context, roundSize));

            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * CenterCrop is added only when roundSize is 0 or more. The negative branch applies the
     * one-argument round transform without cropping.
     */
    public void loadCenterCropRoundImage(Context context, String url, ImageView imageView, int roundSize) {
        if (roundSize < 0) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            options.transform(new GlideRoundTransform(context));

            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        } else {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            // Listed order matters: the image is centre-cropped first, then the cropped result
            // gets its corners rounded.
            options.transform(new CenterCrop(), new GlideRoundTransform(context, roundSize));

            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * defaultImageRecourse serves as the placeholder and error image only in the non-negative
     * branch. A negative roundSize ignores it.
     */
    public void loadRoundImageWithPadding(Context context, String url, int defaultImageRecourse, ImageView imageView, int roundSize) {
        if (roundSize < 0) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            options.transform(new GlideRoundTransform(context));

            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        } else {
            RequestOptions options = new RequestOptions().placeholder(defaultImageRecourse).error(defaultImageRecourse).diskCacheStrategy(DiskCacheStrategy.ALL);
            options.transform(new GlideRoundTransform(context, roundSize));

            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }

    }

    /**
     * Resource-id version of loadRoundImage, with the same negative-size rule.
     */
    public void loadRoundResource(Context context, int resourceId, ImageView imageView, int roundSize) {
        if (roundSize < 0) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            options.transform(new GlideRoundTransform(context));

            Glide.with(context)
                    .load(resourceId)
                    .apply(options)
                    .into(imageView);
        } else {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            options.transform(new GlideRoundTransform(context, roundSize));
            Glide.with(context)
                    .load(resourceId)
                    .apply(options)
                    .into(imageView);
        }
    }


    /**
     * Takes a prebuilt GlideRoundTransform, so the caller chooses its settings. Only disk caching
     * is added here.
     */
    public void loadWithTransform(Context context, String url, ImageView imageView, GlideRoundTransform glideRoundTransform) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        options.transform(glideRoundTransform);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }


    /**
     * Framework Fragment version of loadRoundImage. The transform context is getActivity(), and
     * the lifecycle is the fragment's.
     */
    public void loadRoundFragmentImage(Fragment fragment, String url, ImageView imageView, int roundSize) {


        if (roundSize < 0) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            options.transform(new GlideRoundTransform(fragment.getActivity()));

            Glide.with(fragment)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        } else {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            options.transform(new GlideRoundTransform(fragment.getActivity(), roundSize));

            Glide.with(fragment)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }

    }


    public void loadRoundFragmentImage(android.support.v4.app.Fragment fragment, String url, ImageView imageView, int roundSize) {
        // Same negative-size rule as loadRoundImage, with the support Fragment providing both
        // lifecycle and transform context.
        if (roundSize < 0) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            options.transform(new GlideRoundTransform(fragment.getActivity()));

            Glide.with(fragment)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        } else {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            options.transform(new GlideRoundTransform(fragment.getActivity(), roundSize));

            Glide.with(fragment)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }

    }


    /**
     * Resource-id version for support fragments, with the same roundSize split.
     */
    public void loadRoundSupportFragmentResource(android.support.v4.app.Fragment fragment, int resourceId, ImageView imageView, int roundSize) {
        if (roundSize < 0) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            options.transform(new GlideRoundTransform(fragment.getActivity()));

            Glide.with(fragment)
                    .load(resourceId)
                    .apply(options)
                    .into(imageView);
        } else {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            options.transform(new GlideRoundTransform(fragment.getActivity(), roundSize));

            Glide.with(fragment)
                    .load(resourceId)
                    .apply(options)
                    .into(imageView);
        }


    }


    /**
     * 模糊
     */
    public void loadBlurImage(Context context, String url, ImageView imageView) {
        // BlurTransformation receives the Context. The blurred result is what the disk cache
        // stores alongside the source.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        options.transform(new BlurTransformation(context));

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }


    /**
     * 模糊
     */
    public void loadBlurResource(Context context, int resourceId, ImageView imageView) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        options.transform(new BlurTransformation(context));

        Glide.with(context)
                .load(resourceId)
                .apply(options)
                .into(imageView);
    }


    /**
     * fragment中模糊图片
     */
    public void loadBlurFragmentImage(Fragment fragment, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        // The transform context comes from getActivity(), while the request follows the framework
        // fragment's lifecycle.
        options.transform(new BlurTransformation(fragment.getActivity()));

        Glide.with(fragment)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * fragment中模糊图片
     */
    public void loadBlurFragmentImage(android.support.v4.app.Fragment fragment, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        options.transform(new BlurTransformation(fragment.getActivity()));

        Glide.with(fragment)
                .load(url)
                .apply(options)
                .into(imageView);
    }


    public void loadBlurSupportFragmentResource(android.support.v4.app.Fragment fragment, int resourceId, ImageView imageView) {


        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        options.transform(new BlurTransformation(fragment.getActivity()));

        Glide.with(fragment)
                .load(resourceId)
                .apply(options)
                .into(imageView);
    }


    /**
     * degree is a boxed Float passed straight to RotateTransformation.
     */
    public void loadRotatedImage(Context context, String url, ImageView imageView, Float degree) {

        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        // The rotation runs as a Glide transformation, so the rotated bitmap is what gets cached
        // and shown.
        options.transform(new RotateTransformation(context, degree));

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public void loadRotatedResource(Context context, int resourceId, ImageView imageView, Float degree) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        options.transform(new RotateTransformation(context, degree));

        Glide.with(context)
                .load(resourceId)
                .apply(options)
                .into(imageView);
    }


    public void loadRotatedFragmentImage(Fragment fragment, String url, ImageView imageView, Float degree) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        options.transform(new RotateTransformation(fragment.getActivity(), degree));

        Glide.with(fragment)
                .load(url)
                .apply(options)
                .into(imageView);
    }


    public void loadRotatedFragmentImage(android.support.v4.app.Fragment fragment, String url, ImageView imageView, Float degree) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        options.transform(new RotateTransformation(fragment.getActivity(), degree));

        Glide.with(fragment)
                .load(url)
                .apply(options)
                .into(imageView);
    }


    public void loadRotatedSupportFragmentResource(android.support.v4.app.Fragment fragment, int resourceId, ImageView imageView, Float degree) {

        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        options.transform(new RotateTransformation(fragment.getActivity(), degree));

        Glide.with(fragment)
                .load(resourceId)
                .apply(options)
                .into(imageView);
    }


    /**
     * 加载图片到textview上
     *
     * @param url               地址
     * @param drawablePosition  显示位置定义：1.left 2.top  3.right 4.bottom
     * @param textView          目标textView
     * @param width             图片显示的宽度，单位:dp
     * @param heigh             图片显示的高度，单位:dp
     */
    public void loadDrawableIntoTextView(Context context, String url, final int drawablePosition, final TextView textView, final int width, final int heigh) {
        // A SimpleTarget takes the place of an ImageView, so Glide loads at the original image
        // size, and the drawable is placed by hand on textView.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // Forwards to applyCompoundDrawable, which is called only from here.
                        applyCompoundDrawable(resource, transition);
                    }

                    public void applyCompoundDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> glideAnimation) {

                        if (resource != null) {
                            // setCompoundDrawables draws by the drawable's own bounds, so without
                            // this call the image would get no drawing area. width and heigh are
                            // in dp, per the doc, and go through SizeUtils.dp2px.
                            resource.setBounds(0, 0, SizeUtils.dp2px(width), SizeUtils.dp2px(heigh));
                            // Positions 1 to 4 map to left, top, right and bottom. Any other value
                            // still sets the bounds but leaves the TextView's drawables unchanged.
                            // Example: position 2 with width 20 puts the image above the text, 20
                            // dp wide.
                            switch (drawablePosition) {
                                case 1:
                                    textView.setCompoundDrawables(resource, null, null, null);
                                    break;
                                case 2:
                                    textView.setCompoundDrawables(null, resource, null, null);
                                    break;
                                case 3:
                                    textView.setCompoundDrawables(null, null, resource, null);
                                    break;
                                case 4:
                                    textView.setCompoundDrawables(null, null, null, resource);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }

                });
    }
}
