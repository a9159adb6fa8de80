package com.cyrero.movebond.models.me;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.models.fitness.ShareActivity;
import com.cyrero.movebond.util.ImageShowUtil;
import com.cyrero.movebond.util.ItemClickEventForPopup;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.ScreenSnapshotUtil;
import com.cyrero.movebond.util.StatusBarUtils;
import com.cyrero.movebond.view.widget.RoundedImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("InflateParams")
public class MeShareActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = ShareActivity.class.getSimpleName();
	private RelativeLayout mRootView;
	private RelativeLayout mShareView;
	private RoundedImageView mHeadImage;
	private Button mShareBtn;
	private TextView mAvgSteps;
	private TextView mTotalKm;
	private TextView mStreaks;
	private TextView mAllTime;
	private TextView mCurTime;
	private TextView mNameView;
	/**
	 * Posts mRunnable with a delay after a snapshot succeeds; onDestroy removes it again so the
	 * popup is not built for a destroyed activity.
	 */
	private Handler mHandler = new Handler();
	/**
	 * True while the popup shows only the first POPUPWINDOW_MAX_SHOW_ITEMS apps plus a trailing
	 * "more" entry; cleared once the user expands the list.
	 */
	private boolean mShowExpend = false;
	private RelativeLayout mShareViewLayout;
	/**
	 * Parallel lists: index i in item_names and item_images is the same popup entry, and for app
	 * entries it is also index i in mShareApps.
	 */
	private List<String> item_names = new ArrayList<String>();
	private List<Drawable> item_images = new ArrayList<Drawable>();
	private DisplayMetrics metric;//get the pixels of phone
	private AchievementPopupWindow mJrdPopUpWindow;
    /**
     * Replaced by the background query result; addItems and the click handler both index into it
     * by popup position.
     */
    protected List<ResolveInfo> mShareApps = new ArrayList<ResolveInfo>();
    /**
     * Number of app entries put in the popup: the app count capped at POPUPWINDOW_MAX_SHOW_ITEMS
     * until expanded, then the full count.
     */
    private int mShowCount = 0;
    /**
     * Set only when a snapshot succeeds and then used as the file to attach when sharing.
     */
    private  String ScreenSnapshotPath;
    private  String mSteps;
    private  String mTotalKmStr;
    private  String mStreaksStr;
    private  String mNameStr;
    private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_me_share);
	    mSteps = getIntent().getStringExtra("avgSteps");	
	    mTotalKmStr = getIntent().getStringExtra("totalKM");
	    mStreaksStr = getIntent().getStringExtra("streaks");
	    mNameStr = getIntent().getStringExtra("name");
	    findViewById(R.id.iv_back).setOnClickListener(this);

	    StatusBarUtils.setWindowStatusBarColor(this,Color.argb(0, 0, 0, 0));
	    initView();
	}
	
	private void initView(){
	    metric = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metric);
	    mRootView = (RelativeLayout)findViewById(R.id.rl_root);
	    mShareBtn = (Button) findViewById(R.id.share_btn);
	    mShareViewLayout = (RelativeLayout)findViewById(R.id.share_view);
	    mShareViewLayout.setVisibility(View.INVISIBLE);
	    mShareBtn.setOnClickListener(this);
	    mHeadImage = (RoundedImageView)findViewById(R.id.me_user_icon_image);
	    String path = AccountModel.getInstance().getCurrentAccount().getProfile();
	    ImageShowUtil.loadImageByProfile(this, mHeadImage, path, R.drawable.ic_me_profile, R.drawable.ic_me_profile);
	    mAvgSteps = (TextView) findViewById(R.id.tv_avg_steps);
	    mTotalKm = (TextView)findViewById(R.id.tv_total_km);
	    mStreaks = (TextView)findViewById(R.id.tv_streaks);
	    mCurTime = (TextView)findViewById(R.id.tv_curtime);
	    mNameView = (TextView)findViewById(R.id.tv_name);        
		mCurTime.setText(getDisplayCurTime());
        mAvgSteps.setText(mSteps);
        mTotalKm.setText(mTotalKmStr);
        mStreaks.setText(mStreaksStr);
        mNameView.setText(mNameStr);
	    // The package manager query runs off the main thread, so the popup lists are filled only
	    // once onPostExecute has run.
	    new AsyncTask<Void, Void, List<ResolveInfo>>(){
	        @Override
	        protected List<ResolveInfo> doInBackground(Void... params) {
	            return getShareApps(MeShareActivity.this);
	        }

	        @Override
	        protected void onPostExecute(List<ResolveInfo> result) {
	            mShareApps = result;
	            mShowCount = mShareApps.size();
	            // Example: 8 matching apps give mShowCount 5 and mShowExpend true, so the popup
	            // gets 6 entries; 3 apps give 3 entries and no "more" entry.
	            if(mShowCount > POPUPWINDOW_MAX_SHOW_ITEMS){
	                mShowCount = POPUPWINDOW_MAX_SHOW_ITEMS;
	                mShowExpend = true;
	            }	          
	            addItems();
	        }      
	    }.execute();
	    
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	        case R.id.iv_back:
	            onBackPressed();
	            break;
	        case R.id.share_btn:
	            shareScreenSnapshot(mRootView);	           
	            break;
	        default:
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Returning from the target app lands here, so the share button comes back and the card
	    // layout is hidden again.
	    mShareViewLayout.setVisibility(View.INVISIBLE);
	    mShareBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
	    // Drops a pending popup runnable and closes the dialog before the window goes away.
	    mHandler.removeCallbacks(mRunnable);
	    if (mProgressDialog != null && mProgressDialog.isShowing()) {
	        mProgressDialog.dismiss();
	    }
	    mProgressDialog = null;
	    super.onDestroy();
	}

	@SuppressLint("NewApi")
    private void shareScreenSnapshot(final RelativeLayout relativeLayout){
	    // The dialog cannot be cancelled by the user, so it stays up until onPostExecute dismisses
	    // it; that dismissal is what triggers the listener below.
	    mProgressDialog = new ProgressDialog(this);
	    mProgressDialog.setCancelable(false);
	    mProgressDialog.setMessage(getResources().getString(R.string.str_snapshot_waitting));
	    mProgressDialog.show();
	    final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
	        @Override
	        protected String doInBackground(Void... params) {
	            return ScreenSnapshotUtil.getInstance(MeShareActivity.this).createBitmapAchievementShare(relativeLayout,
	                    R.drawable.fitness, R.color.white);
	        }

	        @Override
	        protected void onPostExecute(String result) {
	            if(result != null){
	                ScreenSnapshotPath = result;
	                // The popup opens 500 ms after the snapshot finishes, through mRunnable.
	                mHandler.postDelayed(mRunnable, 500);
	            }else{
	                Toast.makeText(MeShareActivity.this, R.string.str_share_failed, Toast.LENGTH_SHORT).show();
	                // On failure the dismiss listener is removed so the dismissal below leaves the
	                // share button visible and the card layout hidden.
	                if (mProgressDialog != null) {
	                    mProgressDialog.setOnDismissListener(null);
	                }
	            }

	            // On the success path this dismissal fires the listener, which reveals the card
	            // layout and hides the button until mRunnable runs.
	            if (mProgressDialog != null && mProgressDialog.isShowing()) {
	                mProgressDialog.dismiss();
	                mProgressDialog = null;
	            }
	            super.onPostExecute(result);
	        }
	    }.execute();

	    // Attached after execute() and still in time, because onPostExecute is delivered later on
	    // the main thread, after this method has returned.
	    mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

            @Override
            public void onDismiss(DialogInterface dialog) {
                mShareViewLayout.setVisibility(View.VISIBLE);
                mShareBtn.setVisibility(View.INVISIBLE);
                if(task != null){
                    task.cancel(true);
                }
            }
	        
	    });
	}

	/**
	 * Hides the card layout again and builds a new popup from the current lists; only the
	 * collapsed case with a "more" entry calls PopupWindow_Set_Arrange(true).
	 */
	private Runnable mRunnable = new Runnable() {			
		@Override
		public void run() {
		    mShareViewLayout.setVisibility(View.INVISIBLE);
		    if(mShowExpend){
		        LogUtil.d(TAG, "[if] item_names = "+item_names.size()+" item_images = "+item_images.size());
		        mJrdPopUpWindow= new AchievementPopupWindow(MeShareActivity.this, item_names, item_images, 
		                new ItemClickEvent(), mShowCount,metric);
		        mJrdPopUpWindow.PopupWindow_Set_Arrange(true);
		    }else{
		        LogUtil.d(TAG, "[else] item_names = "+item_names.size()+" item_images = "+item_images.size());
		        mJrdPopUpWindow = new AchievementPopupWindow(MeShareActivity.this, item_names, item_images, 
		                new ItemClickEvent(), mShowCount,metric);
		    }
		    // Anchored to the main layout at the bottom, centred horizontally, with no offset.
		    mJrdPopUpWindow.showAtLocation((View) findViewById(R.id.ll_main),
		            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	};	
	
	public class ItemClickEvent extends ItemClickEventForPopup{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// With 5 apps in positions 0 to 4, position 5 is the "more" entry; tapping it clears
			// both lists, refills them with every app and re-shows the same popup.
			if (mShowExpend && (position == POPUPWINDOW_MAX_SHOW_ITEMS)) {
	            mShareViewLayout.setVisibility(View.INVISIBLE);
				mShowCount = mShareApps.size();
				mShowExpend = false;
                item_images.clear();
                item_names.clear();
                addItems();
				mJrdPopUpWindow.PopupWindow_Rearrange(item_names,
						item_images);
				mJrdPopUpWindow.showAtLocation((View) findViewById(R.id.ll_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				mJrdPopUpWindow.update();
			}else{
			    // Any other position maps directly to mShareApps, because addItems adds apps in
			    // mShareApps order and after expansion there is no extra entry.
			    shareToClickApp(mShareApps.get(position).activityInfo.packageName,
                    ScreenSnapshotPath, mShareApps.get(position).activityInfo.name);
			}	
		}
	}

	/**
	 * Appends rather than replaces, so a rebuild must clear both lists first, as the click handler
	 * does; it relies on mShareApps and mShowCount already being set.
	 */
	private void addItems() {
	       PackageManager pm = getPackageManager();
			for (int i = 0; i < mShowCount; i++) {
				item_images.add(mShareApps.get(i).loadIcon(pm));
				item_names.add(mShareApps.get(i).loadLabel(pm).toString());
			}
			if (mShowExpend) {
				item_images.add(getResources().getDrawable(
						R.drawable.social_icons_more));
				item_names.add(getResources().getString(R.string.string_add_more));
			}
	}
	
	public List<ResolveInfo> getShareApps(Context context) {
	    List<ResolveInfo> mApps;
	    Intent intent = new Intent(android.content.Intent.ACTION_SEND, null);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.setType("image/*");
	    PackageManager pManager = context.getPackageManager();
	    mApps = pManager.queryIntentActivities(intent, 0);
	    return mApps;
	}
	
	private void shareToClickApp(String packName, String path, String activityName) {
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    File file = new File(path);
	    // The one package named here gets no EXTRA_STREAM, but it still receives the typed,
	    // explicitly targeted intent.
	    if (!"com.google.android.keep".equals(packName)) {
	        if (Build.VERSION.SDK_INT >= 24) {
	            // On API 24 and later a content URI from FileProvider is attached, using the app
	            // package plus ".fileprovider" as the authority; older versions get a plain file
	            // URI.
	            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
	            intent.putExtra(Intent.EXTRA_STREAM, uri);
	        } else {
	            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
	        }
	    }
	    intent.setType("image/*");
	    intent.setPackage(packName);
	    LogUtil.i(TAG, "packageName =" + packName + ",targetActivity = " + activityName);
	    intent.setClassName(packName, activityName);
	    // Each launched share first sends this broadcast with the badge name extra, before the
	    // target activity starts.
	    Intent badgeIntent = new Intent("achievement_badg_command");
	    badgeIntent.putExtra(Statics.BADGE_NAME, "action_Social_idol");
	    sendBroadcast(badgeIntent);
	    startActivity(intent);	   
	}
	
	@Override
    public void onBackPressed() {
        // Back first closes an open popup and restores the button; only with no popup showing does
        // it leave the activity.
        if(mJrdPopUpWindow != null && mJrdPopUpWindow.isShowing()){
            mJrdPopUpWindow.dismiss();
            mShareViewLayout.setVisibility(View.INVISIBLE);
            mShareBtn.setVisibility(View.VISIBLE);
        }else{
            super.onBackPressed();        
        }
    }

	/**
	 * Number of apps shown before the "more" entry; the click handler also uses it as that entry's
	 * position.
	 */
	private static final int POPUPWINDOW_MAX_SHOW_ITEMS = 5;
	public String getDisplayCurTime(){
		// Formats today as a four-digit year, two-digit month and two-digit day joined by hyphens,
		// for the card's date line.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(new Date());
	}
}
