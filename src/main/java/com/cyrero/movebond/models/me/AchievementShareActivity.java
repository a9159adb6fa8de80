/*
 * Shows an achievement badge card and lets the user share a snapshot of it through apps that
 * accept image sends. onCreate reads the badge index, step record and streak from the launching
 * intent, fills the card and queries the installed share targets. The first window-focus change
 * then renders the card to an image file on a background task behind a modal progress dialog. When
 * a path comes back, a runnable posted 500 ms later opens a popup grid built from the parallel
 * name and icon lists that addItems fills. Tapping a target sends the image to that app; tapping
 * the trailing extra entry rebuilds the grid with every target.
 */
package com.cyrero.movebond.models.me;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.models.me.AchievementInfos.ACHIEVE_TYPE;
import com.cyrero.movebond.util.ItemClickEventForPopup;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.ScreenSnapshotUtil;
import com.cyrero.movebond.util.StatusBarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AchievementShareActivity extends BaseActivity{
    
    private static final String TAG = "AchievementShareActivity";
    private static final String EXTRA_POSITION = "badges_position";
    private static final String EXTRA_STRING_CONTROL = "badges_string_control";
    private static final String EXTRA_GET_TIME = "badges_get_time";
    private AchievementPopupWindow mJrdPopUpWindow;
    /**
     * Number of share targets shown in the popup; initView caps it at POPUPWINDOW_MAX_SHOW_ITEMS,
     * and the expand tap resets it to the full target count.
     */
    private int mShowCount;
    private static int i = 0;
    private RelativeLayout mRelativeLayout;
    private TextView mMedalName;
    private TextView mMedalDetail;
    private ImageView mImageView;
    /**
     * Index into ACHIEVE_TYPE.values() taken from the intent; every lookup in initView depends on
     * it being in range.
     */
    private int position;
    private TextView mGotTime;
    private long time;
    /**
     * Path of the rendered snapshot, stored by the background task before the popup is scheduled,
     * so any popup tap has a file to send.
     */
    private String ScreenSnapshotPath;
    /**
     * Makes onWindowFocusChanged take the snapshot only once, on the first focus change, when the
     * layout has already been laid out.
     */
    private Boolean isComing = false;
    private DisplayMetrics metric;
    /**
     * True while the popup shows the capped list plus an extra entry; item clicks use it to tell
     * that entry apart from a share target.
     */
    private boolean mShowExpend = false;
    private static final int POPUPWINDOW_MAX_SHOW_ITEMS = 30;
    /**
     * Chooses the earned card (true) or the not-yet-earned card (false), from the
     * badges_string_control extra.
     */
    private boolean showWhat = false;
    /**
     * item_names and item_images are parallel: index n in both describes popup entry n, which is
     * mShareApps index n for every entry except the trailing extra one.
     */
    private List<String> item_names = new ArrayList<String>();
    private List<Drawable> item_images = new ArrayList<Drawable>();
    protected List<ResolveInfo> mShareApps = new ArrayList<ResolveInfo>();
    private Handler mHandler = new Handler();
    private int maxStep = -1;
    private int longestStreak = 0;
    /**
     * Builds and shows the share popup; it is posted with a delay from the snapshot task and
     * removed in onDestroy, so it cannot run after the activity is gone.
     */
    private Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (true == mShowExpend) {
                        LogUtil
                                .d(TAG, "[if] item_names = " + item_names.size()
                                        + " item_images = "
                                        + item_images.size());
                        mJrdPopUpWindow = new AchievementPopupWindow(
                                AchievementShareActivity.this, item_names,
                                item_images, new ItemClickEvent(), mShowCount, metric);
                        // Only the capped list, which ends with the extra entry, sets this
                        // arrangement flag on the popup.
                        mJrdPopUpWindow.PopupWindow_Set_Arrange(true);
                    } else {
                        LogUtil
                                .d(TAG, "[else] item_names = " + item_names.size()
                                        + " item_images = "
                                        + item_images.size());
                        mJrdPopUpWindow = new AchievementPopupWindow(
                                AchievementShareActivity.this, item_names,
                                item_images, new ItemClickEvent(), mShowCount,
                                metric);
                    }
                    LogUtil.d(TAG, " mJrdPopUpWindow.showAtLocation ");
                    mJrdPopUpWindow.showAtLocation(
                            (View) findViewById(R.id.main_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            };

    private ProgressDialog mProgressDialog = null;

    /**
     * Routes popup taps: the entry at index POPUPWINDOW_MAX_SHOW_ITEMS is the extra entry only
     * while mShowExpend is set; any other index is a share target. With 45 targets, indexes 0..29
     * share and index 30 expands the list to all 45.
     */
    public class ItemClickEvent extends ItemClickEventForPopup {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
                long id) {
            if (true == mShowExpend && itemPosition == POPUPWINDOW_MAX_SHOW_ITEMS ) {
                // Both lists are cleared before addItems refills them, because addItems only
                // appends; mShowExpend is cleared first so no extra entry is added again.
                mShowCount = mShareApps.size();
                mShowExpend = false;
                item_images.clear();
                item_names.clear();
                addItems();
                mJrdPopUpWindow.PopupWindow_Rearrange(item_names, item_images);
                mJrdPopUpWindow.showAtLocation(
                        (View) findViewById(R.id.main_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mJrdPopUpWindow.update();
            } else {
                // Below the cap, or once expanded, the popup index equals the mShareApps index, so
                // the package and activity name come from the same ResolveInfo.
                shareToClickApp(mShareApps.get(itemPosition).activityInfo.packageName,
                        ScreenSnapshotPath, mShareApps.get(itemPosition).activityInfo.name);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements_share);

        StatusBarUtils.setWindowStatusBarColor(this,
                Color.argb(0xFF, 0x00, 0xCC, 0xD4));

        mRelativeLayout = (RelativeLayout) findViewById(R.id.background);
        // Missing extras default to 0, which selects the first ACHIEVE_TYPE value and a zero
        // record or streak.
        position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        maxStep = getIntent().getIntExtra("badges_max_step", 0);
        time = getIntent().getLongExtra(EXTRA_GET_TIME, 0);
        longestStreak = getIntent().getIntExtra("extra_longest_streak", 0);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.background);
        showWhat = getIntent().getBooleanExtra(EXTRA_STRING_CONTROL, false);
        
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending popup runnable and dismisses the dialog so neither touches the window
        // after destruction; the dismiss also cancels a running snapshot task through its
        // listener.
        mHandler.removeCallbacks(mRunnable);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Later focus changes, such as coming back from a share target, do not retake the
        // snapshot.
        if (!isComing) {
            isComing = true;
            shareScreenSnapshot(mRelativeLayout);
        }
    }

    private void initView() {
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        mMedalName = (TextView) findViewById(R.id.medal_name);
        mMedalName.setText(ACHIEVE_TYPE.values()[position].getMedalNameID());

        mImageView = (ImageView) findViewById(R.id.medal_imageView);
        mMedalDetail = (TextView) findViewById(R.id.medal_detail);
        mGotTime = (TextView) findViewById(R.id.medal_gotTime);

        if (showWhat) {
            mImageView.setImageResource(ACHIEVE_TYPE.values()[position]
                    .getBig_Done_ImageID());
            mMedalDetail
                    .setText(ACHIEVE_TYPE.values()[position].getMedal_Share_after_DetailID());
            // On the earned card the newcomer badge hides the earned-time field.
            if (position == AchievementBleEntity.NEW_COMER_BADGE_ID) {
                // welcome, don't update gain time
                mGotTime.setVisibility(View.INVISIBLE);
            }
            // Record and streak badges treat their detail string as a format pattern and
            // substitute maxStep or longestStreak into it; every other badge shows the string
            // unchanged, replacing the text set just above.
            if (position == AchievementBleEntity.NEW_RECORD_BADGE_ID) {
                // this is calclate top step
                String str = String.format(getResources().getString(ACHIEVE_TYPE.values()[position]
                .getMedal_Share_after_DetailID()), maxStep);
                mMedalDetail.setText(str);
            } else if (position == AchievementBleEntity.LONGEST_STREAK_BADGE_ID) {
                // this is calclat longest streak
                String str = String.format(getResources().getString(ACHIEVE_TYPE.values()[position]
                .getMedal_Share_after_DetailID()), longestStreak);
                mMedalDetail.setText(str);
            } else {
                mMedalDetail.setText(getResources().getString(ACHIEVE_TYPE.values()[position]
                .getMedal_Share_after_DetailID()));
            }
            mRelativeLayout.setBackground(getResources().getDrawable(R.drawable.achievement_share_get));
        } else {
            mImageView.setImageResource(ACHIEVE_TYPE.values()[position]
                    .getBig_Grey_ImageID());
            mMedalDetail
                    .setText(ACHIEVE_TYPE.values()[position].NogetMedal_Share_after_DetailID());
            // On the not-earned card both the newcomer and seven-workout badges hide the time
            // field.
            if ( position == AchievementBleEntity.NEW_COMER_BADGE_ID || position == AchievementBleEntity.SEVEN_WORKOUT_BADGE_ID ) {
                // welcome & Worked out, don't update gain time
                mGotTime.setVisibility(View.INVISIBLE);
            }
            mRelativeLayout.setBackground(getResources().getDrawable(R.drawable.achievement_share_noget));
        }

        mShareApps = getShareApps(this);

        mShowCount = mShareApps.size();
        // With 45 targets, mShowCount becomes 30 and mShowExpend true, so addItems produces 31
        // entries: 30 apps plus the extra entry.
        if (mShowCount > POPUPWINDOW_MAX_SHOW_ITEMS) {
            mShowCount = POPUPWINDOW_MAX_SHOW_ITEMS;
            mShowExpend = true;
        }
        addItems();
    }

    /**
     * A non-cancelable progress dialog blocks input while the card is rendered off the main
     * thread; onPostExecute dismisses it after storing the path or showing a failure toast.
     */
    private void shareScreenSnapshot(final RelativeLayout relativeLayout) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getResources().getString(
                R.string.str_snapshot_waitting));
        mProgressDialog.show();

        final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // A null return is treated as failure in onPostExecute, which then shows a toast
                // and never schedules the popup.
                String ret = ScreenSnapshotUtil.getInstance(
                        AchievementShareActivity.this).createBitmapAchievementShare(
                                relativeLayout, R.drawable.fitness,
                        R.color.white);
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    ScreenSnapshotPath = result;
                    mHandler.postDelayed(mRunnable, 500);
                } else {
                    Toast.makeText(AchievementShareActivity.this,
                            R.string.str_share_failed, Toast.LENGTH_SHORT)
                            .show();
                }
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                super.onPostExecute(result);
            }
        }.execute();

        // The listener is attached after execute; dismissing the dialog, including from onDestroy,
        // cancels the task, which skips onPostExecute if the task is still running.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (task != null) {
                    task.cancel(true);
                }
            }
        });
    }

    /**
     * Returns every activity that accepts ACTION_SEND with an image MIME type in the default
     * category, in package manager order; an empty result leaves the popup with no entries.
     */
    public List<ResolveInfo> getShareApps(Context mContext) {
        List<ResolveInfo> mApps;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        PackageManager pManager = mContext.getPackageManager();
        mApps = pManager.queryIntentActivities(intent, 0);
        return mApps;
    }

    /**
     * Sends the snapshot file to one specific activity. On API 24 and above the file is wrapped in
     * a FileProvider URI whose authority is this package name plus ".fileprovider", which must
     * match a provider declared for the app; older versions use a plain file URI. The achievement
     * broadcast for the social badge is sent before the target starts, so every share reports it.
     */
    private void shareToClickApp(String pkgName, String filePathName,
            String clsName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;

        File mFile = new File(filePathName);

        // Google Keep is started without an attached image stream
        if (!"com.google.android.keep".equals(pkgName)) {
            if (Build.VERSION.SDK_INT >= 24) {  
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mFile);
            } else {
                uri = Uri.fromFile(mFile);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        intent.setType("image/*");
        intent.setPackage(pkgName);
        // Naming the exact activity from the query starts it directly, without a chooser.
        intent.setClassName(pkgName, clsName);
        Intent intent_broadcast = new Intent("achievement_badg_command");
        intent_broadcast.putExtra(Statics.BADGE_NAME, "action_Social_idol");
        sendBroadcast(intent_broadcast);
        startActivity(intent);
    }

    /**
     * Appends the icons and labels of the first mShowCount targets and, in capped mode, the extra
     * entry; callers must clear both lists first to rebuild them.
     */
    private void addItems() {
        LogUtil.d(TAG, "[addItems] mShowCount = " + mShowCount);
        PackageManager pm = getPackageManager();
        ResolveInfo resolveInfo;
        for (int i = 0; i < mShowCount; i++) {
            resolveInfo = mShareApps.get(i);
            item_images.add(resolveInfo.loadIcon(pm));
            item_names.add(resolveInfo.loadLabel(pm).toString());
        }
        if (true == mShowExpend) {
            item_images.add(getResources().getDrawable(R.drawable.social_icons_more));
            item_names.add(getResources().getString(R.string.string_add_more));
        }
    }
}
