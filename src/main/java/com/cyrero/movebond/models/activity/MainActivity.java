/*
 * Hosts the app's three main tabs (fitness, band, me) as fragments in one container and switches
 * between them from a radio group. onCreate registers a version-mismatch receiver, builds the
 * views, and on a restored instance removes the fragments the system re-created before
 * initFragment adds fresh ones. Tab changes hide the visible tab fragment, remove any other
 * visible content fragment and show the chosen one; back-press handling and onSaveInstanceState
 * read the same currentIndex. The receiver opens an app or firmware update dialog, and
 * mCustomDialog holds the one that is showing.
 */
package com.cyrero.movebond.models.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cyrero.movebond.AndroidOServiceCatch;
import com.cyrero.movebond.R;
import com.cyrero.movebond.cloud.CloudService;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.models.fitness.FitnessFragment;
import com.cyrero.movebond.models.fitness.SleepFragment;
import com.cyrero.movebond.models.fitness.StepsFragment;
import com.cyrero.movebond.models.fragment.MenuFragment;
import com.cyrero.movebond.models.fragment.MoveBandFragment;
import com.cyrero.movebond.models.me.MeFragment;
import com.cyrero.movebond.models.moveband.MovebandSettingActivity;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.AppVersionCheck;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.StatusBarUtils;
import com.cyrero.movebond.util.VersionUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Tags indexed like mFragments and currentIndex (0 fitness, 1 band, 2 me), used both to add
     * the fragments and to find them again after a restore.
     */
    private static final String[] FRAGMENT_TAG = {"TAG_FITNESS_FRAG", "TAG_BOND_FRAG", "TAG_ME_FRAG"};
    /**
     * Message code the handler uses to end the post-restore window in which tab changes are
     * ignored.
     */
    private static final int WHAT_CLEAR_FRAGMENT = 0x64;

    private RadioGroup mRadioGroup;
    private RadioButton mFitnessRadioBtn;
    private RadioButton mMoveBandRadioBtn;
    private RadioButton mMeRadioBtn;

    private FragmentManager mFragmentManager;
    private FitnessFragment mFitnessFragment;
    private MoveBandFragment mMoveBandFragment;
    private MeFragment mMeFragment;

    /**
     * Holds the tab fragments in tab order so currentIndex can index straight into it; filled by
     * initFragment.
     */
    private Fragment[] mFragments = new Fragment[3];
    private int currentIndex = 0;
    /**
     * Public static switch read in onSaveInstanceState; while true, visible step and sleep detail
     * fragments are torn down before state is saved.
     */
    public static boolean S_CLEAR_FRAGMENT = true;
    private CustomDialog mCustomDialog;
    private long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds between two accepted tab switches in onCheckedChanged.
     */
    public static final int MIN_CLICK_DELAY_TIME = 100;
    /**
     * Handles only the version-mismatch action; the boolean extra picks which dialog showAskDialog
     * builds.
     */
    private BroadcastReceiver mReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.ACTION_APP_VERSION_NOT_MATCH.equals(action)) {
                boolean app_min = intent.getBooleanExtra("EVENT_APP_VERSION_NOT_MATCH", false);
                showAskDialog(app_min);
            }
        }
    };
    /**
     * True for about one second after a restore, during which onCheckedChanged drops every tab
     * change.
     */
    private boolean mNeedClearFragment = false;
    /**
     * Created during activity construction, so it runs on the main thread; its only job is
     * clearing mNeedClearFragment when the delayed message arrives.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_CLEAR_FRAGMENT) {
                mNeedClearFragment = false;
            };
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
        setContentView(R.layout.activity_main);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_APP_VERSION_NOT_MATCH);
        // Registered with a broadcast permission, so only senders holding it reach this receiver;
        // onDestroy unregisters it.
        this.registerReceiver(mReceive, filter, ApkConfig.BROADCAST_PERMISSION, null);
        // Change the status bar color
        StatusBarUtils.setWindowStatusBarColor(this, Color.argb(255, 0, 204, 212));
        initView();
        // onSaveInstanceState always stores the flag as true, so every restore takes this branch.
        if (savedInstanceState != null) {
            boolean hasActivityDestroy = savedInstanceState.getBoolean("MainActivityIsDestory",false);
            if (hasActivityDestroy) {
                mNeedClearFragment = true;
                // Blocks tab switching until the delayed message fires 1000 ms later, while the
                // removals below are still pending.
                mHandler.sendEmptyMessageDelayed(WHAT_CLEAR_FRAGMENT,1000);
                currentIndex = savedInstanceState.getInt("currentIndex");
                mFitnessFragment = (FitnessFragment)
                        mFragmentManager.findFragmentByTag(FRAGMENT_TAG[0]);
                mMoveBandFragment = (MoveBandFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG[1]);
                mMeFragment = (MeFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG[2]);

                // Whatever fragment sits in the separate fg_content container is dropped as well,
                // so no menu fragment survives the restore.
                Fragment menuFragment = mFragmentManager.findFragmentById(R.id.fg_content);
                if (menuFragment != null) {
                    LogUtil.i(TAG, "remove menufragment---------------->");
                    mFragmentManager.beginTransaction().remove(menuFragment).commit();
                }
                // The re-created tab fragments are removed so that initFragment can add new
                // instances under the same tags without leaving duplicates in content_fl.
                mFragmentManager.beginTransaction().remove(mFitnessFragment).commit();
                mFragmentManager.beginTransaction().remove(mMoveBandFragment).commit();
                mFragmentManager.beginTransaction().remove(mMeFragment).commit();
                LogUtil.i(TAG, "get fragments: currentIndex = " + currentIndex);
            }
        }

        // Runs on both fresh start and restore; after a restore currentIndex already holds the
        // saved tab, so that tab is the one shown.
        initFragment();
        deleteMovebond2();
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        // Each time the screen comes back to the foreground, old synced data is pruned through the
        // sync service.
        ServiceDataSyncService.deleteTenDayAgo(this);
    }

    private void initView() {

        LogUtil.i(TAG, "initView");
        // The null check makes repeated calls harmless: views, the listener and the fragment
        // manager are set up once.
        if (mFragmentManager == null) {
            LogUtil.i(TAG, "initView  mFragmentManager == null");
            mRadioGroup = (RadioGroup) this.findViewById(R.id.homepage_rg);
            mFitnessRadioBtn = (RadioButton) this.findViewById(R.id.fitness_rb);
            mMoveBandRadioBtn = (RadioButton) this.findViewById(R.id.moveband_rb);
            mMeRadioBtn = (RadioButton) this.findViewById(R.id.me_rb);

            mRadioGroup.setOnCheckedChangeListener(this);

            mFragmentManager = getSupportFragmentManager();
        }

    }

    private void initFragment() {
        LogUtil.i(TAG, "initFragment");
        mFitnessFragment = new FitnessFragment();
        mMoveBandFragment = new MoveBandFragment();
        mMeFragment = new MeFragment();

        mFragments[0] = mFitnessFragment;
        mFragments[1] = mMoveBandFragment;
        mFragments[2] = mMeFragment;

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // All three fragments are added and hidden in a single transaction, so the views stay
        // alive and later tab switches only toggle visibility.
        for (int i = 0; i < mFragments.length; i++) {
            fragmentTransaction.add(R.id.content_fl, mFragments[i], FRAGMENT_TAG[i]);
            fragmentTransaction.hide(mFragments[i]);
        }
        fragmentTransaction.show(mFragments[currentIndex]);
        fragmentTransaction.commit();
        // The cloud service is started once the fragments are in place.
        AndroidOServiceCatch.startService(this, new Intent(this, CloudService.class));

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (mNeedClearFragment) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Taps closer together than MIN_CLICK_DELAY_TIME re-check the button of the tab still
        // shown and return, so the group never shows a tab that was not switched to. The
        // elapsed-realtime clock is used because it is not affected by wall-clock changes.
        if ((now - lastClickTime) < MIN_CLICK_DELAY_TIME) {
            // 将RadioButton的状态设置成刚才的状态
            if(currentIndex == 0){
                mFitnessRadioBtn.setChecked(true);
            }else if(currentIndex == 1){
                mMoveBandRadioBtn.setChecked(true);
            }else if(currentIndex == 2){
                mMeRadioBtn.setChecked(true);
            }
            return;
        }
        // The timestamp only moves forward on accepted switches, so rejected taps do not extend
        // the window.
        lastClickTime = now;
        switch (checkedId) {
            case R.id.fitness_rb:
                currentIndex = 0;
                break;

            case R.id.moveband_rb:
                currentIndex = 1;
                break;
            case R.id.me_rb:
                currentIndex = 2;
                break;
            default:
                currentIndex = 0;
        }

        LogUtil.i(TAG, "currentIndex = " + currentIndex);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // The visible list leaves out MenuFragment, so the menu is neither hidden nor removed by a
        // tab switch.
        List<Fragment> fragmentList = getVisibleFragment();
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment mFragment = fragmentList.get(i);
            String fragment_name = null;
            if (mFragment == null) {
                LogUtil.i(TAG, "Fragment name = " + fragment_name);
                continue;
            }
            // Tab fragments are only hidden so they keep their state; any other visible content
            // fragment, such as a detail screen, is removed for good.
            if (mFragment instanceof FitnessFragment
                    || mFragment instanceof MoveBandFragment
                    || mFragment instanceof MeFragment) {
                fragmentTransaction.hide(fragmentList.get(i));
            }else {
                fragmentTransaction.remove(mFragment);
            }
        }
        // Showing after the hide loop works even when the chosen tab was already visible, because
        // hide and show run in order within the one transaction.
        fragmentTransaction.show(mFragments[currentIndex]);
        fragmentTransaction.commit();
    }

    /**
     * Collects non-null, visible fragments other than MenuFragment from the manager's current
     * list; an empty result leaves callers with nothing to hide or remove.
     */
    private List<Fragment> getVisibleFragment() {
        List<Fragment> fragmentList = mFragmentManager.getFragments();
        List<Fragment> contentFrags = new ArrayList<>();
        for(Fragment fragment: fragmentList) {
            if (fragment != null && fragment.isVisible()) {
                if(!(fragment instanceof MenuFragment)){
                    contentFrags.add(fragment);
                }
            }
        }
        return contentFrags;
    }
    
    private long mClickTime = 0;

    @Override
    public void onBackPressed() {
        // Back on the band or me tab checks the fitness button, which goes through
        // onCheckedChanged and switches tabs instead of leaving.
        switch (currentIndex) {
            case 0:
                // If the fitness tab has a sub-screen open, that reference is cleared and the
                // default back handling closes the sub-screen.
                if (mFitnessFragment.getmCurrentFragment() != null) {
                    mFitnessFragment.setmCurrentFragment(null);
                    super.onBackPressed();
                } else {
                    // Double press to exit: the first press shows a toast and stores the time; a
                    // second press within 2000 ms finishes this and every other activity the app
                    // manager tracks.
                    if ((System.currentTimeMillis() - mClickTime) > 2000) {
                        Toast.makeText(getApplicationContext(), R.string.click_again_exit_MoveBand, Toast.LENGTH_SHORT).show();
                        mClickTime = System.currentTimeMillis();
                    } else {
                        super.onBackPressed();
                        AppManager.getAppManager().finishAllActivity();
                    }
                }
                break;
            case 1:
                mFitnessRadioBtn.setChecked(true);
                break;
            case 2:
                mFitnessRadioBtn.setChecked(true);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.i(TAG, "onSaveInstanceState");
        // Step and sleep detail fragments are cleared before state is saved, so they are not
        // re-created on restore.
        if (S_CLEAR_FRAGMENT) {
            clearOtherFragment();
        }
        outState.putInt("currentIndex", currentIndex);
        // This key marks the saved state as coming from this activity and triggers the cleanup
        // branch in onCreate.
        outState.putBoolean("MainActivityIsDestory", true);
        super.onSaveInstanceState(outState);
    }

    private void clearOtherFragment() {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        List<Fragment> fragmentList = getVisibleFragment();
        for (Fragment fragment : fragmentList) {
            LogUtil.i(TAG, fragment.toString());

            if ((fragment instanceof StepsFragment) || (fragment instanceof SleepFragment)) {
                LogUtil.i(TAG, "fragment_name:" + fragment.getClass().getSimpleName());
                // The back stack is popped at once, before the removal is committed, so the detail
                // entry is gone before the fragment itself is removed.
                mFragmentManager.popBackStackImmediate();
                fragmentTransaction.remove(fragment).commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate; closeDialog then dismisses any
        // update dialog still showing before the window goes away.
        unregisterReceiver(mReceive);
        closeDialog();
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop");
    }

    /**
     * Removes a leftover movebond2 directory at the root of external storage, but only when that
     * storage is mounted.
     */
    private void deleteMovebond2() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(), "movebond2");
            LogUtil.i(TAG, "dir =" + file.getAbsolutePath());
            if (file.exists()) {
                deleteDir(file);
            }
        }
    }

    /**
     * Deletes depth first: children go before their parent, and the first failed delete stops the
     * walk and returns false. For example, a directory holding one file removes the file and then
     * itself, returning true.
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // The null check covers a directory whose listing cannot be read; such a directory is
            // then deleted directly.
            for (int i = 0; children != null && i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    private void showAskDialog(boolean app_min) {
        // Any dialog already showing is closed first, so only one update dialog is on screen at a
        // time.
        closeDialog();
        // An app version below the minimum marks the app for download and offers an in-app
        // upgrade; "not now" only dismisses the dialog.
        if (app_min) {
            VersionUtil.setAppNeedDownload(true);
            mCustomDialog = new CustomDialog.Builder(this)
                    .setMessage(getString(R.string.app_version_is_low))
                    .setPositiveButton(getString(R.string.update), (dialog, which) -> {
                        closeDialog();
                        AppVersionCheck.getInstance(this).upgradeApp();
                    })
                    .setNegativeButton(getString(R.string.not_now), (dialog, which) -> {
                        dialog.dismiss();
                    }).createIsBind();
            mCustomDialog.show();
        } else if (VersionUtil.getNeedDownload() || VersionUtil.getRomNeedUpdate()){
            mCustomDialog = new CustomDialog.Builder(this)
                    .setMessage(getString(R.string.firmware_version_is_low))
                    .setPositiveButton(getString(R.string.update), (dialog, which) -> {
                        startActivity(new Intent(this, MovebandSettingActivity.class));
                        closeDialog();
                    })
                    .setNegativeButton(getString(R.string.not_now), (dialog, which) -> {
                        dialog.dismiss();
                    }).createIsBind();
            mCustomDialog.show();
        } else {
            // Otherwise the firmware download flag is set first, then the same firmware dialog is
            // shown.
            VersionUtil.setNeedDownload(true);
            mCustomDialog = new CustomDialog.Builder(this)
                    .setMessage(getString(R.string.firmware_version_is_low))
                    .setPositiveButton(getString(R.string.update), (dialog, which) -> {
                        startActivity(new Intent(this, MovebandSettingActivity.class));
                        closeDialog();
                    })
                    .setNegativeButton(getString(R.string.not_now), (dialog, which) -> {
                        dialog.dismiss();
                    }).createIsBind();
            mCustomDialog.show();
        }
    }

    private void closeDialog() {
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }
    }

}
