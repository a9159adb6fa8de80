/*
 * Wraps Glide to load images from URLs, fids and resources into ImageViews or SimpleTargets. Every
 * string-based load goes through one private builder that falls back to a default portrait, caches
 * everything on disk and applies the placeholder and error resources. The file also draws bitmaps
 * for UI badges and map markers. These include circular crops, a status icon with a red text
 * bubble, an unread icon with a red dot, and a Google Maps marker made from a background and a
 * circular head. It also converts between dp and pixels.
 */
package com.cyrero.movebond.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.data.net.NetUtil;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class ImageUtil {

        /**
         * 通过url或fid加载图片
         * @return 是否成功创建加载请求
         */
        public static boolean loadImage(final ImageView imageView, final String urlOrFid, final int defaultResId, final int errorResId){
                // The builder already carries the placeholder, error and caching settings, and
                // into starts the request.
                BitmapRequestBuilder<?, Bitmap> mBitmapRequestBuilder =
                        loadImageByGlide(imageView.getContext().getApplicationContext(), urlOrFid, defaultResId, errorResId);
                // False means no request was started and imageView was left untouched.
                if(mBitmapRequestBuilder == null){
                        return false;
                }
                mBitmapRequestBuilder.into(imageView);
                return true;
        }

        /**
         * 通过fid加载头像图片
         * @return 是否成功创建加载请求
         */
        public static boolean loadImageByProfile(final ImageView imageView,
                                                 final String fid, final int defaultResId,
                                                 final int errorResId){
                // The fid is placed into the "fs/{$1}" path template, and the resulting string is
                // loaded like any other URL.
                String profileURL = NetUtil.insertParamsIntoURL("fs/{$1}", fid);
                BitmapRequestBuilder<?, Bitmap> mBitmapRequestBuilder =
                        loadImageByGlide(imageView.getContext().getApplicationContext(), profileURL, defaultResId, errorResId);
                if(mBitmapRequestBuilder == null){
                        return false;
                }
                mBitmapRequestBuilder.into(imageView);
                return true;
        }

        /**
         * 适应中心的方式，加载资源的图片，相对于ImageView的条目加载，这个加载方式保证了图片的原始尺寸按照条目的尺寸等比例缩放
         */
        public static void loadFitCenterImage(final Context context, final SimpleTarget<Bitmap> targetResource,
                                              final int resource, final int defaultResId, final int errorResId){
                // Loads a drawable resource rather than a string. It does not go through the
                // shared builder, so it gets no fallback portrait and no explicit disk cache
                // strategy.
                Glide.with(context.getApplicationContext())
                        .load(resource)
                        .asBitmap()
                        .placeholder(defaultResId)
                        .error(errorResId)
                        .fitCenter()
                        .into(targetResource);
        }

        /**
         * 适应中心的方式，加载url的图片，相对于ImageView的条目加载，这个加载方式保证了图片的原始尺寸按照条目的尺寸等比例缩放
         * @return 是否成功创建加载请求
         */
        public static boolean loadFitCenterImage(final Context context, final SimpleTarget<Bitmap> targetErsource, final String profileURLOrUrlOrURL,
                                                 final int defaultResId, final int errorResId){
                // Takes the same path as loadImage, but fitCenter scales the image to fit inside
                // the target's size with its aspect ratio kept.
                BitmapRequestBuilder<?, Bitmap> mBitmapRequestBuilder =
                        loadImageByGlide(context.getApplicationContext(), profileURLOrUrlOrURL, defaultResId, errorResId);
                if(mBitmapRequestBuilder == null){
                        return false;
                }
                mBitmapRequestBuilder
                        .fitCenter()
                        .into(targetErsource);
                return true;
        }

        /**
         * 适应中心的方式，加载fid的图片对象
         * @return 是否成功创建加载请求
         */
        public static boolean loadFitCenterImage(final ImageView imageView, final String profileURLOrUrlOrURL,
                                                 final int defaultResId, final int errorResId){
                // Same as the target overload, but the request is bound directly to imageView.
                BitmapRequestBuilder<?, Bitmap> mBitmapRequestBuilder =
                        loadImageByGlide(imageView.getContext().getApplicationContext(),
                                profileURLOrUrlOrURL, defaultResId, errorResId);
                if(mBitmapRequestBuilder == null){
                        return false;
                }
                mBitmapRequestBuilder
                        .fitCenter()
                        .into(imageView);
                return true;
        }

        /**
         * 通过Glide加载图片
         */
        private static BitmapRequestBuilder<?, Bitmap> loadImageByGlide(final Context context,
                                                                        final String profileURLOrUrlOrURL,
                                                                        final int defaultResId,
                                                                        final int errorResId) {
                DrawableTypeRequest<?> mDrawableTypeRequest;
                // The context is switched to the application context so the request is not tied to
                // an Activity's lifecycle.
                try{
                        mDrawableTypeRequest =  Glide.with(context.getApplicationContext())
                                .load(profileURLOrUrlOrURL);
                }catch (Exception e){
                        e.printStackTrace();
                        // If Glide rejects the string, the bundled default portrait is loaded
                        // instead, so a bad URL still yields a request.
                        mDrawableTypeRequest = Glide.with(context.getApplicationContext())
                                .load(R.drawable.default_portrait);
                }
                // The null check is the only way this helper returns null, which the public
                // loaders report as false.
                if (mDrawableTypeRequest == null) return null;
                // asBitmap decodes to a static Bitmap. DiskCacheStrategy.ALL stores both the
                // source data and the transformed result.
                return mDrawableTypeRequest.asBitmap().
                        diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(defaultResId).error(errorResId);
        }

        /**
         * Returns the bare request with the same default-portrait fallback but no bitmap
         * conversion, caching, placeholder or target. The caller must configure it and call into.
         */
        @Deprecated
        public static DrawableTypeRequest<?> loadImageByGlide(final Context context,
                                                                        final String profileURLOrUrlOrURL) {
                DrawableTypeRequest<?> mDrawableTypeRequest;
                try{
                        mDrawableTypeRequest =  Glide.with(context.getApplicationContext())
                                .load(profileURLOrUrlOrURL);
                }catch (Exception e){
                        e.printStackTrace();
                        mDrawableTypeRequest = Glide.with(context.getApplicationContext())
                                .load(R.drawable.default_portrait);
                }
                return mDrawableTypeRequest;
        }


    /**
     * 创建圆角矩形的图片
     *
     * @param color  矩形颜色
     * @param pixels 矩形边长（像素）
     * @return 圆角矩形图片
     */
    public static Bitmap getRoundedCornerBitmapDot(int color, int pixels) {
        // Same rounded-square drawing as in ImageShowUtil: a pixels-by-pixels bitmap with a fixed
        // corner radius of 100.
        Bitmap output = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, pixels, pixels);
        RectF rectF = new RectF(rect);
        float roundPx = 100;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(output, rect, rect, paint);

        return output;
    }
    /**
     * Oval crop with the same SRC_IN masking as in ImageShowUtil. getMarkerBitmap uses it for the
     * head image.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Multiplies dp by the display density and truncates. For example, 32 dp at density 2.0 gives
     * 64 px.
     */
    public static int dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Inverse of dipToPixels using densityDpi/160 as the scale. For example, 64 px at 320 dpi
     * gives 64 / 2 = 32 dp. Fractions are truncated.
     */
    public static int pixelsToDp(float pixels, Context context) {
        float density = context.getResources().getDisplayMetrics().densityDpi;
        float dp = pixels / (density / 160);
        return (int) dp;
    }

    /**
     * 这个方法，会加载一个带有气泡背景的图标
     *
     * @param draBack 背景图标
     * @param text    气泡内的文字
     */
    public static Bitmap createStatusBitmap(int draBack, String text) {
        // Draws the drawable centred on a canvas and puts text in a red circle at its top-right
        // corner. text must be non-null because its bounds and length are read unconditionally.
        Bitmap orig = null;
        Paint paint;
        int width = 0;
        int height = 0;
        Drawable drawable = ContextCompat.getDrawable(AndroidApplication.getInstance().getApplicationContext(), draBack);
        // Only BitmapDrawables give a source bitmap and size. Any other drawable leaves orig null,
        // and the canvas is sized by the text alone.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            orig = bitmapDrawable.getBitmap();
            height = orig.getHeight();
            width = orig.getWidth();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(AndroidApplication.getInstance().getApplicationContext(),R.color.white));
        paint.setTextSize(AndroidApplication.getInstance().getResources().getDimension(R.dimen.text_size_mid));

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // The canvas grows to the larger of the icon and the text bounds in each dimension, so
        // long text is never clipped by a small icon.
        if (height < bounds.height()) {
            height = bounds.height();
        }
        if (width < bounds.width()) {
            width = bounds.width();
        }

        Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(newb);
        if (orig != null) {
            Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint1.setDither(false);
            paint1.setFilterBitmap(true);
            // Centring offsets are zero unless the text bounds widened or heightened the canvas.
            int left = (width - orig.getWidth()) / 2;
            int top = (height - orig.getHeight()) / 2;
            mCanvas.drawBitmap(orig, new Rect(0, 0, orig.getWidth(), orig.getHeight()), new Rect(left, top, left + orig.getWidth(),
                    top + orig.getHeight()), paint1);
        }

        if (text.length() > 0) {
            // 红色气泡，文字仍使用白色画笔
            Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint1.setColor(ContextCompat.getColor(AndroidApplication.getInstance().getApplicationContext(),R.color.red));
            paint1.setStyle(Paint.Style.FILL);
            // The bubble radius starts from the larger text dimension so the text fits inside the
            // circle.
            int radius = bounds.width() > bounds.height() ? bounds.width()
                    : bounds.height();
            // For example, 20x14 text bounds give 20/2 + 10 = 20 px, leaving a 10 px margin around
            // the text.
            radius = (int) ((radius / 2) + 10);

            // The radius is clamped to between an eighth and a quarter of the width. On a 96 px
            // wide canvas that range is 12 to 24, so a radius of 20 is kept.
            if (radius < width / 8) {
                radius = (int) width / 8;
            } else if (radius > width / 4) {
                radius = (int) width / 4;
            }

            // The circle touches the top and right edges. With width 96 and radius 20 its centre
            // is (76, 20).
            mCanvas.drawCircle(width - radius, radius, radius, paint1);
            // The white text is centred on the circle. With the example above, x = 96 - 20 - 10 =
            // 66 and the baseline is y = 20 + 7 = 27.
            mCanvas.drawText(text, width - radius - (bounds.width() / 2),
                    radius + bounds.height() / 2, paint);

        }

        return newb;
    }

    /**
     * Draws the drawable at its own size and adds a red dot near the top-left corner.
     */
    public static Bitmap createUnreadBitmap(int draBack) {
        Bitmap orig = null;
        Paint paint;
        int width = 0;
        int height = 0;
        Drawable drawable = ContextCompat.getDrawable(AndroidApplication.getInstance().getApplicationContext(), draBack);
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            orig = bitmapDrawable.getBitmap();
            height = orig.getHeight();
            width = orig.getWidth();
        }

        // The output takes exactly the drawable's size, with no room added for the dot.
        Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(newb);
        if (orig != null) {
            Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint1.setDither(false);
            paint1.setFilterBitmap(true);
            mCanvas.drawBitmap(orig, new Rect(0, 0, orig.getWidth(), orig.getHeight()), new Rect((width - orig.getWidth()) / 2, (height - orig.getHeight()) / 2, orig.getWidth(),
                    orig.getHeight()), paint1);
        }
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ContextCompat.getColor(AndroidApplication.getInstance().getApplicationContext(),R.color.red));
            paint.setStyle(Paint.Style.FILL);
        // The dot radius is 35 px, capped at a quarter of the width. For example, a 100 px wide
        // icon gets radius 25.
        int radius = 35;

            if (radius > width / 4) {
                radius = (int) width / 4;
            }

            // The centre is inset 20 px plus the radius from the top-left, so radius 25 puts it at
            // (45, 45).
            mCanvas.drawCircle(radius+20, radius+20, radius, paint);


        return newb;
    }

    /**
     * 生成Marker的图标
     *
     * @param context
     * @param head    使用的头像
     */
    public static BitmapDescriptor getMarkerBitmap(Context context, Bitmap head) {
        // 得到Marker背景图片
        Bitmap markerIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.markericon);
        // 生成Marker背景
        Bitmap scaledIcon = Bitmap.createScaledBitmap(markerIcon, 116, 116, false);
        // The marker background is fixed at 116x116 px before the head is drawn onto it.
        Bitmap finalBitmap = Bitmap.createBitmap(scaledIcon.getWidth(), scaledIcon.getHeight(), markerIcon.getConfig());
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(scaledIcon, new Matrix(), null);
        // 生成Marker头像
        Bitmap circleBitmap = getCircleBitmap(head);
        // The circular head is drawn at its own size, offset 18 px right and 9 px down, without
        // any scaling.
        canvas.drawBitmap(circleBitmap, 18, 9, null);

        // The composed 116 px marker is finally scaled to a 32 dp square, so the on-map size
        // follows screen density.
        int size = dipToPixels(context, 32);
        finalBitmap = Bitmap.createScaledBitmap(finalBitmap, size, size, false);
        return BitmapDescriptorFactory.fromBitmap(finalBitmap);
    }


}
