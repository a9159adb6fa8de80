package com.cyrero.movebond.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.cyrero.movebond.AndroidApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Singleton that keeps the context from the first getInstance call; contexts passed to later calls
 * are ignored.
 */
public class ScreenSnapshotUtil {

	private static ScreenSnapshotUtil mScreenSnapshotUtil = null;
	private String mTmpSnapshotName = null;
	private static final String mSnapshotName = "_snapshot.png";

	/**
	 * Size of the most recent snapshot bitmap, read through getViewHeight and getViewWidth; both
	 * stay 0 until a snapshot is created.
	 */
	private static int mViewHeight = 0;
	private static int mViewWidth = 0;
	private Context mContext;

	private ScreenSnapshotUtil(Context context) {
		mContext = context;
	}

	public static ScreenSnapshotUtil getInstance(Context context) {
		if (mScreenSnapshotUtil == null) {
			mScreenSnapshotUtil = new ScreenSnapshotUtil(context);
		}
		return mScreenSnapshotUtil;
	}

	public static int getViewHeight() {
		return mViewHeight;
	}

	public static int getViewWidth() {
		return mViewWidth;
	}

	/**
	 * Draws the view into a bitmap, extended by the given height in dip, and saves it as a PNG.
	 * @param contextView
	 * @param topViewRid
	 * @param bgColor
	 * @param offsetHeight
	 * @return the path of the saved snapshot, or null
	 */
	public String createBitmap(View contextView, int topViewRid, int bgColor, int offsetHeight){
		// offsetHeight is in dip and is truncated to whole pixels, e.g. 20 dip at density 1.5
		// gives 30.
		final int offViewHeight = (int) AndroidApplication.getDip(offsetHeight);
		// Before a new name is chosen, the file under the previous snapshot name in the context's
		// private files directory is removed.
		if (mTmpSnapshotName != null) {
			File picturefile = mContext.getFileStreamPath(mTmpSnapshotName);
			if (picturefile.exists()) {
				picturefile.delete();
			}
		}
		
		mTmpSnapshotName = ( System.currentTimeMillis() ) + mSnapshotName;

		mViewWidth = contextView.getWidth() + 0;
		// The bitmap is offViewHeight pixels taller than the view. getBitmap then shifts the view
		// down by the same amount, so the result has a bgColor band of that height on top and the
		// view below it.
		mViewHeight = contextView.getHeight() + offViewHeight;
		Bitmap destBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
		if (destBitmap == null)  
			return null;

		Canvas canvas = new Canvas(destBitmap);
		// The view must already be laid out, because Bitmap.createBitmap throws when the width or
		// height is 0.
		contextView.draw(canvas);

		// bgColor is a color resource id and is resolved to a color value here.
		Bitmap newBitmap = getBitmap( destBitmap, 0, offViewHeight, BitmapFactory.decodeResource(mContext.getResources(), topViewRid), mContext.getResources().getColor(bgColor));
		String path = saveMyBitmap(newBitmap);
		return path;
	}
    
	/**
	 * Draws the view into a bitmap of its own size and saves it as a PNG.
	 * @param contextView
	 * @param topViewRid
	 * @param bgColor
	 * @return the path of the saved snapshot, or null
	 */
	public String createBitmapAchievementShare(View contextView, int topViewRid, int bgColor ){
		if(mTmpSnapshotName != null){
			File picturefile = mContext.getFileStreamPath(mTmpSnapshotName);
			if (picturefile.exists()) {
				picturefile.delete();
			}
		}
		
		mTmpSnapshotName = ( System.currentTimeMillis() ) + mSnapshotName;

		mViewWidth = contextView.getWidth() + 0;
		mViewHeight = contextView.getHeight() + 0;
		Bitmap destBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
		if (destBitmap == null)  
			return null;

		Canvas canvas = new Canvas(destBitmap);
		contextView.draw(canvas);

		Bitmap newBitmap = getBitmap( destBitmap, 0, 0, BitmapFactory.decodeResource(mContext.getResources(), topViewRid), mContext.getResources().getColor(bgColor));
		String path = saveMyBitmap(newBitmap);
		return path;
	}

	/**
	 * Copies destBitmap at (left, top) onto a new bitmap filled with bgColor.
	 * @param destBitmap
	 * @param left
	 * @param top
	 * @param topImage
	 * @param bgColor
	 * @return the new bitmap, or null
	 */
	private Bitmap getBitmap(Bitmap destBitmap, int left, int top, Bitmap topImage, int bgColor) {
		int widthB = destBitmap.getWidth();
		int heightB = destBitmap.getHeight();

		if( widthB <= 0 ||  heightB <= 0)
			return null;

		Bitmap bitmap = Bitmap.createBitmap(widthB, heightB, Bitmap.Config.ARGB_8888);
		if (bitmap == null)  
			return null;
		Canvas canvas = new Canvas(bitmap);  
		// Fill first so transparent pixels of the view come out as bgColor.
		canvas.drawColor(bgColor);
		Rect src3 = new Rect();
		src3.set(0, 0, widthB,  heightB);
		// Anything shifted past the bottom edge by top is clipped.
		canvas.drawBitmap(destBitmap, left, top, null);

		canvas.save();  
		canvas.restore();
		return bitmap;
	}

	/**
	 * Saves the bitmap as a PNG in the store file path.
	 * @param bitmap
	 * @return the path of the file, or null if bitmap is null
	 */
	public String saveMyBitmap(Bitmap bitmap){
		if (bitmap == null ){
			return null;
		}

		String storeFile = null;
		FileOutputStream fOutputStream = null;
		try {
			storeFile = AndroidApplication.getStoreFilePath( );
			File f = new File(storeFile, mTmpSnapshotName );
 			if (f.exists()) {
				f.delete();
			}
			fOutputStream = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
						
		} catch (FileNotFoundException e) {
		} finally{
			if (fOutputStream != null){
				try {
					fOutputStream.flush();
					fOutputStream.close();
				} catch (IOException e) {
				}
			}
		}
 
		// The path is built by plain concatenation, so getStoreFilePath must end with a separator
		// for this to name the written file.
		return storeFile + mTmpSnapshotName;

	}

}
