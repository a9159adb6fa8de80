/*
 * Runs a full-screen camera screen that a remote controller drives through broadcasts. onResume
 * opens the camera saved in preferences, and surfaceChanged picks preview and picture sizes for
 * the surface and starts the preview. A capture runs when the self-timer times out or when
 * takePicture is called. The JPEG is checked against storage, rotated and written by a background
 * task, added to the media store, and reported back as a success or failure broadcast. Open-done
 * and stop-done broadcasts announce the lifecycle and are mirrored in static flags on
 * RemoteCameraUtil. The orientation listener, size selection and save task share the camera ID and
 * picture orientation through static fields.
 */
package com.cyrero.movebond.bleTask.camera.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusMoveCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.camera.app.focus.FocusIndicatorRotateLayout;
import com.cyrero.movebond.common.ApkConfig;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * As SurfaceHolder.Callback, the activity lets surface creation attach the preview, size changes
 * configure and start it, and destruction release the camera.
 */
public class RemoteCamera extends Activity implements
		SurfaceHolder.Callback {
	private static final String TAG = "RemoteCamera";
	public static String LAUNCH_ACTION="com.cyrero.movebond.bleTask.camera.app.intent.action.REMOTECAMERA";
	private PreviewFrameLayout mPreviewFrameLayout;
	protected SelfTimerManager mSelfTimerManager; 
	private Camera mCamera;
	private SurfaceHolder mHolder;
	private CameraSettingsPreference mCameraSettingsPreference;
	/**
	 * Static, so it outlives an activity instance; onResume overwrites it from preferences and
	 * switchCamera toggles it between back and front.
	 */
	private static int mCurrentCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
	/**
	 * Each new display rotation is compared with this value, so setDisplayOrientation runs only
	 * when the rotation actually changes.
	 */
	private static int mOldDisplayRotation = -1;
	/**
	 * Written by the orientation listener and read by the save task when it rotates the JPEG data.
	 */
	private static int mOrientation = -1; //orientation of picture corresponding to original data
	/**
	 * Surface dimensions kept from surfaceChanged so switchCamera can size the new camera, which
	 * gets no surface callback of its own.
	 */
	private int mTargetWidth;
	private int mTargetHeight;
	/**
	 * Filled by setCamera from the open camera's parameters; until then size selection in
	 * surfaceChanged is skipped.
	 */
	private List<Size> mSupportedPreviewSizes;
	private List<Size> mSupportedPictureSizes;
	private Size mPreviewSize;
	private Size mPictureSize;
	private Parameters mParameters;
    private FocusIndicatorRotateLayout mFocusIndicatorRotateLayout;
	private ViewGroup mViewLayerBottom;
	private ViewGroup mViewLayerNormal;
	private ViewGroup mViewLayerTop;
	private ViewGroup mViewLayerShutter;
	private ViewGroup mViewLayerSetting;
	private ViewGroup mViewLayerOverlay;
	private ThumbnailManager mThumbnailManager;
	private PickerManager mPickerManager;
	/**
	 * One callback instance serves every capture.
	 */
	private final TakePictureCallback mTakePictureCallback = new TakePictureCallback();
	/**
	 * Orders sizes by width only, for picking picture sizes.
	 */
	private CameraSizeComparator sizeComparator = new CameraSizeComparator();
	private final AutoFocusMoveCallback mAutoFocusMovingCallback = new AutoFocusMovingCallback();
    /**
     * Set when the remote asks the camera to exit; onResume failure paths and onDestroy clear it.
     */
    private boolean isNotifiedToCloseByRemote = false;
    OrientationEventListener mOrientationListener;
    /**
     * Handles two remote actions: exit tears the camera down through onPause, and take-picture
     * records whether self-timer mode is active.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.jrdcom.remotecontrol.cameraexit".equals(action)){
            	isNotifiedToCloseByRemote = true;
            	RemoteCameraUtil.isIntheProgressOfExit = true;
                // onPause ends with finish, so an exit request also closes the activity.
                onPause();
            }else if("com.jrdcom.remotecontrol.cameratakepicture".equals(action)) {
            	// onPause and surfaceDestroyed null the timer manager, so a take-picture request
            	// that arrives after teardown is ignored.
            	if (mSelfTimerManager == null) {
					return;
				}
            	// Only records the mode; teardown and switchCamera read mSelftimerCounting to
            	// decide whether a running timer must be broken.
            	if(mSelfTimerManager.checkSelfTimerMode()){
            		mSelftimerCounting = true;
            	}else{
            		mSelftimerCounting = false;
            	}
            }
        }
    };
    protected boolean mSelftimerCounting = false;
    
	/**
	 * On the first shutter the SoundPool is created and the sound is loaded asynchronously, so the
	 * listener plays it once loading finishes. Later shutters play it directly, but only after a
	 * successful load.
	 */
	private ShutterCallback mShutterCallback = new ShutterCallback() {
		public void onShutter() 
		{
			if (mShutterSound == null) {
				mShutterSound = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
				mShutterSound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						// SoundPool reports status 0 for a successful load, so only then is the
						// sample marked ready and played for this first shutter.
						if (status == 0) {
							mShutterSoundLoaded = true;
							mStreamID = soundPool.play(sampleId, 1, 1, 1, 0, 1);
						}
					}
				});
				mShutterSoundId = mShutterSound.load("/system/media/audio/ui/burst_shoot.ogg", 1);
			} else if (mShutterSoundLoaded) {
				mStreamID = mShutterSound.play(mShutterSoundId, 1, 1, 1, 0, 1);
			}
		}
	};
    /**
     * Stream ID returned by the most recent play call.
     */
    protected int mStreamID;
    private SoundPool mShutterSound;
    private int mShutterSoundId;
    private boolean mShutterSoundLoaded = false;
	/**
	 * Only the timeout acts: it fires the capture, and start and stop need no handling here.
	 */
	private SelfTimerManager.SelfTimerListener mSelfTimerListener = new SelfTimerManager.SelfTimerListener() {

		@Override
		public void onTimerStart() {

		}
		
		@Override
		public void onTimerStop() {

		}
		
		@Override
		public void onTimerTimeout() {
			takePicture();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// Keeps the screen on while the remote may still trigger captures.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        IntentFilter filter = new IntentFilter("com.jrdcom.remotecontrol.cameratakepicture");
		filter.addAction("com.jrdcom.remotecontrol.cameraexit");
		// Registered with ApkConfig.BROADCAST_PERMISSION, so only senders holding that permission
		// reach the receiver; onDestroy unregisters it.
		registerReceiver(mReceiver, filter, ApkConfig.BROADCAST_PERMISSION, null);

		mOrientationListener = new OrientationEventListener(RemoteCamera.this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // We keep the last known orientation. So if the user first orient
                // the camera then point the camera to floor or sky, we still have
                // the correct orientation.
                mOrientation = RemoteCameraUtil.getJpegRotation(RemoteCameraUtil.roundOrientation(orientation, mOrientation),mCurrentCameraID);            
                
                //change the rotation of image by set display orientation
                int mDisplayRotation=RemoteCameraUtil.getDisplayRotation(RemoteCamera.this);
                 // Skips the call when no camera is open, and skips it when the display rotation
                 // is unchanged since the last applied value.
                 if(mCamera!=null && mDisplayRotation!=mOldDisplayRotation) {
                    Log.i(TAG, "mOldDisplayRotation:"+mOldDisplayRotation+"mDisplayRotation:"+mDisplayRotation);

                    mOldDisplayRotation=mDisplayRotation;
                    
                    int mDisplayOrientation=RemoteCameraUtil.getDisplayOrientation(mDisplayRotation, mCurrentCameraID);
                    mCamera.setDisplayOrientation(mDisplayOrientation);
                }
            }
        };
        // Stays enabled for the activity's life and is disabled in onDestroy.
        mOrientationListener.enable();
		// we need to hide system bar to enlarge preview window
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fullscreen plus translucent navigation lets the preview use the area that system bars
		// would otherwise cover.
		getWindow().addFlags(  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(  
				  WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  

		//get current camera id
		mCameraSettingsPreference = CameraSettingsPreference.getInstance(this);

		// Comes after requestWindowFeature, which Android requires to be called before content is
		// set.
		setContentView(R.layout.camera);


		//initialize layouts
		mViewLayerBottom = (ViewGroup) findViewById(R.id.view_layer_bottom);
		mViewLayerNormal = (ViewGroup) findViewById(R.id.view_layer_normal);
		mViewLayerTop = (ViewGroup) findViewById(R.id.view_layer_top);
		mViewLayerShutter = (ViewGroup) findViewById(R.id.view_layer_shutter);
		mViewLayerSetting = (ViewGroup) findViewById(R.id.view_layer_setting);
		mViewLayerOverlay = (ViewGroup) findViewById(R.id.view_layer_overlay);

		mPreviewFrameLayout = (PreviewFrameLayout) findViewById(R.id.frame);
		SurfaceView surfaceview = (SurfaceView) findViewById(R.id.camera_preview);
		mHolder = surfaceview.getHolder();
		// The surface callbacks below attach, configure and release the camera that onResume
		// opens.
		mHolder.addCallback(this); 
		
		mFocusIndicatorRotateLayout = (FocusIndicatorRotateLayout) findViewById(R.id.focus_indicator_rotate_layout);
		mThumbnailManager = new ThumbnailManager(this);
		mPickerManager = new PickerManager(this);
		mPickerManager.setListener(mPickerListener);
		mSelfTimerManager = new SelfTimerManager(this);
		// Always true right after construction.
		if (mSelfTimerManager != null) {
			// Duration passed as a string; only the timeout callback above acts on the timer.
			mSelfTimerManager.setSelfTimerDuration("3000");
			mSelfTimerManager.setTimerListener(mSelfTimerListener);
		}
		
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		
		super.onResume(); 
		
		//get front or back camera saved

		mCurrentCameraID = mCameraSettingsPreference.getCurrentCameraID();
		
		// Camera.open throws when the camera is busy or unavailable; both that and a null result
		// finish the activity without broadcasting open-done.
		try{
			mCamera = Camera.open(mCurrentCameraID);
			if (mCamera == null) {
				Log.i(TAG, "Can't open the camera");
				isNotifiedToCloseByRemote = false;
				finish();
				return;
			}
		} catch (Exception e) {

			Log.i(TAG, "onResume and isNotifiedToCloseByBTDialer = true");
			isNotifiedToCloseByRemote = false;
			finish();
			return;
		}
		// Caches supported sizes and display orientation before any surface callback configures
		// the preview.
		setCamera(mCamera);

		Log.v(TAG, "send camera open done intent");
		// Tells the remote the camera is open and ready for commands.
		sendBroadcast(new Intent("com.jrdcom.remotecontrol.cameraopendone"));
		RemoteCameraUtil.isLaunched = true;
		RemoteCameraUtil.isIntheProgressOfExit = false;
	}
	
	@Override
	protected void onPause() {
		// Leaving the foreground fully releases the camera and helpers, finishes the activity and
		// tells the remote it stopped.
		super.onPause();
		Log.i(TAG, "onPause");
					
		if (mCamera != null) {
			// Callbacks are detached before stopPreview and release so none arrive for a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.setAutoFocusMoveCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		
		if (mFocusIndicatorRotateLayout != null) {
			mFocusIndicatorRotateLayout.clear();
		}
		
		if (mSelfTimerManager != null) {
			// A running timer is broken first so its timeout cannot call takePicture after the
			// camera is gone.
			if (mSelftimerCounting) {
				mSelfTimerManager.breakTimer();
				mSelftimerCounting = false;
			}
			mSelfTimerManager.releaseSelfTimer();
			mSelfTimerManager = null;
		}
		
		if (mPickerManager != null) {
			mPickerManager.release();
		}
		
        if (mThumbnailManager != null){
        	mThumbnailManager.release();
        }	
        
        // The stop-done broadcast and flag reset below still run after finish, which only
        // schedules the close.
        finish();
		Log.v(TAG, "send camera stop done intent");
		sendBroadcast(new Intent("com.jrdcom.remotecontrol.camerastopdone"));
		RemoteCameraUtil.isLaunched = false;
		RemoteCameraUtil.isIntheProgressOfExit = false;
		
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Log.i(TAG, "onDestroy");
		
		// Pairs with the registration in onCreate.
		unregisterReceiver(mReceiver);
		
		if (mOrientationListener != null)
			mOrientationListener.disable();
		
		if (isNotifiedToCloseByRemote) {
			isNotifiedToCloseByRemote = false;
		}
		
		// The shutter sound pool is released only here, so it lasts until the activity is
		// destroyed.
		if (mShutterSound != null) {
			mShutterSound.release();
			mShutterSound = null;
			mShutterSoundLoaded = false;
		}
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Returns early when no camera is open, for example after a failed open in onResume.
		if (mCamera ==null)
			return;
		Log.i(TAG, "surfaceChanged");
		
		mParameters = mCamera.getParameters();

		//get width and height
		mTargetWidth = width;
		mTargetHeight = height;

		//get best Preview size and picture size
		if (mSupportedPreviewSizes != null) {
			// The preview size is chosen from the surface height; the picture size is chosen
			// independently.
			mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, width, height, mCurrentCameraID);
		}
		if (mSupportedPictureSizes != null) {
			mPictureSize = getOptimalPictureSize(mSupportedPictureSizes, mTargetWidth, mTargetHeight, mCurrentCameraID);
		}

		// Preview must be stopped before its size is changed, so this comes before setParameters.
		mCamera.stopPreview();

		// For a 1920x1080 preview size the frame gets ratio 1920/1080, about 1.78.
		mPreviewFrameLayout.setAspectRatio((double) mPreviewSize.width / mPreviewSize.height);

		//set preview size and picture size to camera
		mParameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
		mParameters.setPictureSize(mPictureSize.width, mPictureSize.height);

		//set focus mode
		Log.i(TAG, "surfaceChanged width="+mPictureSize.width+" height="+mPictureSize.height);
		mParameters.setFocusMode(getFocusMode(mParameters));
		
		mCamera.setParameters(mParameters);
		mCamera.startPreview();
		// Focus-move callbacks are attached only once preview is running.
		mCamera.setAutoFocusMoveCallback(mAutoFocusMovingCallback);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated");
		
		// Attaches the surface to the camera if one is already open; switchCamera attaches it
		// itself for a newly opened camera.
		try {
			if (mCamera != null)
				mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			Log.e(TAG, "IOException caused by setPreviewDisplay()", e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);

			mCamera.setAutoFocusMoveCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		
		if (mFocusIndicatorRotateLayout != null) {
			mFocusIndicatorRotateLayout.clear();
		}
		
		if (mSelfTimerManager != null) {
			if (mSelftimerCounting) {
				mSelfTimerManager.breakTimer();
				mSelftimerCounting = false;
			}
			mSelfTimerManager.releaseSelfTimer();
			mSelfTimerManager = null;
		}
		
		if (mPickerManager != null) {
			mPickerManager.release();
		}
	}

	/**
	 * Prefers continuous-picture focus, then auto, and otherwise keeps the camera's current focus
	 * mode.
	 */
	public String getFocusMode(Parameters parameters) {
		List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        Log.d(TAG, "getSupportedFocusModes(): " + supportedFocusModes);
		if (isSupported(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, supportedFocusModes)) {
            return Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        }

        if (isSupported(Parameters.FOCUS_MODE_AUTO, supportedFocusModes)) {
            return Parameters.FOCUS_MODE_AUTO;
        }

        return parameters.getFocusMode();
	}
	
    /**
     * A null list counts as supporting nothing.
     */
    private static boolean isSupported(String value, List<String> supported) { 
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

	/**
	 * Caches the supported size lists and applies the display orientation for the current
	 * rotation; it does not start preview.
	 */
	public void setCamera(Camera camera) {
		mCamera = camera;
		if (mCamera != null) {
			mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
			mSupportedPictureSizes = mCamera.getParameters().getSupportedPictureSizes();
			Log.i(TAG, "mSupportedPreviewSizes:"+mSupportedPreviewSizes+"mSupportedPictureSizes:"+mSupportedPictureSizes);

			/* set rotation value by display rotation */
			int mDisplayRotation=RemoteCameraUtil.getDisplayRotation(RemoteCamera.this);
			int mDisplayOrientation=RemoteCameraUtil.getDisplayOrientation(mDisplayRotation, mCurrentCameraID);
			Log.i(TAG, "mDisplayRotation:"+mDisplayRotation+"mDisplayOrientation:"+mDisplayOrientation);
			mCamera.setDisplayOrientation(mDisplayOrientation);
		}
	}

	/**
	 * Uses the shutter callback, no raw callback, and the JPEG callback. Does nothing when no
	 * camera is open; a failing takePicture is reported to the remote as takefail.
	 */
	public void takePicture() {
		if (mCamera != null) {
			try {
				mCamera.takePicture(mShutterCallback, null, mTakePictureCallback);
			} catch (Exception e) {
				Log.v(TAG, "send camera ACTION_CAMERA_TAKE_FAILE intent");
		        sendBroadcast(new Intent("com.jrdcom.remotecontrol.takefail"));
			}
		}
	}

	/**
	 * Back camera example: a 1080x1920 surface gives ratio 1920/1080 of about 1.78. Both 1920x1080
	 * and 1280x720 fall within 0.07 of it. Their height gaps to 1920 are 840 and 1200, so
	 * 1920x1080 wins. The loop runs from the end with a strict comparison, so ties keep the
	 * higher-index size.
	 */
	private Size getOptimalPreviewSize(List<Size> sizes, int w, int h, int id) {
		// only the back camera uses the surface aspect ratio, other cameras use 0
		double ratio = 0;

		if (id == CameraInfo.CAMERA_FACING_BACK)
			ratio = (double) h / w;

		List<Size> partSizes=RemoteCameraUtil.buildSupportedPreviewSize(RemoteCamera.this, sizes, ratio);
	    
		// A null filtered list yields no size at all.
		if (partSizes == null)
			return null;

		Size optimalSize = null;
		double minRatioDiff = Double.MAX_VALUE;
		int targetHeight = h;

		//find the fittest preview size
		for (int i = partSizes.size() - 1; i >= 0; i--) {
			Size size = partSizes.get(i);
			// Sizes whose ratio is more than 0.07 away are skipped. With ratio 0, for non-back
			// cameras, in practice every size fails this test and the fallback loop decides.
			if (Math.abs((double) size.width / size.height - ratio) > 0.07)
				;
			else if (Math.abs(size.height - targetHeight) < minRatioDiff) {
				optimalSize = size;
				minRatioDiff = Math.abs(size.height - targetHeight);

			}

		}

		// Fallback ignores aspect ratio and takes the height closest to the surface height; on
		// ties the earliest size in the list wins.
		if (optimalSize == null) {
			minRatioDiff = Double.MAX_VALUE;
			for (Size size : partSizes) {
				if (Math.abs(size.height - targetHeight) < minRatioDiff) {
					optimalSize = size;
					minRatioDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		Log.i(TAG, "findPreviewSize:"+optimalSize.width+"X"+optimalSize.height);
			

		return optimalSize;
	}

	/**
	 * The ratio here is w/h, the inverse of the preview's h/w. After filtering, sizes are sorted
	 * by ascending width.
	 */
	private Size getOptimalPictureSize(List<Size> sizes, int w, int h, int id) {
		// only the back camera uses the surface aspect ratio, other cameras use 0
		double ratio = 0 ;

		if (id == CameraInfo.CAMERA_FACING_BACK)
			ratio = (double) w / h;
		
		sizes = RemoteCameraUtil.buildSupportedPictureSize(RemoteCamera.this, sizes, ratio);
		
		Collections.sort(sizes, sizeComparator);
		//the last default is the max one
		Size optimalSize = null; 
		if (sizes != null && sizes.size() > 0) {
			// With exactly three back-camera candidates the second widest is used. For example,
			// widths 1280, 2592 and 3264 pick 2592; otherwise the widest is taken.
			if(id == CameraInfo.CAMERA_FACING_BACK && sizes.size() == 3)
				optimalSize = sizes.get(sizes.size() - 2);
			else
				optimalSize = sizes.get(sizes.size() - 1);
			Log.i(TAG, "findPictureSize:"+optimalSize.width+"X"+optimalSize.height);
		}
		else return null;		

		return optimalSize;
	}


/**
 * Ascending by width alone; sizes of equal width compare as equal and keep their order, since
 * Collections.sort is stable.
 */
public class CameraSizeComparator implements Comparator<Camera.Size> {
		
		public int compare(Size lhs, Size rhs) {
			if(lhs.width == rhs.width){
				return 0;  
			}  
			else if(lhs.width > rhs.width){  
				return 1;  
			}  
			else{  
				return -1;  
			}  
		}  
	}

	/**
	 * Acts only with more than one camera and swaps between the back and front IDs. With a camera
	 * open, it releases that camera and stores the new ID. It then reopens and resizes using the
	 * stored surface dimensions, restarts preview, and broadcasts open-done as onResume does.
	 */
	public void switchCamera() {
		
		Log.i(TAG, "switchCamera()");
		int numberOfCameras = Camera.getNumberOfCameras();
		Log.i(TAG, "numberOfCameras = " + numberOfCameras + ", mCurrentCameraID = "+ mCurrentCameraID);
		if (numberOfCameras > 1) {
			if (mCurrentCameraID == CameraInfo.CAMERA_FACING_BACK) 
				mCurrentCameraID = CameraInfo.CAMERA_FACING_FRONT;
			else
				mCurrentCameraID = CameraInfo.CAMERA_FACING_BACK;

			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.setAutoFocusMoveCallback(null);
				mCamera.release();
				mCamera = null;
		
				if (mFocusIndicatorRotateLayout != null) {
					mFocusIndicatorRotateLayout.clear();
				}
				
				// Unlike teardown, only a running timer is broken; the manager is kept for later
				// captures.
				if (mSelfTimerManager != null && mSelftimerCounting) {
					mSelfTimerManager.breakTimer();
					mSelftimerCounting = false;
				}
				
				//store current camera id to share preference
				mCameraSettingsPreference.setCurrentCameraID(mCurrentCameraID);

				//open new camera
				try {
					// A failed open on the new ID finishes the activity.
					mCamera = Camera.open(mCurrentCameraID);
				} catch (RuntimeException e) {
					mCamera = null;
				}
				if (mCamera == null) {
					Log.e(TAG, "Switch camera failed!");
					finish();
					return;
				}


				setCamera(mCamera);


				if (mSupportedPreviewSizes != null) {
					// Sizes are recomputed because setCamera just replaced the supported lists
					// with the new camera's.
					mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, mTargetWidth, mTargetHeight, mCurrentCameraID);
				}
				if (mSupportedPictureSizes != null) {
					mPictureSize = getOptimalPictureSize(mSupportedPictureSizes, mTargetWidth, mTargetHeight, mCurrentCameraID);
				}

				mPreviewFrameLayout.setAspectRatio((double) mPreviewSize.width / mPreviewSize.height);

				try {
					// No surfaceCreated callback fires for a switch, so the existing holder is
					// attached explicitly.
					mCamera.setPreviewDisplay(getSurfaceHolder());
				} catch (IOException e) {
					Log.e(TAG, "IOException caused by setPreviewDisplay()", e);
				}

				// Parameters are taken from the newly opened camera, not reused from the old one.
				mParameters = mCamera.getParameters();
				mParameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
				mParameters.setPictureSize(mPictureSize.width, mPictureSize.height);

				mParameters.setFocusMode(getFocusMode(mParameters));
				mCamera.setParameters(mParameters);


				mCamera.startPreview();
				mCamera.setAutoFocusMoveCallback(mAutoFocusMovingCallback);
				
				Log.v(TAG, "send camera open done intent");
				// Repeats onResume's ready signal so the remote knows the switched camera is
				// usable.
				sendBroadcast(new Intent("com.jrdcom.remotecontrol.cameraopendone"));
				RemoteCameraUtil.isLaunched = true;
				RemoteCameraUtil.isIntheProgressOfExit = false;
			}
		}
	}

	public SurfaceHolder getSurfaceHolder() {
	       return mHolder;
	}
	
	/**
	 * addViewManager returns false for a manager already present, so each one is held once; the
	 * same holds for orientation listeners below.
	 */
	private List<ViewManager> mViewManagers = new CopyOnWriteArrayList<ViewManager>() ;
	public boolean addViewManager(ViewManager vm) {
		boolean contains = mViewManagers.contains(vm);
		return  (!contains) && mViewManagers.add(vm);
	}
	
	public boolean removeViewManager(ViewManager vm) {
		return  mViewManagers.remove(vm);
	}
	
	private int mOrientationCompensation = 0;
	private List<OnOrientationListener> mOrientationListeners= new CopyOnWriteArrayList<OnOrientationListener>();
	public boolean addOnOrientationListener(OnOrientationListener listener) {
		boolean contains = mOrientationListeners.contains(listener);
		return (!contains)&& mOrientationListeners.add(listener);
	}
	
	public boolean removeOnOrientationListener(OnOrientationListener listener) {
		return mOrientationListeners.remove(listener);
	}
	
	public  interface OnOrientationListener {
		public void onOrientationChanged(int orientation);
	}
	
	public int getOrientationCompensation() {
		return mOrientationCompensation;
	}
	
    /**
     * Showing and hiding views only toggles the picker's enabled state.
     */
    public void showAllViews() {
        mPickerManager.setEnabled(true);
    }

    public void hideAllViews() {
        mPickerManager.setEnabled(false);
        Log.d(TAG, "hideAllViews");
    }
	
	/**
	 * A pick from the picker switches between front and back cameras and reports it handled.
	 */
	private PickerManager.PickerListener mPickerListener = new PickerManager.PickerListener() {

		@Override
		public boolean onCameraPicked() {
			switchCamera();
			return true;
		}
	};
	
	/**
	 * Maps layer indexes -1 bottom, 0 normal, 1 top, 2 shutter, 3 setting and 4 overlay to their
	 * containers; any other index throws a RuntimeException.
	 */
	private ViewGroup getViewLayer(int layer) {
		ViewGroup vg = null;
		
		switch (layer) {
		case 0: // normal
			vg = mViewLayerNormal;
			break;
		case 3: // setting
			vg = mViewLayerSetting;
			break;
		case 2: // shutter
			vg = mViewLayerShutter;
			break;
		case 1: // top
			vg = mViewLayerTop;
			break;
		case -1: // bottom
			vg = mViewLayerBottom;
			break;
		case 4: // overlay
			vg = mViewLayerOverlay;
			break;
		default:
			throw new RuntimeException("Wrong layer:" + layer);

		}
		
		Log.i(TAG, "getViewLayer("+layer + ") return "+vg);
		
		return vg;
	}
	public View inflate(int id, int layer) { // layer: -1 bottom .. 4 overlay
		// Passing the layer as parent gives the view that layer's layout params, but attachToRoot
		// false leaves adding it to addView.
		return getLayoutInflater().inflate(id, getViewLayer(layer), false);
	}
	
	public void addView(View v, int layer) {
		ViewGroup vg = getViewLayer(layer);
		// A layer whose container was not found in the layout yields null and is skipped.
		if (vg != null)
			vg.addView(v);
	}
	
	public void removeView(View v, int layer) {
		ViewGroup vg = getViewLayer(layer);
		if (vg != null)
			vg.removeView(v);
	}
	
	/**
	 * The one-argument forms use layer 0, the normal layer.
	 */
	public void addView(View v) {
		addView(v, 0);
	}
	
	public void removeView(View v) {
		removeView(v, 0);
	}
	
	/**
	 * Turns the sensor's X, Y and Z values into an angle from 0 to 359, or ORIENTATION_UNKNOWN
	 * when the device lies too flat. It posts that value as arg1 of message 123 to the given
	 * handler.
	 */
	class SubSensorListener implements SensorEventListener {
		public static final int  ORIENTATION_UNKNOWN = -1;
		
		private static final int   _DATA_X       = 0;
		private static final int   _DATA_Y       = 1;
		private static final int   _DATA_Z       = 2;
		
		private final Handler handler;
		
		public SubSensorListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {

			int val = ORIENTATION_UNKNOWN;
			
			
			float X = -sensorEvent.values[_DATA_X]; 
			float Y = -sensorEvent.values[_DATA_Y]; 
			float Z = -sensorEvent.values[_DATA_Z];
			// Squared length of the X-Y component, compared below with the squared Z value.
			float magnitude = X*X + Y*Y;
	    
			// Don't trust the angle if the magnitude is small compared to the z value
			if (magnitude * 4 >= Z*Z) { 
				// 180 divided by pi, which converts atan2's radians to degrees.
				float OneEightyOverPi = 57.29577957855f;
				float angle = (float)Math.atan2(-Y, X) * OneEightyOverPi;
				// Example: values (0, 9.8, 0) give X=0 and Y=-9.8; atan2(9.8, 0) is 90 degrees, so
				// val is 0. Values (9.8, 0, 0) give an angle of 180, so val is -90, wrapped below
				// to 270.
				val = 90 - (int)Math.round(angle);
				
				//make sure the val is between 0 to 360
				while (val >= 360) {
					val -= 360;
				}
				while (val < 0) {
					val += 360;
				}
			}
			
			// Without a handler the computed angle is dropped.
			if (handler != null) {
				handler.obtainMessage(123, val, 0).sendToTarget();
			}
		}
	}
	
	
	/**
	 * Rejects empty data, missing storage or low free space with a takefail broadcast; otherwise
	 * saves on a background task and restarts the preview.
	 */
	private final class TakePictureCallback implements PictureCallback {

		public void onPictureTaken(final byte[] jpegData, final Camera camera) {
			
			if (jpegData == null || jpegData.length == 0) {
		       Intent it = new Intent("com.jrdcom.remotecontrol.takefail");
		       sendBroadcast(it);
			   return;
			}
			Log.i(TAG, "onPictureTaken");
							
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				long storageSpace = RemoteCameraUtil.getAvailableStore(Environment.getExternalStorageDirectory().getPath());
				// Free space below 2000, as reported by getAvailableStore for external storage,
				// counts as too little.
				if (storageSpace < 2000) {
		        	Intent it = new Intent("com.jrdcom.remotecontrol.takefail");
			        sendBroadcast(it);
			        return;
				}
			} else {
				Intent it = new Intent("com.jrdcom.remotecontrol.takefail");
		        sendBroadcast(it);
			    return;
			}

		    
	        AsyncTask<byte[], Void, Boolean> saveAsyncTask = new AsyncTask<byte[], Void, Boolean>() {
	        	protected Boolean doInBackground(byte[]... params) {
	        		Log.i("TAG", "doInBackground--->");
	        		try {
						byte[] jpegData = params[0];
						Time t = new Time();
						t.setToNow();
						DecimalFormat df = new DecimalFormat("00");
						// Time.month is zero-based, hence the +1. The 00 pattern pads month, day,
						// minute and second but not hour, so 9:07:03 becomes 90703.
						String yearMonthDay = String.valueOf(t.year) + df.format(t.month + 1) + df.format(t.monthDay);
						String hourMinuteSecond = String.valueOf(t.hour) + df.format(t.minute) + df.format(t.second);
						
						String mNameNoSuffix = "IMG_" + yearMonthDay + "_" + hourMinuteSecond;
						String dirtoryPath = RemoteCameraUtil.getFileDirectory();
						String mPath = dirtoryPath + "/" + mNameNoSuffix + ".jpg";
						
						// Uses the orientation stored when the background task runs; a false
						// result ends as takefail.
						if (!RemoteCameraUtil.RotateAndWritData(jpegData, mOrientation, mPath)) {
							return false;
						}
						
			        	// Falls back to the in-memory length if reading the written file's length
			        	// throws.
			        	int jpegLength =jpegData.length;
			        	
						try {
							File f = new File(mPath);
							jpegLength = (int)f.length();
						} catch (Exception e) {
							Log.e(TAG, "AddImage failed to get file length", e);
						}
						
						Uri uri = RemoteCameraUtil.addImage(getContentResolver(),mNameNoSuffix, jpegLength,mPath);
						// The thumbnail is updated from the URI the media store insert returned.
						mThumbnailManager.UpdateThumbnail(uri);
						
						return true;
					} catch (OutOfMemoryError e) {
						Log.v(TAG, "doInBackground OutOfMemoryError-----------------");
						return false;
					} catch (NullPointerException e) {
						Log.v(TAG, "doInBackground NullPointerException :"+e);
						return false;
					}
	        	}
	        	
	        	protected void onPostExecute(Boolean result) {
	        		super.onPostExecute(result);
	        		// the remote hears how the picture went once the save is done
	        		if (result) {
	        			Log.v(TAG, "send camera ACTION_CAMERA_TAKE_SUCCESS intent");
	        			Intent it = new Intent("com.jrdcom.remotecontrol.takesuccess");
	        			sendBroadcast(it);
	        		} else {
	        			Log.v(TAG, "send camera ACTION_CAMERA_TAKE_FAILE intent");
	        			sendBroadcast(new Intent("com.jrdcom.remotecontrol.takefail"));
	        		}
	        	}
		    };
		    
	        // just pass data to save in background and the payload is done
	        saveAsyncTask.execute(jpegData);
		    			
			// The camera stops preview after a capture, so preview is restarted here while the
			// save continues in the background.
			camera.startPreview();
		}
		
	}

	/**
	 * Shows the focus indicator starting while autofocus moves and succeeding when it stops; it is
	 * attached after startPreview and detached before release.
	 */
	private final class AutoFocusMovingCallback implements
			AutoFocusMoveCallback {
		@Override
			public void onAutoFocusMoving(boolean start, Camera camera) {   
				if (start) {
					mFocusIndicatorRotateLayout.showStart();
				} else {
					mFocusIndicatorRotateLayout.showSuccess(true);
				}
			}
	}
}
