/*
 * Lets the user pick one image from a media-store album and hands it to a crop screen, returning
 * that screen's result to the caller. onResume starts a background LoadPictureThread that queries
 * the album's images newest first and fills a shared temporary list. It posts UPDATE_PIC_INFO or
 * UPDATE_NO_PIC messages to a main-thread Handler, which copies that list into the static list the
 * grid adapter reads. Tapping a cell sends the image's content Uri to CropActivity4 with avatar or
 * general settings, chosen by the caller's "parent_tag". The crop result is then passed back
 * through setResult before the picker finishes.
 */
package com.cyrero.movebond.models.me.crop_view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movebond.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoPickActivity extends Activity{
	
	public static final String TAG = "PhotoPickActivity";
	
	public static final String SHOW_BACK_KEY = "show_back_key";
	
	private static final String TEMP_ICON_FILE_NAME = ".temp.jpg";
	
	/**
	 * Request codes passed to startActivityForResult, not result codes. Built from
	 * RESULT_FIRST_USER (1), they are 1 for crop and 2 for camera, so onActivityResult can tell
	 * them apart.
	 */
	private static final int RESULT_CODE_CROP     = RESULT_FIRST_USER;
	
	private static final int RESULT_CODE_CMERA 	  = RESULT_FIRST_USER + 1;
	
	/**
	 * Message codes for mLoadPictureHandler, sent only by LoadPictureThread.
	 */
	private static final int UPDATE_PIC_INFO      = 1; 
	
	private static final int UPDATE_NO_PIC        = 2;
	
	private String mParentTag;
	
	private ImageButton mBackButton;
	
	private TextView mHeaderPhotoPick;
	
	private String mAlbumBuketName;
	
	private String mAlbumBuketID;
	
	private GridView mPictureView;
	
	private PictureAdapter mAdapter;
	
	private Context mContext;
	
	private AsyncBitmapLoader mAsyncBitmapLoader;
	
	/**
	 * Static, so it is shared by every instance of this activity. PictureAdapter's constructor
	 * replaces it, and only the handler fills it on the main thread.
	 */
	private static ArrayList<PictureInfo> mPictureListInfo;
	
	/**
	 * Filled by the loader thread and copied out by the handler. Every clear, add and copy happens
	 * while holding the activity's monitor.
	 */
	private ArrayList<PictureInfo> mTempPictureListInfo;
	
	private Cursor mCursor;
	
	/**
	 * True while a loader is running. The loader's constructor sets it before the thread starts,
	 * so a second onResume in between starts no second loader. Setting it false makes the cursor
	 * loop stop after the current row.
	 */
	private volatile boolean mIsRunnable = false;
	
	private Thread mLoadPictureThread;
	
	private String[] mPictureColumns = new String[] {
			MediaStore.Images.ImageColumns.DATA, 
			MediaStore.Images.ImageColumns._ID, 
			MediaStore.Images.ImageColumns.TITLE, 
			MediaStore.Images.ImageColumns.DISPLAY_NAME };
	
	/**
	 * Batch size for partial publishing. The loader posts an update when the temporary list
	 * reaches 100, 500, 1000, 2000 or 3000 items.
	 */
	private int eachDisplayNum = 100;
	
	private Uri mTempImageUri;
	
	public class FragmentCommon {
		public static final int PHOTO_PAGE_INDEX = 1;
		public static final int PICTURE_PAGE_INDEX = 2;
		public static final int VIDEO_PAGE_INDEX = 3;
		public static final int MUSIC_PAGE_INDEX = 4;
		public static final int HISTORY_PAGE_INDEX = 5;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		mContext = getApplicationContext();
		
		mParentTag = getIntent().getStringExtra("parent_tag");
		
		mAlbumBuketID = getIntent().getStringExtra("extra.wearable.smartband2.click.albumbuketiD");
		
		mAlbumBuketName = getIntent().getStringExtra("extra.wearable.smartband2.click.albumname");
		
		// finish() does not return from onCreate, so the rest of the setup below still runs.
		if( mAlbumBuketID == null )
		{
			finish();
		}
		
		setContentView(R.layout.activity_photo_pick_layout);
		
		mBackButton = (ImageButton) findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mHeaderPhotoPick = (TextView) findViewById(R.id.header_photo_pick);
		
		if(mAlbumBuketName != null )
		{
			mHeaderPhotoPick.setText(mAlbumBuketName);
		}

		// The back button shows unless the caller passes false under SHOW_BACK_KEY.
		if(getIntent().getBooleanExtra(SHOW_BACK_KEY, true))
        {
        	mBackButton.setVisibility(View.VISIBLE);
        }
        else
        {
        	mBackButton.setVisibility(View.INVISIBLE);
        }
		
		mAsyncBitmapLoader = new AsyncBitmapLoader(mContext);
		
		mPictureView = (GridView) findViewById(R.id.pictureView);
		mPictureView.setOnItemClickListener(new OnItemClickListenerImpl());
		mAdapter = new PictureAdapter(mContext);
		mPictureView.setAdapter(mAdapter);
		
		// Fixed file at the external storage root. onActivityResult uses it as the image to crop
		// after a camera request.
		mTempImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/" + TEMP_ICON_FILE_NAME) );
		
		Log.d(TAG, "onCreate tempAvatorFile = " + mTempImageUri);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		
		// Each resume with no loader running clears the shown list and reloads the album from
		// scratch, so images added while away appear.
		if(!mIsRunnable) {
			if (null != mPictureListInfo) {
				mPictureListInfo.clear();
			}
			
			mLoadPictureThread = new Thread(new LoadPictureThread(true, mAlbumBuketID));
			mLoadPictureThread.start();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void onStop() {
		super.onStop();
	}
	
	public void onDestroy() {
		super.onDestroy();
		
		if(mAsyncBitmapLoader != null) {
			mAsyncBitmapLoader.onDestory();
		}
	}
	
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{
			// The adapter's getItem returns the image's content Uri, or null for an out-of-range
			// position. A null goes to the crop methods, which check for it.
			Uri uri = (Uri) parent.getItemAtPosition(position);
			
			if( mParentTag != null 
					&& mParentTag.equals("PersonalAvatarChange") )
			{
				startCallSystemCropAvatar(uri);
			}
			else
			{
				startCallSystemCrop(uri); 
			}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        super.onActivityResult(requestCode, resultCode, data);
        
        // After a camera request the temporary image file is cropped, whatever the camera's result
        // code was.
        if( RESULT_CODE_CMERA == requestCode )
        {
        	if( mParentTag != null 
					&& mParentTag.equals("PersonalAvatarChange") )
			{
        		startCallSystemCropAvatar(mTempImageUri);
			}
			else
			{
				startCallSystemCrop(mTempImageUri); 
			}
        } 
        else if(RESULT_CODE_CROP == requestCode)
        {
        	// The crop screen's result code and data are forwarded unchanged, including a cancel,
        	// and then the picker closes.
        	setResult(resultCode, data);
        	finish();
        }
    }
	
	/**
	 * Avatar crop: a square 456x456 output written to the file from PersonalAvatarChangeActivity.
	 * Because return-data is false, the caller reads that file rather than the result intent. With
	 * a null uri nothing happens and the picker stays open.
	 */
	private void startCallSystemCropAvatar( Uri uri )
	{
		if( uri != null )
		{
			File file = PersonalAvatarChangeActivity.getEmptyCropAvatarPicFile();
			
			Intent intent = new Intent(this,CropActivity4.class);   
			intent.setDataAndType(uri, "image/*");  
			intent.putExtra("crop", "true");  
			intent.putExtra("aspectX",1);  
			intent.putExtra("aspectY",1);  
			intent.putExtra("outputX", 456);  
			intent.putExtra("outputY", 456);  
			intent.putExtra("scale", true);  
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", false); // true: data returned in the result, false: not returned
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));  
			intent.putExtra("parent_tag",TAG); 
			
			startActivityForResult(intent, RESULT_CODE_CROP);
		}
	}
	
	/**
	 * General crop: a square 400x400 image returned inside the result intent, since return-data is
	 * true and no output file is given.
	 */
	private void startCallSystemCrop( Uri uri )
	{
		if( uri != null )
		{
			Intent intent = new Intent(this,CropActivity4.class);   
			intent.setDataAndType(uri, "image/*");  
			intent.putExtra("crop", "true");  
			intent.putExtra("aspectX",1);  
			intent.putExtra("aspectY",1);  
			intent.putExtra("outputX", 400);  
			intent.putExtra("outputY", 400);  
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", true); // true: data returned in the result, false: not returned
			startActivityForResult(intent, RESULT_CODE_CROP);
		}
		
		// Closes the picker only when uri is null; otherwise the crop result closes it.
		if( uri == null )
		{
			finish();
		}
	}
	
	private class PictureAdapter extends BaseAdapter 	
	{
		private LayoutInflater inflater;
		private Context mContext;
		
		public PictureAdapter(Context context) 
		{
			mContext = context;
			mPictureListInfo = new ArrayList<PictureInfo>();
			inflater = LayoutInflater.from(mContext);
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	
		/**
		 * Reads the static list, so the count reflects only what the handler last published, not
		 * the loader's in-progress list.
		 */
		public int getCount() 
		{	
			if( mPictureListInfo != null )
			{
				return mPictureListInfo.size();
			}
			else
			{
				return 0;
			}
		}
		
		@Override
		public Object getItem(int position) 
		{
			if( position < 0 || position >= getCount() )
			{
				return null;
			}
			
			return mPictureListInfo.get(position).url;
		}
		
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		@Override
		public void notifyDataSetChanged() 
		{
			super.notifyDataSetChanged();
		}

		/**
		 * Reuses recycled cells through the ViewHolder stored in the view's tag. The image is
		 * loaded asynchronously by AsyncBitmapLoader from the item's content Uri and media id.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{	
			ViewHolder holder = null;
			ImageView imgView = null;

			if( convertView == null )
			{
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.picture_info, null);
				imgView = (ImageView) convertView.findViewById(R.id.pic_img);
				holder.picImage = imgView;

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
				imgView = holder.picImage;
			}

			try {
				if(mPictureListInfo != null && mPictureListInfo.size() > 0)
				{	
					mAsyncBitmapLoader.loadBitmap(imgView, mPictureListInfo.get(position).url, mPictureListInfo.get(position).id, 2);
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	private class ViewHolder 
	{
		ImageView picImage;
	}
	
	class LoadPictureThread implements Runnable 
	{
		private String mCurrentAlbum;
		
		/**
		 * Sets the shared running flag on the calling thread, before start(), which is what
		 * onResume's check relies on.
		 */
		public LoadPictureThread(boolean flag, String album) {
			mIsRunnable = flag;
			mCurrentAlbum = album;
		}

		public void run() 
		{
            // With no album id the loader posts UPDATE_NO_PIC and returns. Otherwise the filter is
            // "bucket_id=<id>", with the id inserted as given.
            String albumFilter = mCurrentAlbum != null ? MediaStore.Images.Media.BUCKET_ID + "=" + mCurrentAlbum : null;
            
            boolean listempty = false;
            
            if( albumFilter == null )
    		{
    			Message msg = mLoadPictureHandler.obtainMessage(UPDATE_NO_PIC);
    			mLoadPictureHandler.sendMessage(msg);
    			return;
    		}
    		else
            {
        		try 
        		{
        			mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
        				mPictureColumns, albumFilter, null, "datetaken desc");
        			
        			if(mCursor == null) {
        				listempty = true;
    				    Message msg = mLoadPictureHandler.obtainMessage(UPDATE_NO_PIC);
    				    mLoadPictureHandler.sendMessage(msg);
    				    return;
        			}
        			
        			synchronized (PhotoPickActivity.this) {
        				if(mTempPictureListInfo == null) {
        					mTempPictureListInfo = new ArrayList<PictureInfo>(); 
        				} else {
        					mTempPictureListInfo.clear();
        				}
        			}
        			
        			// Stays true when the cursor has no rows. The finally block then decides the
        			// final message from the list size.
        			listempty = true;
        			if(mCursor.moveToFirst()) {
        				listempty = false;
        				mIsRunnable = true; 
        				do { 
        					try {
        						PictureInfo  item = new PictureInfo();  
                				int dataNameIdx = mCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                				int titleIdx    = mCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE);
                				int displayIdx  = mCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                				
                				int id = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        						String path = mCursor.getString(
        								mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        						
        						// The item's Uri is built from the row's _ID as a content Uri, not
        						// from the file path read above.
        						item.url = Uri.withAppendedPath(
        								Uri.parse("content://media/external/images/media"), id + "");
        						item.id = id;

        						synchronized (PhotoPickActivity.this) {
        							mTempPictureListInfo.add(item);
        						}
        						
        						// publish partial results at these sizes so the grid fills while loading
        						if(mTempPictureListInfo.size() == eachDisplayNum
        								|| mTempPictureListInfo.size() == eachDisplayNum * 5
        								|| mTempPictureListInfo.size() == eachDisplayNum * 10
        								|| mTempPictureListInfo.size() == eachDisplayNum * 20
        								|| mTempPictureListInfo.size() == eachDisplayNum * 30 ) {
        							Message msg = mLoadPictureHandler.obtainMessage(UPDATE_PIC_INFO);
        							// Any pending update is dropped before posting, so only the
        							// latest snapshot is copied. For example, an album of 250
        							// images gets one update at 100 items and a final one of 250
        							// from the finally block.
        							mLoadPictureHandler.removeMessages(UPDATE_PIC_INFO);
        							mLoadPictureHandler.sendMessageDelayed(msg, 0);
        							listempty = false;
        						}					
        					}catch (IndexOutOfBoundsException ioe) {
        						ioe.printStackTrace();
        						return;
        					}
        				} while(mCursor.moveToNext() && mIsRunnable);
        			}
        		} catch (IndexOutOfBoundsException ioe) {
        			ioe.printStackTrace();
        			return;
        		} finally {
        			// Runs on every exit, including early returns. It marks the loader done so the
        			// handler clears the temporary list after copying and the next onResume can
        			// reload.
        			mIsRunnable = false;
        			if(mCursor != null) {
        				mCursor.close();
        			}
        			
        			// A non-empty list always ends with a full UPDATE_PIC_INFO. An empty or
        			// never-created list ends with UPDATE_NO_PIC.
        			if(mTempPictureListInfo != null && mTempPictureListInfo.size() > 0) {
        				Message msg = mLoadPictureHandler.obtainMessage(UPDATE_PIC_INFO);
        				mLoadPictureHandler.removeMessages(UPDATE_PIC_INFO);
        				mLoadPictureHandler.sendMessage(msg);
        				listempty = false;
        			} else {
        				listempty = true;
        			}
        			
        			if(listempty) {
        				Message msg = mLoadPictureHandler.obtainMessage(UPDATE_NO_PIC);
        				mLoadPictureHandler.sendMessage(msg);
        			}
        		}
    		}
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there.
	 * That makes notifyDataSetChanged legal to call.
	 */
	private Handler mLoadPictureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PIC_INFO:
				if (mTempPictureListInfo != null) {
					synchronized (PhotoPickActivity.this) {
						mPictureListInfo.clear();
						mPictureListInfo.addAll(mTempPictureListInfo);
						// The temporary list is cleared only once loading has finished. While it
						// is still running, later batches keep adding to the same list and each
						// publish copies the whole list again.
						if (!mIsRunnable)
							mTempPictureListInfo.clear();
					}
					mAdapter.notifyDataSetChanged();
				}
				break;

			case UPDATE_NO_PIC:
				// The visible list is cleared only if no load ever created the temporary list.
				// When a load finds no rows, the previously shown list stays as it is.
				if(mTempPictureListInfo == null) {
					mPictureListInfo.clear();
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	private class PictureInfo
	{
		Uri    url;
		int id;
	}
	
	public void saveBitmapToTempImage(String fileName, Bitmap bitmap) throws IOException{
		// The name gets ".jpg" appended and is placed at the external storage root. createNewFile
		// leaves an existing file in place, and the stream then overwrites it.
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fileName +".jpg"); 
		file.createNewFile(); 
		FileOutputStream fos = null; 
		try {
			fos = new FileOutputStream(file);
			// Quality 100 is the highest JPEG quality. The finally block closes the stream even if
			// compress or flush throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos); 
			fos.flush();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

}
