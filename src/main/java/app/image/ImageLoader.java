/*
 * Loads network images into an ImageView with Glide. Both load paths first give a URL that lacks
 * "http:" or "https:" an https prefix, then start a Glide request bound to the given Context.
 * loadImage is the bare form. loadImageSized forwards to loadImageWithOptions with no size, no
 * circle crop and no callback. loadImageWithOptions builds a RequestOptions from its arguments,
 * skips the request if the Activity is finishing or destroyed, and decodes to a Bitmap so that a
 * BitmapCallback can take over display.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * 图片加载工具
 */
public class ImageLoader {

    /**
     * 加载
     * @param ctx       Context, 上下文
     * @param url       String, 网络 URL
     * @param target    ImageView
     */
    public static void loadImage(Context ctx, String url, ImageView target) {
        // A null argument ends the call with no request, while an empty URL goes on and becomes
        // the bare "https:".
        if (ctx == null || url == null || target == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        if (!url.contains("http:") && !url.contains("https:")) {
            url = "https:" + url;
        }
        Glide
                .with(ctx)
                .load(url)
                .into(target);
    }

    /**
     * 加载
     * @param ctx       Context, 上下文
     * @param url       String, 网络 URL
     * @param target    ImageView
     */
    public static void loadImageSized(Context ctx, String url, ImageView target, int placeHolder, int errorHolder) {
        // Width and height 0 skip the size override, and false for isFitCenter selects
        // centerInside.
        loadImageWithOptions(ctx, url, target, 0, 0, false, false, placeHolder, errorHolder, null);
    }

    /**
     * @param ctx            上下文
     * @param url            网络 URL
     * @param target         显示图片的 ImageView
     * @param width          宽度，只给出宽度时高度取其10倍
     * @param height         高度，只给出高度时宽度取其10倍
     * @param isFitCenter    是否 fitCenter，否则 centerInside
     * @param isCircle       是否裁剪为圆形
     * @param placeholderRes 占位图资源，0 为不设置
     * @param errorRes       错误图资源，0 为不设置
     * @param callback 不为null时，加载成功后将Bitmap设置给[target]并回调onSuccess，失败时回调onError；为null时由Glide默认处理
     */
    public static void loadImageWithOptions(Context ctx, String url, final ImageView target, int width, int height,
                                            boolean isFitCenter, boolean isCircle, int placeholderRes, int errorRes, final BitmapCallback callback) {
        if (ctx != null && url != null && target != null) {
            if (TextUtils.isEmpty(url)) {
                url = "";
            }
            if (!url.contains("http:") && !url.contains("https:")) {
                url = "https:" + url;
            }
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            if (placeholderRes != 0) {
                options.placeholder(placeholderRes);
            }
            if (errorRes != 0) {
                options.error(errorRes);
            }

            // A single positive side sets the other to ten times its value: width 100 with height
            // 0 overrides to 100 by 1000. Any negative value, or both sides zero, sets no
            // override.
            if (width > 0 && height == 0) {
                options.override(width, width * 10);
            } else if (height > 0 && width == 0) {
                options.override(height * 10, height);
            } else if (width > 0 && height > 0) {
                options.override(width, height);
            }
            if (isFitCenter) {
                options.fitCenter();
            } else {
                options.centerInside();
            }
            if (isCircle) {
                options.circleCrop();
            }

            // 考虑可能出现活动被销毁,但是图片加载仍在继续的情况
            if (ctx instanceof Activity) {
                Activity activity = (Activity) ctx;
                // Returning here starts no request and fires no callback, so the BitmapCallback is
                // never told.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
            }

            Glide
                    .with(ctx)
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> glideTarget, boolean isFirstResource) {
                            // Returning true marks the failure as handled, so Glide does not show
                            // errorRes itself. With no callback it returns false and Glide handles
                            // the error drawable.
                            if (callback != null) {
                                callback.onError(e);
                                return true;
                            }
                            return false;
                        }

                        /**
                         * 图片下载成功
                         * @param resource 图片
                         */
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> glideTarget,
                                                       DataSource dataSource, boolean isFirstResource) {
                            // Returning true stops Glide from setting the target, which is why the
                            // bitmap is set by hand before onSuccess. A null callback returns
                            // false, and Glide then displays the bitmap.
                            if (resource != null && callback != null) {
                                target.setImageBitmap(resource);
                                callback.onSuccess(resource);
                                return true;
                            }
                            return false;
                        }
                    })
                    .into(target);
        }
    }

    /**
     * Receives the outcome of loadImageWithOptions; onError gets the GlideException, which Glide
     * may pass as null.
     */
    public interface BitmapCallback {
        void onSuccess(Bitmap bitmap);
        void onError(Exception e);
    }

}
