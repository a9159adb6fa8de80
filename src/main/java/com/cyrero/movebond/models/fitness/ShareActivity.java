/*
 * Shows a summary card with the steps, distance and calorie strings from the starting Intent,
 * today's date, and a day count taken from the stored sport summary rows, and lets the user share
 * an image of that card. When the screen is created, it looks up the apps that accept an
 * ACTION_SEND image in the background and builds parallel name and icon lists for a popup, capped
 * at five apps plus a "more" entry. Tapping share shows a blocking progress dialog while a
 * background task renders the root layout and returns an image path. On success the popup opens
 * after half a second, and picking an entry sends the image to that app. Resume, back and dialog
 * dismissal each switch the share view, the share button and the popup together.
 */
package com.cyrero.movebond.models.fitness;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.models.me.AchievementPopupWindow;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.ItemClickEventForPopup;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.ScreenSnapshotUtil;
import com.cyrero.movebond.util.StatusBarUtils;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ShareActivity.class.getSimpleName();
    /**
     * Posts mRunnable after a delay; onDestroy removes it so no popup is built for a destroyed
     * activity.
     */
    private Handler mHandler = new Handler();
    private RelativeLayout mRootView;
    private Button mShareBtn;
    private RelativeLayout mShareView;
    private RelativeLayout mShareViewLayout;
    /**
     * Stays null until the first successful snapshot; onBackPressed and ItemClickEvent both read
     * it.
     */
    private AchievementPopupWindow mJrdPopUpWindow;

    /**
     * True when more share apps exist than POPUPWINDOW_MAX_SHOW_ITEMS; the popup then lists the
     * first five apps and a "more" entry at index 5.
     */
    private boolean mShowExpend = false;
    /**
     * item_names and item_images are parallel: index i in both describes the same popup entry, and
     * both are filled only by addItems.
     */
    private List<String> item_names = new ArrayList<>();
    private List<Drawable> item_images = new ArrayList<>();
    /**
     * Replaced by the query result in onPostExecute; popup positions below the "more" entry index
     * straight into it.
     */
    protected List<ResolveInfo> mShareApps = new ArrayList<>();
    /**
     * Number of apps shown in the popup; for example 8 apps give 5 with mShowExpend set, and 3
     * apps give 3 with it unset.
     */
    private int mShowCount = 0;
    private DisplayMetrics metric;
    private static final int POPUPWINDOW_MAX_SHOW_ITEMS = 5; // POPUPWINDOW_MAX_SHOW_ITEMS defined as the maxinum show number
    /**
     * Image path from the last successful snapshot, later handed to shareToClickApp.
     */
    private String ScreenSnapshotPath;

    private TextView mTVSteps;
    private TextView mTVDistance;
    private TextView mTVCalorie;
    private TextView mCurTime;
    private TextView mAllTime;

    private String mSteps;
    private String mDistance;
    private String mCalorie;

    private static final int MSGNOTIFICATIONDAYS = 1;
    /**
     * Lets the worker thread in getSportCount update mAllTime on the main thread; the text uses
     * whatever count holds when the message is handled.
     */
    private Handler mHandler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSGNOTIFICATIONDAYS) {
                mAllTime.setText(getString(R.string.str_day) + getResources().getString(R.string.space) + count);
            }
        }
    };
    /**
     * Written by the getSportCount worker thread and read by mHandler1.
     */
    int count = 0;

    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        mSteps = getIntent().getStringExtra("steps");
        mDistance = getIntent().getStringExtra("distance");
        mCalorie = getIntent().getStringExtra("calorie");

        findViewById(R.id.iv_back).setOnClickListener(this);

        StatusBarUtils.setWindowStatusBarColor(this, Color.argb(0, 0, 0, 0));

        initView();
    }

    private void initView() {
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        mRootView = (RelativeLayout) findViewById(R.id.rl_root);
        mShareBtn = (Button) findViewById(R.id.share_btn);
        mShareViewLayout = (RelativeLayout) findViewById(R.id.share_view);
        mShareViewLayout.setVisibility(View.INVISIBLE);
        mShareBtn.setOnClickListener(this);

        mTVSteps = (TextView) findViewById(R.id.tv_steps);
        mTVDistance = (TextView) findViewById(R.id.tv_distance_value);
        mTVCalorie = (TextView) findViewById(R.id.tv_calorie_value);
        mAllTime = (TextView) findViewById(R.id.tv_alltime);
        mCurTime = (TextView) findViewById(R.id.tv_curtime);
        mCurTime.setText(getDisplayCurTime());

        // Placeholder day count shown until the background count query posts its result.
        mAllTime.setText(getString(R.string.str_day) + getString(R.string.space) + "0");

        mTVSteps.setText(mSteps);
        mTVCalorie.setText(mCalorie);
        mTVDistance.setText(mDistance);

        // The return value is not used here; the real count arrives through mHandler1.
        getSportCount(this);

        // Querying the package manager runs off the main thread; the lists the popup reads are filled
        // on the main thread once the query is done.
        new AsyncTask<Void, Void, List<ResolveInfo>>() {
            @Override
            protected List<ResolveInfo> doInBackground(Void... params) {
                return getShareApps(ShareActivity.this);
            }

            @Override
            protected void onPostExecute(List<ResolveInfo> result) {
                mShareApps = result;
                // The cap keeps the first five results in query order, and addItems relies on that
                // order matching mShareApps.
                mShowCount = mShareApps.size();

                if (mShowCount > POPUPWINDOW_MAX_SHOW_ITEMS) {
                    mShowCount = POPUPWINDOW_MAX_SHOW_ITEMS;
                    mShowExpend = true;
                }
                // Runs only after mShareApps and mShowCount are set, because addItems reads both.
                addItems();
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        // Drops a popup that is still pending from a snapshot that finished just before the
        // activity closed.
        mHandler.removeCallbacks(mRunnable);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returns to the starting layout each time the screen comes back, for example after
        // returning from the chosen share app.
        mShareViewLayout.setVisibility(View.INVISIBLE);
        mShareBtn.setVisibility(View.VISIBLE);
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
        }
    }

    /**
     * Starts a worker thread that counts sports summary rows for the current user and band MAC,
     * then posts MSGNOTIFICATIONDAYS. The returned count is the field's value before the worker
     * finishes.
     */
    private int getSportCount(final Context conext) {
        Thread t = new Thread(() -> {
            String user_id = CloudURL.USER_ID();
            String device_id = SyncSettingsDataPreference.getInstance(conext).getDeviceBandMac();
            // If either id is null, no query runs and the label keeps its "0".
            if (user_id != null && device_id != null) {
                Cursor cursor = conext.getContentResolver()
                        .query(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, null, "user_id=? and device_id=?",
                                new String[]{user_id, device_id}, null);

                count = cursor.getCount();
                cursor.close();
                LogUtil.d(TAG, "getSportCount= " + count);
                mHandler1.sendEmptyMessage(MSGNOTIFICATIONDAYS);
            }
        });

        t.start();
        return count;
    }

    /**
     * Hides the share view and builds the popup from the current name and icon lists, using the
     * expandable arrangement when mShowExpend is set. It then shows the popup at the bottom centre
     * of ll_main.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mShareViewLayout.setVisibility(View.INVISIBLE);
            if (mShowExpend) {
                LogUtil.d(TAG, "[if] item_names = " + item_names.size() + " item_images = " + item_images.size());
                mJrdPopUpWindow = new AchievementPopupWindow(ShareActivity.this, item_names, item_images,
                        new ItemClickEvent(), mShowCount, metric);
                mJrdPopUpWindow.PopupWindow_Set_Arrange(true);
            } else {
                LogUtil.d(TAG, "[else] item_names = " + item_names.size() + " item_images = " + item_images.size());
                mJrdPopUpWindow = new AchievementPopupWindow(ShareActivity.this, item_names, item_images,
                        new ItemClickEvent(), mShowCount, metric);
            }

            mJrdPopUpWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    };

    private void shareScreenSnapshot(final RelativeLayout layout) {
        // Not cancelable, so the user waits for the snapshot. Dismissing it after a snapshot, which
        // onPostExecute does, reveals the share view, hides the button and cancels the task.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getResources().getString(R.string.str_snapshot_waitting));
        mProgressDialog.show();

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs in the background and returns an image path, or null on failure; the
                // fitness drawable and white colour are passed to the snapshot utility.
                return ScreenSnapshotUtil.getInstance(ShareActivity.this).createBitmapAchievementShare(layout,
                        R.drawable.fitness, R.color.white);
            }

            @Override
            protected void onPostExecute(String str) {

                if (str != null) {
                    ScreenSnapshotPath = str;
                    // Waits 500 ms before building the popup.
                    mHandler.postDelayed(mRunnable, 500);
                } else {
                    Toast.makeText(ShareActivity.this, R.string.str_share_failed, Toast.LENGTH_SHORT).show();
                    if (mProgressDialog != null) {
                        // Removing the listener keeps the share view hidden and the share button
                        // visible when the dialog closes after a failure.
                        mProgressDialog.setOnDismissListener(null);
                    }
                }

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    // On success this dismissal fires the listener set below: the share view
                    // appears, the button hides, and the finished task is cancelled.
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                super.onPostExecute(str);
            }
        }.execute();
        // Setting the listener after execute still works, because onPostExecute is posted to this
        // same main thread and can only run after this method returns.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mShareViewLayout.setVisibility(View.VISIBLE);
                mShareBtn.setVisibility(View.INVISIBLE);
                if (task != null) {
                    task.cancel(true);

                }
            }
        });
    }

    /**
     * Appends the icon and label of the first mShowCount apps, then the "more" entry if
     * mShowExpend is set. With 8 apps the lists hold 6 entries, with "more" at index 5. A caller
     * that rebuilds must clear both lists first, as ItemClickEvent does.
     */
    private void addItems() {
        PackageManager packageManager = this.getPackageManager();
        for (int i = 0; i < mShowCount; i++) {
            item_images.add(mShareApps.get(i).loadIcon(packageManager));
            item_names.add(mShareApps.get(i).loadLabel(packageManager).toString());
        }
        if (mShowExpend) {
            item_images.add(getResources().getDrawable(R.drawable.social_icons_more));
            item_names.add(getResources().getString(R.string.string_add_more));
        }
    }

    /**
     * Asks the package manager for activities that handle ACTION_SEND with the default category
     * and any image type.
     */
    public List<ResolveInfo> getShareApps(Context context) {
        List<ResolveInfo> mApps;
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        PackageManager pManager = context.getPackageManager();
        mApps = pManager.queryIntentActivities(intent, 0);
        return mApps;
    }

    /**
     * Builds an explicit ACTION_SEND intent aimed at the chosen package and activity. The image is
     * attached as a stream for every package except the one named in the check. The method also
     * broadcasts an achievement badge command before starting the target.
     */
    private void shareToClickApp(String packageName, String imgPath, String activityName) {
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        File file = new File(imgPath);
        if (!"com.google.android.keep".equals(packageName)) {
            // From API 24, file URIs passed to other apps throw FileUriExposedException, so a
            // FileProvider content URI with authority packageName + ".fileprovider" is used
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                mIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                mIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        }
        mIntent.setType("image/*");
        mIntent.setPackage(packageName);
        LogUtil.i(TAG, "packageName =" + packageName + ",targetActivity = " + activityName);
        mIntent.setClassName(packageName, activityName);
        Intent intent = new Intent("achievement_badg_command");
        intent.putExtra(Statics.BADGE_NAME, "action_Social_idol");
        sendBroadcast(intent);
        startActivity(mIntent);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open popup and restores the share button; the next
        // one leaves the screen.
        if (mJrdPopUpWindow != null && mJrdPopUpWindow.isShowing()) {
            mJrdPopUpWindow.dismiss();
            mShareViewLayout.setVisibility(View.INVISIBLE);
            mShareBtn.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Formats today's date as, for example, 2020-03-07, using the default locale and time zone.
     */
    public String getDisplayCurTime() {
        Date curDate = new Date();
        SimpleDateFormat dateformat2 = new SimpleDateFormat("yyyy-MM-dd");
        String curTime = dateformat2.format(curDate);
        return curTime;
    }

    /**
     * Maps a popup position back to an app. Below the "more" index, the position equals the app's
     * index in mShareApps, because addItems adds apps in the same order.
     */
    public class ItemClickEvent extends ItemClickEventForPopup {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mShareViewLayout.setVisibility(View.INVISIBLE);
            // Tapping "more" (index 5 while expanded) switches to the full list: all apps are
            // shown, the flag is cleared, both lists are rebuilt, and the popup is rearranged and
            // shown again.
            if (mShowExpend && position == POPUPWINDOW_MAX_SHOW_ITEMS) {
                mShowCount = mShareApps.size();
                mShowExpend = false;

                item_images.clear();
                item_names.clear();
                addItems();

                mJrdPopUpWindow.PopupWindow_Rearrange(item_names, item_images);

                mJrdPopUpWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mJrdPopUpWindow.update();
            } else {
                shareToClickApp(
                        mShareApps.get(position).activityInfo.packageName,
                        ScreenSnapshotPath,
                        mShareApps.get(position).activityInfo.name);
            }
        }
    }

}
