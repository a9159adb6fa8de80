/*
 * Resolves icon images by fid to files under the app store path's "Files" directory and shows them
 * in ImageViews through Glide. Each file is named "<fid>.png". When the local file is missing or
 * cannot be decoded, the code downloads it through FileModel and loads it once the subscriber
 * reports success. A static flag shared by all calls lets only one such download run at a time.
 * The class also copies and saves icons, crops bitmaps to rounded or circular shapes, reads EXIF
 * rotation, rotates bitmaps and scales them down proportionally.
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
import android.media.ExifInterface;
import android.os.SystemClock;
import android.widget.ImageView;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.FileModel;
import com.cyrero.movebond.data.uiEntity.FileM;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageShowUtil {
    private static final String TAG = "ImageShowUtil";

	/**
	 * 控制当请求到File时，不做重复的下载
	 */
	private static boolean isDownloading = false;

	/**
	 * Shows the profile icon for fid in imageView. A blank fid loads defaultResId. A locally
	 * decodable file loads straight from disk. Otherwise the icon is downloaded first and
	 * imageView is loaded from the onNext callback, so the view may fill in later or not at all.
	 */
	public static void loadImageByProfile(final Context context,final ImageView imageView, final String fid, final int defaultResId, final int errorResId) {
		Bitmap mBitMapReal=null;
		// The visitor icon fid is loaded from its local path without any decode check or download.
		// If the file is absent, Glide shows errorResId.
		if("_moveband2_visitor_icon".equals(fid)){
			File visitIcon = getIconFileByFid(fid);
			Glide.with(context.getApplicationContext()).load(visitIcon).asBitmap().skipMemoryCache(true).placeholder(defaultResId).error(errorResId).into(imageView);
		}else if (!TextUtil.isBlank(fid)) {
			File fileIcon = getIconFileByFid(fid);
			LogUtil.d(TAG, "file path-->" + (fileIcon != null ? fileIcon.getPath() : null));
			final File mFileIcon = fileIcon;
			try {
				// The full decode only proves that the file holds a readable image. A truncated or
				// partial file decodes to null and is sent down the download path.
				if(fileIcon != null && fileIcon.exists()){
					FileInputStream checkStream = new FileInputStream(fileIcon);
					try {
						mBitMapReal = BitmapFactory
								.decodeStream(checkStream);
					} finally {
						checkStream.close();
					}
					if(mBitMapReal == null) LogUtil.d(TAG, "pic drawable is null");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The probe bitmap is recycled at once because Glide decodes the file again on its
			// own.
			if (mBitMapReal!=null){
				mBitMapReal.recycle();
				Glide.with(context.getApplicationContext()).load(mFileIcon).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).placeholder(defaultResId).error(errorResId).into(imageView);
			} else {
				try {
					// While another download is in flight, this call returns without touching
					// imageView, so the view keeps whatever it showed before.
					if(isDownloading) return;
					if (getIconFileByFid(fid) != null) {
						final FileM localFile = new FileM();
						localFile.setFid(fid);
						localFile.setType("image");
						localFile.setFile(fileIcon);

						// The flag is set before the request starts and is cleared in onNext,
						// onError and onCompleted, so a failed download does not block later
						// calls.
						isDownloading = true;
						FileModel.getInstance().downloadFile(localFile, new DefaultSubscriber<FileM>() {
							@Override
							public void onNext(FileM result) {
								super.onNext(result);
								isDownloading = false;
								// error_id 0 marks success. Any other value leaves imageView as it
								// was.
								if (result != null && result.getError_id() == 0) {
									LogUtil.d(ImageShowUtil.class.getSimpleName(), "icon path" + result.getFile().getAbsolutePath());
									// The image is loaded from the fid's path rather than from
									// result's file, so the download is expected to write to the
									// same "<fid>.png" location.
									Glide.with((Context) context.getApplicationContext()).load(getIconFileByFid(fid)).asBitmap().placeholder(defaultResId).error(errorResId).into(imageView);
								}
							}

							@Override
							public void onError(Throwable e) {
								super.onError(e);
								isDownloading = false;
							}

							@Override
							public void onCompleted() {
								super.onCompleted();
								isDownloading = false;
							}
						});
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

			}

		} else{
			// A blank fid skips file lookup entirely and shows only the default resource.
			Glide.with(context).load(defaultResId).asBitmap().into(imageView);
		}
	}

	public static String getIconPathByFid(String fid){
		File fid_file = getIconFileByFid(fid);
		fid_file.exists();
		return "";
	}
	
	/**
	 * Builds "<store>/Files/<fid>.png" without checking that the file exists. It creates the Files
	 * directory as a side effect and returns null only when that directory cannot be created.
	 */
	public static File getIconFileByFid(String fid) {

		File mediaStorageDir = new File(AndroidApplication.getStoreFilePath()
				+ File.separator + "Files");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		String imageName = fid + ".png";

		String realFle = mediaStorageDir.getPath() + File.separator + imageName;
		return new File(realFle);
	}

	/**
	 * Resolves the same "<fid>.png" file, then copies it to a fixed "copyfid.png" beside it and
	 * returns the copy. Every call shares that single copy file. If the source is missing,
	 * copyfile returns early and the returned file may not exist.
	 */
	public static File getIconFileByFidAsBg(String fid) {

		File mediaStorageDir = new File(AndroidApplication.getStoreFilePath()
				+ File.separator + "Files");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		String imageName = fid + ".png";

		String realFle = mediaStorageDir.getPath() + File.separator + imageName;
		File fidFile = new File(realFle);
		//保留原文件，copy一份作为更换背景的响应
		String copyFile = mediaStorageDir.getPath() + File.separator + "copyfid.png";
		File copyfid =new File(copyFile);
		// With cover false, an existing copyfid.png is not deleted first.
		copyfile(fidFile,copyfid,false);
		return copyfid;
	}

	/**
	 * Copies srcfile into dstfile. It returns silently when the source is missing, is not a
	 * regular file or cannot be read. I/O errors are only printed and are not reported to the
	 * caller.
	 */
	public static void copyfile(
			File srcfile,File dstfile,Boolean cover){
		// The parent directory is created only when all three source checks pass, because the
		// checks form one else-if chain.
		if(!srcfile.exists()){//文件不存在，返回
			return;
		}else if(!srcfile.isFile()){//源地址不是文件，返回
			return;
		}else if(!srcfile.canRead()){ //不能读，返回
			return;
		}else if(!dstfile.getParentFile().exists()){
			dstfile.getParentFile().mkdirs();
		}
		// cover only controls whether an existing destination is deleted before it is opened for
		// writing.
		if(dstfile.exists()){//如果目标文件已经存在，判断是否覆盖
			if(cover){
				dstfile.delete();
			}
		}
		//开始执行复制操作
		FileInputStream fistream1 = null;
		FileOutputStream fostream1 = null;
		try {
			fistream1 = new FileInputStream(srcfile);
			fostream1 = new FileOutputStream(dstfile) ;
			int count = 0;
			byte[] buf = new byte[1024];
		// read returns -1 at end of stream, so a "> 0" test stops the loop there. Each pass writes
		// exactly the count bytes that were read.
		while((count = fistream1.read(buf))>0){
			fostream1.write(buf, 0, count);
			}
			fistream1.close(); 
			fostream1.close();
		} catch (FileNotFoundException e) {
		e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		} finally {
			CommonUtil.closeQuietly(fistream1);
			CommonUtil.closeQuietly(fostream1);
		}
	}

	/**
	 * 通过图片的内容创建一个本地图片保存到本地
	 */
	public static String storeIconInLocal(Bitmap icon, Context context, String fid) {
		// Writes the bitmap as PNG to the fid's path, replacing any file already there. It returns
		// the absolute path when compress reports success, and null when the file cannot be
		// resolved or opened, or writing fails.
		File pictureFile = getIconFileByFid(fid);

		if (pictureFile == null) {
			LogUtil.d(TAG,
					"Error creating media file, check storage permissions: ");
			return null;
		}
		boolean isSaveOk = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(pictureFile);
			LogUtil.v(TAG, pictureFile.getAbsolutePath());
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			isSaveOk = icon.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();

		} catch (FileNotFoundException e) {
			LogUtil.d(TAG, "File not found: " + e.getMessage());
			return null;
		} catch (IOException e) {
			LogUtil.d(TAG, "Error accessing file: " + e.getMessage());
			return null;
		} catch (Exception e) {
			LogUtil.d(TAG, "Unknown Error: " + e.getMessage());
			return null;
		} finally {
			CommonUtil.closeQuietly(fos);
		}

		if (isSaveOk) {
			return pictureFile.getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * Copies the bytes of an existing file to the fid's path instead of re-encoding them. The
	 * returned path is the destination, not icon. Any exception yields null.
	 */
	public static String storeIconInLocal(File icon, Context context, String fid) {
		File pictureFile = getIconFileByFid(fid);

		if (pictureFile == null) {
			LogUtil.d(TAG,
					"Error creating media file, check storage permissions: ");
			return null;
		}
		LogUtil.d(TAG, "start copy time :"+ SystemClock.elapsedRealtime());
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(icon);
			fos = new FileOutputStream(pictureFile);
			byte[] buffer = new byte[1024];
			int read;
			// A 1024-byte buffer copies the file in chunks. For example, a 2500-byte file takes
			// three reads of 1024, 1024 and 452 bytes.
			while ((read = fis.read(buffer)) != -1){
				fos.write(buffer, 0, read);
			}
			fis.close();
			fos.close();

			LogUtil.d(TAG, "end copy time :"+ SystemClock.elapsedRealtime());
			return pictureFile.getAbsolutePath();

		} catch (FileNotFoundException e) {
			LogUtil.d(TAG, "File not found: " + e.getMessage());
			return null;
		} catch (IOException e) {
			LogUtil.d(TAG, "Error accessing file: " + e.getMessage());
			return null;
		} catch (Exception e) {
			LogUtil.d(TAG, "Unknown Error: " + e.getMessage());
			return null;
		} finally {
			CommonUtil.closeQuietly(fis);
			CommonUtil.closeQuietly(fos);
		}

	}

	/**
	 * 创建圆角矩形的图片
	 *
	 * @param color
	 *            矩形颜色
	 * @param pixels
	 *            矩形边长（像素）
	 * @return 圆角矩形图片
	 */
	public static Bitmap getRoundedCornerBitmapDot(int color, int pixels) {
		// Builds a pixels-by-pixels transparent square and fills a rounded rectangle of the given
		// color. The corner radius is fixed at 100 whatever the side length.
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
	 * Returns a new ARGB bitmap holding only the part of bitmap inside the ellipse that fits its
	 * bounds. A square input gives a circle. The input is not recycled.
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
		// SRC_IN keeps source pixels only where the oval was drawn. The red fill serves only as an
		// opaque mask and does not show in the result.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Maps the EXIF orientation tag at path to a clockwise angle of 0, 90, 180 or 270. Mirrored
	 * orientations, a missing tag and read errors all give 0.
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度转换
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		// Rotates bitmap by degree about its origin. The result is sized to hold the rotated
		// image, with filtering on. When a new bitmap is produced, the input is recycled, so
		// callers must use only the returned bitmap.
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		// Out of memory leaves returnBm null, so the unrotated input is returned instead.
		if (returnBm == null) {
			returnBm = bitmap;
		}
		// createBitmap can return the input itself, for example when degree is 0. This identity
		// check stops that bitmap from being recycled.
		if (bitmap != returnBm) {
			bitmap.recycle();
		}
		return returnBm;
	}

	/**
	 * 等比例压缩图片，此算法不要求图片的长宽相等
	 *
	 * @param image
	 *            源图片
	 * @param size
	 *            希望得到的大小
	 */
	public static Bitmap transImage(Bitmap image, int size) {
		// Scales image so its width becomes size while keeping its aspect ratio. It applies only
		// when both sides exceed size, and otherwise returns the same instance.
		int width = image.getWidth();
		int height = image.getHeight();
		// For an 800x600 image and size 400, height becomes 400*600/800 = 300, giving 400x300. An
		// image of 800x300 with size 400 is returned unchanged because its height is not above
		// size.
		if (width > size && height > size) {// 两边都大于要求的size
			// 缩放
			return Bitmap.createScaledBitmap(image, size, size * height / width,
					true);
		} else {
			return image;
		}
	}
}
