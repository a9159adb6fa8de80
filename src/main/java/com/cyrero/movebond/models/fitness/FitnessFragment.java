/*
 * Runs the home fitness screen: it shows today's step, calorie and distance totals from the
 * sports-summary provider, today's sleep chart from sleep-detail rows clipped to the edited sleep
 * window, the band's battery level and the BLE connection state. One receiver,
 * mStateChangeReceiver, handles connection status, Bluetooth on/off, settings-profile sync, minute
 * ticks, sleep sync/calc completion and real-time sport data. Loader 8 (steps) and loader 9
 * (sleep) are restarted when the fragment is shown, after a date change, or when the drawer closes
 * with a changed device, and both are destroyed when it is hidden. Sleep results are computed on a
 * worker thread into shared fields (sleepBeanList, totalSleep, deepTime, beedTime, wakeTime), and
 * mHandler then shows them on the main thread.
 */
package com.cyrero.movebond.models.fitness;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.AndroidOServiceCatch;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.bleTask.notification.NotificationsListener;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.models.fitness.db.SleepBean;
import com.cyrero.movebond.models.fitness.util.BaseLoader;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.models.fitness.widget.CustomProgressBar;
import com.cyrero.movebond.models.fitness.widget.SleepView;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.models.fragment.MenuFragment;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FitnessFragment extends BaseFragments implements View.OnClickListener {
    public static final int ALLBATTERYUSEDAYS = 28;
    public static final String TAG = FitnessFragment.class.getSimpleName();

    /**
     * Action string the receiver is registered for in initView, under the app's broadcast
     * permission.
     */
    public static final String GETCONNECTSTATERECEIVER = "com.cyrero.movebond.models.fitness.getconnectstate";

    /**
     * Sent by checkDeviceName after the band's Bluetooth name turns out to differ from the stored
     * band name and the stored paired list has been rewritten.
     */
    public static final String SENDRENAMEBROADCAST = "com.cyrero.movebond.models.fitness.sendrename";

    /**
     * Device id captured when the drawer opens; on close, a blank or different
     * CloudURL.DEVICE_ID() triggers a reload of both loaders.
     */
    private String deviceId;

    private ImageView mUnpairImage;

    private ImageView mDeleteImage;

    private ImageView mConnectingImg;

    private RelativeLayout mConnectingLayout;

    //声明Fragment
    private Fragment mCurrentFragment;

    //声明侧边栏fragment
    private MenuFragment mMenuFragment;

    //fragment管理器用于放置Fragment
    private FragmentManager mManager;

    //电池电量图标与文字
    private ImageView mFitnessBatteryImage;
    private TextView mFitnessBatteryText;

    //声明侧边设置栏
    private LinearLayout mMenuLinear;

    private LoaderManager mLoaderManager;

    private ImageView mShareView;

    //设置drawerlayout
    private DrawerLayout mDrawerLayout;

    //定义开关控件
    private ActionBarDrawerToggle mDrawerToggle;

    private View mView;

    //声明环形进度条
    private CustomProgressBar mCustomProgressbar;

    //总步数
    private TextView tvSteps;

    //总卡路里
    private TextView tvCalories;

    //总距离
    private TextView tvDistance;

    //睡眠柱状图
    private SleepView mSleepView;

    //当日睡觉开始时间
    private TextView tvStartTime;

    //醒来时间
    private TextView tvAwakeTime;

    //当日睡眠总时长--小时
    private TextView tvSleepHour;

    //当日睡眠总时长--分钟
    private TextView tvSleepMinute;

    //深度睡眠 时长
    private TextView tvDeepSleepTime;
    private TextView tvSleepReminder;
    private LinearLayout mSleepTotalLl;

    //定义一个Dialog对象
    private CustomDialog updateDialog;
    /**
     * Day value derived from currentTime by the sleep loader; it is the query key and also the
     * base that getPositionByDate uses to turn segment times into durations.
     */
    long mDate;
    /**
     * True when sendSyncSleepFlag found that sleepAlreadyOver returned false for today; it decides
     * whether the calculating reminder shows and whether sleep math is started after sync
     * completes.
     */
    private boolean needSyncPromat;

    //电池电量布局数组
    private final int[] mBatteryViews = new int[]{
            R.drawable.ic_battery0,
            R.drawable.ic_battery1,
            R.drawable.ic_battery2,
            R.drawable.ic_battery3,
            R.drawable.ic_battery4,
            R.drawable.ic_battery5,
            R.drawable.ic_battery6,
    };

    /**
     * Charging icons, indexed 0 to 5 by setBatteryViews; the non-charging array has seven entries,
     * indexed 0 to 6.
     */
    private final int[] mBatteryChargingViews = new int[]{
            R.drawable.ic_battery_charging0,
            R.drawable.ic_battery_charging1,
            R.drawable.ic_battery_charging2,
            R.drawable.ic_battery_charging3,
            R.drawable.ic_battery_charging4,
            R.drawable.ic_battery_charging5,
    };
    /**
     * Total non-awake sleep, displayed as totalSleep / 60 hours and totalSleep % 60 minutes; it is
     * written by the sleep worker thread and read by mHandler.
     */
    long totalSleep = 0;
    /**
     * Summed duration of DEEP_SLEEP_MODE segments, formatted the same hour/minute way as
     * totalSleep.
     */
    long deepTime = 0;
    /**
     * Displayed sleep start; it becomes the edit-window start once the worker finishes, and 0
     * makes the handler fall back to today's day value.
     */
    long beedTime = 0;
    long wakeTime = 0;
    /**
     * Edit window read from the sleep rows; the last row's values win, and 0 means no edit, so the
     * raw span of the segments is used instead.
     */
    long editStart = 0;
    long editEnd = 0;
    /**
     * Segments for the chart, rebuilt on each sleep load; after clipping it may be a subList view
     * of the earlier list.
     */
    List<SleepBean> sleepBeanList = new ArrayList<>();
    /**
     * Created in initData; it delays the calculating text so that "synchronizing" stays visible
     * for at least one second.
     */
    private Handler mSleepReminderHandler;
    /**
     * Becomes true only when onHiddenChanged reports the fragment shown; each step or sleep click
     * uses it up, so one navigation happens per show and clicks before the first show do nothing.
     */
    private boolean has_clicked = false;
    /**
     * Set to -1 on disconnect or date change, and to the step count from each real-time sport
     * broadcast.
     */
    private int last_steps; //之前的步数
    /**
     * Reference instant for both loaders' day; the receiver replaces it only when a minute tick
     * finds the date string changed.
     */
    private long currentTime = System.currentTimeMillis(); //当前时间
    /**
     * Date string from the last date change, compared on every ACTION_TIME_TICK.
     */
    private String oldDate = BondDateUtil.getDate(System.currentTimeMillis());
    /**
     * Time of the last sendSyncSleepFlag call; it sets how long the sync-complete handler waits
     * before switching the reminder text.
     */
    private long click_time = 0;


    /**
     * 计算总步数，总热量，总距离
     */
    private BaseLoader mStepLoader = new BaseLoader() {
        // Queries today's sports-summary rows for the current user and CloudURL device, oldest
        // date first, and returns no loader when the device id is null.
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

            String userId = CloudURL.USER_ID();
            String devieceId = CloudURL.DEVICE_ID();
            if (devieceId == null) {
                LogUtil.i(TAG, "device_id can't be empty");
                return null;
            }
            // currentTime is in milliseconds and getConstantDate takes seconds, so the value is
            // divided by 1000 first.
            long date = BondDateUtil.getConstantDate(currentTime / 1000, "yyyyMMdd");
            LogUtil.i(TAG, "user_id = " + userId + " device_id = " + devieceId + " date = " + date);
            return new CursorLoader(mContext,
                    DBEntityContract.CONTENT_URI_SPORTS_SUMMARY,
                    STEP_SUMMARY_PROJECTIONS,
                    "user_id=? and date=? and device_id=?",
                    new String[]{userId, String.valueOf(date), devieceId},
                    "date ASC");
        }

        // Sums every returned row into the totals; a null or empty cursor leaves all of them at 0,
        // so the screen shows 0 steps, 0 calories and 0.00 distance.
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            float cal = 0;
            int flNum = 0;
            float km = 0;

            if (data != null && data.moveToFirst()) {
                while (true) {
                    int flNumI = data.getInt(data.getColumnIndex("totalSteps"));
                    float calF = data.getFloat(data.getColumnIndex("totalCalories"));
                    float kmF = data.getFloat(data.getColumnIndex("totalDistance"));
                    cal = calF + cal;
                    flNum = flNumI + flNum;
                    km = kmF + km;
                    if (!data.moveToNext()) {
                        break;
                    }
                }
            }
            // Calories are rounded up from their absolute value, so 12.1 shows as 13; distance is
            // stored in metres and shown in kilometres, so 1530 shows as 1.53.
            tvCalories.setText(String.format("%d", (int) Math.ceil(Math.abs(cal))));
            tvDistance.setText(String.format("%.2f", km / 1000f));//单位m
            tvSteps.setText(flNum+"");
            // The ring progress uses the same step sum shown in the text.
            mCustomProgressbar.setGoalProgress(flNum, mContext);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };
    /**
     * Created on the main thread, so messages from the Timer and the sleep worker thread update
     * views there. what 0 hides the connecting overlay, what 1 fills the sleep texts and what 2
     * redraws the chart.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mConnectingLayout.setVisibility(View.GONE);
            } else if (msg.what == 1) { //睡眠信息
                // With totalSleep = 450 the texts show 7 and 30.
                tvSleepHour.setText(totalSleep / 60 + "");
                tvSleepMinute.setText(totalSleep % 60 + "");
                LogUtil.i(TAG, "beedTime = " + beedTime + " wakeTime =" + wakeTime);
                // A zero start means the worker found no rows and no edit window. The time is then
                // built from today's day value with formatDateByPattern, and the fallback is
                // stored back into beedTime.
                if (beedTime == 0) {
                    beedTime = BondDateUtil.getConstantDate(System.currentTimeMillis() / 1000, "yyyyMMdd");
                    tvStartTime.setText(BondDateUtil.formatDateByPattern("H:mm", beedTime));
                } else {
                    tvStartTime.setText(BondDateUtil.formatDateOffset(beedTime, "H:mm"));
                }

                // Same fallback as the start time: a zero wake time is replaced by today's day
                // value before formatting.
                if (wakeTime == 0) {
                    wakeTime = BondDateUtil.getConstantDate(System.currentTimeMillis() / 1000, "yyyyMMdd");
                    tvAwakeTime.setText(BondDateUtil.formatDateByPattern("H:mm", wakeTime));
                } else {
                    tvAwakeTime.setText(BondDateUtil.formatDateOffset(wakeTime, "H:mm"));
                }

                // deepTime = 95 gives the deep-sleep label followed by 1, the hour string, 35 and
                // the minute string.
                String deepStr = (getString(R.string.sleep_deep) + (deepTime / 60) + getString(R.string.string_hour)
                        + deepTime % 60 + getString(R.string.string_minute));
                tvDeepSleepTime.setText(deepStr);
            } else if (msg.what == 2) {
                // Hands the clipped segment list from the worker to the chart.
                mSleepView.setSleepView(sleepBeanList);
            }

        }
    };

    private BaseLoader mSleepLoader = new BaseLoader() {
        // Fixes mDate for this load and queries the sleep details for that day, user and the band
        // MAC stored in preferences; it returns no loader when the MAC is null.
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            mDate = BondDateUtil.getConstantDate(currentTime / 1000, "yyyyMMdd");
            String userId = CloudURL.USER_ID();
            String deviceId = SyncSettingsDataPreference.getInstance(mContext).getDeviceBandMac();
            if (deviceId == null) {
                LogUtil.i(TAG, "device_id can't be empty");
                return null;
            }
            // Ordering by time_start is required: the worker takes the first row as the earliest
            // start and the last row as the latest end.
            return new CursorLoader(mContext
                    ,DBEntityContract.CONTENT_URI_SLEEP_DETAIL, null
                    ,"date=?and user_id=?and device_id=?"
                    ,new String[]{String.valueOf(mDate), userId, deviceId}
                    ,"time_start ASC");
        }

        // Builds SleepBean segments from the cursor, then hands clipping and duration sums to a
        // worker thread, which posts messages 2 and 1 to mHandler when done.
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // isCalSleep is static, so while a worker from any instance is still running, further
            // load results are dropped until that worker clears the flag.
            if (isCalSleep) {
                return;
            }
            isCalSleep = true;

            // The totals are reset before reading, because the worker adds durations onto them
            // rather than assigning them.
            beedTime = 0;
            wakeTime = 0;
            deepTime = 0;
            totalSleep = 0;
            editStart = 0;
            editEnd = 0;
            if (sleepBeanList == null) {
                sleepBeanList = new ArrayList<>();
            }
            sleepBeanList.clear();
            if (data != null && !data.isClosed()) {
                if (data.moveToFirst()) {
                    while (true) {
                        int type = data.getInt(data.getColumnIndex("sleep_type"));
                        long start = data.getLong(data.getColumnIndex("time_start"));
                        long end = data.getLong(data.getColumnIndex("time_end"));
                        // The edit columns are read on every row and overwritten, so only the last
                        // row's edit window survives.
                        editStart = data.getLong(data.getColumnIndex("edit_start"));
                        editEnd = data.getLong(data.getColumnIndex("edit_end"));
                        SleepBean bean = new SleepBean();
                        bean.setSleep_type(type);
                        bean.setStart_time(start);
                        bean.setEnd_time(end);
                        sleepBeanList.add(bean);

                        if (!data.moveToNext()) {
                            break;
                        }
                    }
                }

                // 在后台线程中按用户编辑的起止时间裁剪睡眠片段并计算时长
                new Thread(() -> {

                    // The worker reads the cursor count and mutates the shared sleep fields off
                    // the main thread; views are touched only through mHandler.
                    LogUtil.i(TAG, "mSleepLoader>count=" + data.getCount());

                    boolean first = true;

                    // Because rows are sorted by start, beedTime ends up as the first segment's
                    // start and wakeTime as the last segment's end.
                    for (SleepBean bean : sleepBeanList) {
                        if (first) {
                            beedTime = bean.getStart_time();
                            first = false;
                        }
                        wakeTime = bean.getEnd_time();
                    }

                    // With no edited window, the window defaults to the raw span, so the clipping
                    // below leaves the segments as they are.
                    if (editStart == 0) {
                        editStart = beedTime;
                    }
                    if (editEnd == 0) {
                        editEnd = wakeTime;
                    }

                    // From here on the displayed start and wake times are the window edges, not
                    // the raw segment times.
                    beedTime = editStart;
                    wakeTime = editEnd;


                    LogUtil.d(TAG, "mSleepLoader editStart = " + editStart + " editEnd=" + editEnd + "data size =" + data.getCount());

                    // Clips the segments to the window [editStart, editEnd] through the six cases
                    // below; a window that fits none of them, such as one that starts after the
                    // last segment but ends inside the span, leaves the list as loaded.
                    if (sleepBeanList.size() > 0) {
                        long first_time = sleepBeanList.get(0).getStart_time();
                        long last_time = sleepBeanList.get(sleepBeanList.size() - 1).getEnd_time();
                        int start_position = -1;
                        int end_position = -1;
                        // Finds the segments that contain each window edge. If an edge touches two
                        // adjacent segments, the later index wins. An edge in a gap between
                        // segments takes the segment after it (start) or before it (end).
                        for (int i = 0; i < sleepBeanList.size(); i++) {
                            // Example: segments [100,200], [200,300], [350,400] with window 250 to
                            // 380 give start_position 1 and end_position 2.
                            SleepBean bean = sleepBeanList.get(i);
                            if (bean.getStart_time() <= editStart && editStart <= bean.getEnd_time()) {
                                start_position = i;
                            } else if (start_position == -1 && editStart < bean.getStart_time()) {
                                start_position = i;
                            }
                            LogUtil.i(TAG, "bean.getStart_time() = " + bean.getStart_time() + ",bean.getEnd_time() = " + bean.getEnd_time());
                            if (bean.getStart_time() <= editEnd) {
                                end_position = i;
                            }
                        }
                        LogUtil.i(TAG, "mSleepLoader start_position =" + start_position + ",end_postion = " + end_position);
                        LogUtil.i(TAG, "mSleepLoader first_start = " + first_time + ",last_end = " + last_time);
                        // The window ends before any recorded segment, so the chart shows one
                        // EDIT_MODE block covering the whole window.
                        if (editEnd < first_time) {
                            LogUtil.i(TAG, "mSleepLoader 1.editEnd < first_start ;");
                            sleepBeanList.clear();
                            SleepBean bean = new SleepBean();
                            bean.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                            bean.setStart_time(beedTime);
                            bean.setEnd_time(wakeTime);
                            sleepBeanList.add(bean);
                        } else if (editEnd <= last_time && editEnd >= first_time && editStart < first_time) {
                            // The window starts before the data and ends inside it: the segment
                            // holding the end is cut at editEnd, later segments are dropped, and
                            // an EDIT_MODE filler from editStart to the first segment is put in
                            // front.
                            LogUtil.i(TAG, "mSleepLoader 2.editEnd <= last_end and editEnd >=first_start and editStart < frist_start;");
                            if (end_position != -1) {
                                sleepBeanList.get(end_position).setEnd_time(Math.min(sleepBeanList.get(end_position).getEnd_time(), editEnd));
                                // subList returns a view, so the add(0, ...) below inserts through
                                // the view into the backing ArrayList.
                                sleepBeanList = sleepBeanList.subList(0, end_position + 1);

                                SleepBean bean = new SleepBean();
                                bean.setStart_time(editStart);
                                bean.setEnd_time(first_time);
                                bean.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                                sleepBeanList.add(0, bean);
                            }

                        } else if (editEnd > last_time && editStart > last_time) {
                            // The window lies entirely after the data, so the result is a single
                            // EDIT_MODE block from the window start to the window end.
                            LogUtil.i(TAG, "mSleepLoader 3.editEnd > last_end and editStart > last_end ;");
                            sleepBeanList.clear();
                            SleepBean bean = new SleepBean();
                            bean.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                            bean.setStart_time(beedTime);
                            bean.setEnd_time(wakeTime);
                            LogUtil.i(TAG, "mSleepLoader mSleepLoader beedTime = " + beedTime + " wakeTime = " + wakeTime);
                            sleepBeanList.add(bean);
                        } else if (editEnd <= last_time && editEnd >= first_time && editStart <= last_time && editStart >= first_time) {
                            // The window lies inside the data span. With the example above, the
                            // result is [250,300] and [350,380], because the edge segments are
                            // clamped with max and min and the outer segments are dropped.
                            LogUtil.i(TAG, "mSleepLoader 4.editEnd <= last_end and editEnd >= first_start && editStart >=first_start and editStart <= last_end ;");
                            sleepBeanList.get(start_position).setStart_time(Math.max(sleepBeanList.get(start_position).getStart_time(), editStart));
                            sleepBeanList.get(end_position).setEnd_time(Math.min(sleepBeanList.get(end_position).getEnd_time(), editEnd));
                            sleepBeanList = sleepBeanList.subList(start_position, end_position + 1);
                        } else if (editEnd > last_time && editStart < first_time) {
                            // The window covers all the data: every segment is kept whole and
                            // EDIT_MODE fillers are added from editStart to the first start and
                            // from the last end to editEnd.
                            LogUtil.i(TAG, "mSleepLoader 5.editEnd >last_end and editStart < first_start;");
                            SleepBean bean1 = new SleepBean();
                            bean1.setStart_time(editStart);
                            bean1.setEnd_time(first_time);
                            bean1.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                            SleepBean bean2 = new SleepBean();
                            bean2.setStart_time(last_time);
                            bean2.setEnd_time(editEnd);
                            bean2.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                            sleepBeanList.add(0, bean1);
                            sleepBeanList.add(sleepBeanList.size(), bean2);

                        } else if (editEnd > last_time && editStart <= last_time && editStart >= first_time) {
                            // The window starts inside the data and ends after it: segments before
                            // start_position are dropped, the first kept segment is clamped to
                            // editStart, and an EDIT_MODE filler runs from the last end to
                            // editEnd.
                            LogUtil.i(TAG, "mSleepLoader 6.editEnd > last_end and edit_star>=first_start &&editStart <= last_end;");
                            sleepBeanList.get(start_position).setStart_time(Math.max(sleepBeanList.get(start_position).getStart_time(), editStart));
                            sleepBeanList = sleepBeanList.subList(start_position, sleepBeanList.size());

                            SleepBean bean = new SleepBean();
                            bean.setStart_time(last_time);
                            bean.setEnd_time(editEnd);
                            bean.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                            sleepBeanList.add(sleepBeanList.size(), bean);
                        }
                    }
                    LogUtil.i(TAG, "mSleepLoader  msleepList.size() = " + sleepBeanList.size());

                    // Each segment's duration is the difference of its end and start positions
                    // from getPositionByDate against mDate. Every type except AWAKE_MODE adds to
                    // totalSleep, and only DEEP_SLEEP_MODE adds to deepTime.
                    for (int i = 0; i < sleepBeanList.size(); i++) {
                        SleepBean bean = sleepBeanList.get(i);
                        int start_position = BondDateUtil.getPositionByDate(mDate, bean.getStart_time());
                        int end_position = BondDateUtil.getPositionByDate(mDate, bean.getEnd_time());
                        bean.setDuration(end_position - start_position);

                        if (bean.getSleep_type() != SportDataDisposeInterface.AWAKE_MODE) {
                            LogUtil.i(TAG, "mSleepLoader duration = " + bean.getDuration());
                            totalSleep += bean.getDuration();
                        }

                        if (bean.getSleep_type() == SportDataDisposeInterface.DEEP_SLEEP_MODE) {
                            deepTime += bean.getDuration();
                        }
                    }

                    // The chart message is queued before the text message; both run on the main
                    // thread in that order.
                    Message message1 = Message.obtain();
                    message1.what = 2;
                    mHandler.sendMessage(message1);

                    Message message = Message.obtain();
                    message.what = 1;
                    mHandler.sendMessage(message);
                    // Clearing the static flag lets the next loader result be processed.
                    isCalSleep = false;
                }).start();

            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Static, so the guard in mSleepLoader is shared by every FitnessFragment instance.
     */
    private static boolean isCalSleep = false;
    /**
     * Set in init; the first connected status after that broadcasts START_CALCULATE_SLEEP_DATA
     * once and then clears the flag.
     */
    private boolean hasSendStartBegin;

    /**
     * Returns true when this app's package appears among the packages allowed to listen to
     * notifications; every allowed package is logged.
     */
    private static boolean isNotificationListenerServiceEnabled(Context context) {
        Set<String> setPkg = NotificationManagerCompat.getEnabledListenerPackages(context);
        LogUtil.i(TAG, "isNotificationListenerServiceEnabled");
        for (String packageName : setPkg) {
            LogUtil.i(TAG, "isNotificationListenerServiceEnabled:" + packageName);
        }
        return setPkg.contains(context.getPackageName());
    }

    /**
     * Starts NotificationsListener through AndroidOServiceCatch, then disables its component and
     * enables it again at once, with DONT_KILL_APP so the app process keeps running.
     */
    public static void toggleNotificationListenerService1(Context context) {
        Log.e(TAG, "toggleNLS");
        AndroidOServiceCatch.startService(context,new Intent(context, NotificationsListener.class));
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationsListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context, NotificationsListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


    /**
     * Loader 8 reads stored totals only while the band is not connected. While connected the
     * loader is destroyed, and the step, calorie and distance texts are written by the real-time
     * sport broadcast instead.
     */
    private void restartStepLoader() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }

        if (!isConnected()) {
            mLoaderManager.restartLoader(8, null, mStepLoader);
        } else {
            mLoaderManager.destroyLoader(8);
        }
    }

    /**
     * Brings the paired, battery and connecting views in line with the current BLE state without
     * waiting for a broadcast. While the adapter is enabled, states other than 12, 0 to 1, 4 and 6
     * leave the views unchanged.
     */
    public void refreshBleConnectStatus() {
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) { //手机蓝牙连接
            LogUtil.i(TAG, "refreshBleConnectStatus : " + BluetoothState.getInstance().getBleState());
            if (BluetoothState.getInstance().getBleState() == 12) { //连接上设备
                setUnpairViews(true);
                // The image is reset and its animation stopped, so the overlay never keeps
                // spinning after it has been hidden.
                mConnectingImg.setImageResource(R.drawable.connecting_animation);
                ((AnimationDrawable) mConnectingImg.getDrawable()).stop();
                mConnectingLayout.setVisibility(View.GONE);
            } else if (BluetoothState.getInstance().getBleState() <= 1) { //蓝牙初始化
                setUnpairViews(false);
                mConnectingImg.setImageResource(R.drawable.connecting_animation);
                ((AnimationDrawable) mConnectingImg.getDrawable()).stop();
                mConnectingLayout.setVisibility(View.GONE);
            } else if (BluetoothState.getInstance().getBleState() == 6
                    || BluetoothState.getInstance().getBleState() == 4) { //正在重连
                // In the reconnecting states the overlay animates only when a band MAC is stored;
                // with an empty MAC there is nothing to reconnect to, so it is hidden.
                LogUtil.i(TAG, "MAC = " + SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac());
                if (TextUtil.isEmpty(SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac())) {
                    setUnpairViews(false);
                    mConnectingImg.setImageResource(R.drawable.connecting_animation);
                    ((AnimationDrawable) mConnectingImg.getDrawable()).stop();
                    mConnectingLayout.setVisibility(View.GONE);
                } else {
                    mConnectingLayout.setVisibility(View.VISIBLE);
                    setUnpairViews(false);
                    mConnectingImg.setImageResource(R.drawable.connecting_animation);
                    ((AnimationDrawable) mConnectingImg.getDrawable()).start();
                }
            }
        } else {
            setUnpairViews(false);
            mConnectingImg.setImageResource(R.drawable.connecting_animation);
            ((AnimationDrawable) mConnectingImg.getDrawable()).stop();
            mConnectingLayout.setVisibility(View.GONE);
        }


    }

    /**
     * When the network is available, fetches the account's device list and registers the stored
     * band MAC, using the stored name as the model and the MAC as the Bluetooth address, if no
     * listed device_id equals that MAC. The result of the add call is not used.
     */
    private void addDevice() {
        final String address = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
        final String name = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandName();
        if(NetworkUtil.checkNetworkConnection(getActivity())){
            DeviceModel.getInstance().getDeviceList(new DefaultSubscriber<List<Device>>(){
                @Override public void onNext(List<Device> device) {
                    // A blank stored MAC skips registration, so an empty id is never added.
                    if(!TextUtil.isBlank(address)){
                        boolean isExist = false;
                        if(device!=null && device.size() > 0){
                            for(Device bedDevice : device){
                                boolean isEqual = address.equals(bedDevice.getDevice_id());
                                if(isEqual){
                                    isExist = true;
                                    break;
                                }
                            }
                        }
                        if(!isExist){
                            Device bandDevice = new Device();
                            bandDevice.setActive(true);
                            bandDevice.setDevice_id(address);
                            bandDevice.setDevice_model(name);
                            bandDevice.setBluetooth_address(address);
                            DeviceModel.getInstance().addDevice(bandDevice, new DefaultSubscriber<>());
                        }
                    }
                }
            });
        }
    }



    /**
     * One receiver serves all the filters registered in initView and dispatches on the intent
     * action; onDestroy unregisters it.
     */
    private BroadcastReceiver mStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothState.ACTION_BLE_CONNECT_STATUS)) {
                // A missing status extra gives -1, which falls through to the default case and
                // changes nothing.
                int connectStatus = intent.getIntExtra("extra.connect.status", -1);
                LogUtil.i(TAG, "ble state:" + connectStatus);

                switch (connectStatus) {
                    // Connected: sync is allowed only while the fragment is visible, sleep sync
                    // and the step loader are refreshed, the band's system name is checked, and
                    // the band is registered with the account.
                    case 12:
                        if (isForeground) {
                            Intent mIntent1 = new Intent("ACTION_ALLOW_SYNC_DATA");
                            mContext.sendBroadcast(mIntent1);
                        }
                        if (hasSendStartBegin) {
                            Intent intent2 = new Intent("START_CALCULATE_SLEEP_DATA");
                            mContext.sendBroadcast(intent2);
                            hasSendStartBegin = false;
                        }
                        sendSyncSleepFlag(); //发送同步睡眠命令
                        restartStepLoader();
                        setUnpairViews(true);

                        // MyTask fires on a Timer thread after 1000 ms and posts message 0 so the
                        // overlay is hidden on the main thread.
                        Timer timer = new Timer();
                        //1秒后将Connecting页面消失
                        timer.schedule(new MyTask(), 1000);
                        // The listener toggle runs only when notification access is already
                        // granted to this app.
                        if (isNotificationListenerServiceEnabled(getActivity())) {
                            toggleNotificationListenerService1(getActivity());
                        }

                        mConnectingImg.setImageResource(R.drawable.connecting_animation);
                        ((AnimationDrawable) mConnectingImg.getDrawable()).stop();
                        mConnectingLayout.setVisibility(View.GONE);
                        checkDeviceName();
                        addDevice();
                        break;
                    // States 4 and 6, which the code's own comment marks as reconnecting: the
                    // overlay animates only when a band MAC is stored, using a mirrored animation
                    // for Arabic.
                    case 4:
                    case 6: //正在重连
                        if (!TextUtil.isEmpty(SyncSettingsDataPreference.getInstance(context).getDeviceBandMac())) {
                            mConnectingLayout.setVisibility(View.VISIBLE);
                            setUnpairViews(false);
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                mConnectingImg.setImageResource(R.drawable.connecting_animation_ar);
                            } else {
                                mConnectingImg.setImageResource(R.drawable.connecting_animation);
                            }
                            ((AnimationDrawable) mConnectingImg.getDrawable()).start();
                        }
                        break;
                    // States 0, 1 and 17: loader 8 is restarted only while the fragment is
                    // visible, and the reminder and overlay are hidden.
                    case 0:
                    case 1:
                    case 17:
                        if (isForeground) {
                            restartStepLoader();
                        }
                        tvSleepReminder.setVisibility(View.INVISIBLE);
                        last_steps = -1;
                        setUnpairViews(false);
                        ((AnimationDrawable) mConnectingImg.getDrawable()).stop();
                        mConnectingLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Bluetooth turning off hides the battery and overlay; turning on dismisses the
                // dialog that onResume may have shown.
                int e = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (e == BluetoothAdapter.STATE_OFF) { // 蓝牙已经关闭
                    setUnpairViews(false);
                    ((AnimationDrawable) mConnectingImg.getDrawable()).stop();
                    mConnectingLayout.setVisibility(View.GONE);
                } else if (e == BluetoothAdapter.STATE_ON) { //蓝牙已经打开
                    dismissAlertDialog();
                }
            } else if (action.equals(BluetoothState.ACTION_BLE_CONNECT_COMMAND)) {
                // Connect command 6 only switches to the unpaired views.
                int connectCommand = intent.getIntExtra(BluetoothState.EXTRA_BLE_CONNECT_COMMAND, -1);
                if (connectCommand == 6) {
                    setUnpairViews(false);
                }
            } else if (action.equals(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE_SUCCESS)) { //同步配置文件数据
                // After a settings-profile sync, the battery text and icon are redrawn from the
                // level and charging flag stored in preferences.
                SyncSettingsDataPreference mSyncSettingsDataPreference =
                        SyncSettingsDataPreference.getInstance(getActivity());
                mFitnessBatteryText.
                        setText(mSyncSettingsDataPreference.getBatteryLevel() + getString(R.string.percent));
                if (mSyncSettingsDataPreference.getBatteryChargingStatus()) {
                    setBatteryViews(mSyncSettingsDataPreference.getBatteryLevel(), true);
                } else {
                    setBatteryViews(mSyncSettingsDataPreference.getBatteryLevel(), false);
                }
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                // Minute ticks are compared by date string, so both loaders are reloaded only once
                // per day change, with currentTime moved to the new day.
                String currentDate = BondDateUtil.getDate(System.currentTimeMillis());
                LogUtil.i(TAG, "currentDate = " + currentDate + " old_date = " + oldDate);
                if (!currentDate.equals(oldDate)) {
                    last_steps = -1;
                    currentTime = System.currentTimeMillis();
                    restartStepLoader();
                    mLoaderManager.restartLoader(9, null, mSleepLoader);
                    oldDate = currentDate;
                }
            } else if (action.equals("SYNC_SLEEP_DATA_COMPLETE")) {
                // Sync finished: pending delayed updates are cancelled, then the calculating text
                // is shown now or after whatever remains of one second since click_time; for
                // example, 300 ms after the click it waits 700 ms.
                LogUtil.i(TAG, action);
                tvSleepReminder.setVisibility(View.INVISIBLE);
                mSleepReminderHandler.removeCallbacksAndMessages(null);
                long current_Time = System.currentTimeMillis();
                if (current_Time - click_time >= 1000) {
                    if (needSyncPromat) {
                        tvSleepReminder.setVisibility(View.VISIBLE);
                    }
                    tvSleepReminder.setText(getResources().getString(R.string.caculating_sleep_data));
                } else {
                    mSleepReminderHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (needSyncPromat) {
                                tvSleepReminder.setVisibility(View.VISIBLE);
                            }
                            tvSleepReminder.setText(getResources().getString(R.string.caculating_sleep_data));
                        }
                    }, 1000 - (current_Time - click_time));
                }

                // Sleep math is started only when sendSyncSleepFlag found today's sleep not yet
                // finished.
                if (needSyncPromat) {
                    ServiceDataSyncService.startMathSleepAndBroadCastComplete(mContext);
                }
            } else if (action.equals("CALC_SLEEP_DATA_COMPLETE")) {
                // Sleep calculation finished, so the reminder line is hidden.
                LogUtil.i(TAG, action);
                tvSleepReminder.setVisibility(View.INVISIBLE);
            } else if (action.equals("ACTION_REALTIME_SPORT_DATA")) {
                // The array holds steps, calories and distance in metres at indices 0, 1 and 2,
                // and is formatted the same way as the loader totals.
                double[] real_data = intent.getDoubleArrayExtra("KEY_REALTIME_SPORT_DATA");
                LogUtil.i(TAG, "real_step " + real_data[0] + "last_step = " + last_steps);

                tvSteps.setText("" + (int) real_data[0]);
                tvCalories.setText(String.format("%d", (int) Math.ceil(Math.abs(real_data[1]))));
                tvDistance.setText(String.format("%.2f", (real_data[2]) / 1000));
                mCustomProgressbar.setGoalProgress((int) real_data[0], mContext);
                last_steps = (int) real_data[0];
                double step = real_data[0];
                double calroies = real_data[1];
                double distance = real_data[2];
                LogUtil.i(TAG, "steps : " + step + "calroies : " + calroies + "distance : " + distance);
            }

        }
    };

    /**
     * Runs off the main thread, so it only posts message 0 to mHandler instead of touching views.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 0;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Compares the band's system Bluetooth name with the stored band name; when the system name is
     * non-empty and different, it rewrites the stored records and broadcasts SENDRENAMEBROADCAST.
     * getRemoteDevice throws IllegalArgumentException for a malformed address, which is caught and
     * logged.
     */
    private void checkDeviceName() {
        String mac = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
        String name = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandName();
        BluetoothDevice device = null;
        try {
            device = BluetoothAdapter.
                    getDefaultAdapter().getRemoteDevice(mac);
            LogUtil.i(TAG, "before:" + device.getName());
            if (device != null && !TextUtil.isEmpty(device.getName()) && !device.getName().equals(name)) {
                LogUtil.i("reset name-----------------", device.getName());
                updateDeviceName(device.getName());
                LogUtil.i(TAG, "after:" + device.getName());
                getActivity().sendBroadcast(new Intent(SENDRENAMEBROADCAST));
            }
        } catch (IllegalArgumentException e) {
            LogUtil.i(TAG, "before:error");
            e.printStackTrace();
        }finally {
            LogUtil.i(TAG, "before:finally");
        }
    }

    /**
     * Parses the stored paired list, for example "id1,Band,true;id2,Old,false;", renames the entry
     * whose id equals the current MAC, and saves the list back. Entries without exactly three
     * fields are dropped on rewrite, and an empty list returns early without renaming anything.
     */
    private void updateDeviceName(String name){
        boolean has_add_new_device = false;
        String new_name = name;
        String current_mac = SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac();
        String pair_devices = SyncSettingsDataPreference.getInstance(getActivity()).getPairedDeviceList();
        if (TextUtil.isEmpty(pair_devices)){
            return;
        }
        String[] devices = pair_devices.split(";");

        List<Device> deviceList = new ArrayList<>();
        for (String device_item:devices){
            Device device = new Device();
            String[] detail_pro = device_item.split(",");
            if (detail_pro.length == 3){
                device.setDevice_id(detail_pro[0]);
                device.setDevice_model(detail_pro[1]);
                device.setActive(detail_pro[2].equals("true"));

                if (device.getDevice_id().equals(current_mac)){
                    device.setDevice_model(new_name);
                    SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBandName(new_name);
                    DeviceModel.getInstance().getCurrDevice().setDevice_model(new_name);
                    LogUtil.i(TAG, "dev_setDeviceBandName:"+ new_name);
                    has_add_new_device = true;
                }
                deviceList.add(device);
            }
        }
        // When the current MAC was not in the list but matches the current device model's id, the
        // band is added to the account and appended to the saved list under the new name.
        if (!has_add_new_device && current_mac.equals(DeviceModel.getInstance().getCurrDevice().getDevice_id())){
            LogUtil.i(TAG, "dev_addDevice:"+ current_mac);
            SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBandName(new_name);
            DeviceModel.getInstance().getCurrDevice().setDevice_model(new_name);

            Device deviceItem = new Device();
            deviceItem.setDevice_model(new_name);
            deviceItem.setDevice_id(current_mac);
            deviceItem.setActive(true);
            DeviceModel.getInstance().addDevice(deviceItem, new DefaultSubscriber<NetStatus>());

            deviceList.add(deviceItem);
        }
        saveToSharePreference(deviceList);
    }

    /**
     * Serialises devices as id,model,active; entries joined with no separator. Commas and
     * semicolons are removed from model names so the list parses back, and a null model is stored
     * as empty; for example "Band, X" is saved as "Band X".
     */
    private void saveToSharePreference(List<Device> productDeviceList){
        String pairedDeviceList="";
        for(Device bandDevice : productDeviceList){
            if(bandDevice.getDevice_model() == null){
                bandDevice.setDevice_model("");
            }
            String device_model = bandDevice.getDevice_model().replace(",", "").replace(";", "");
            String item = bandDevice.getDevice_id()+ ","
                    +device_model+","
                    +bandDevice.isActive()+";";
            pairedDeviceList+=item;
        }

        SyncSettingsDataPreference.getInstance(getActivity()).savePairedDeviceList(pairedDeviceList);
        LogUtil.d(TAG, "savePairedDeviceList()="+pairedDeviceList);
    }

    /**
     * Arms the one-time START_CALCULATE_SLEEP_DATA broadcast for the next connected status.
     */
    @Override
    public void init() {
        super.init();
        hasSendStartBegin = true;
    }

    /**
     * Inflates the layout, sets up the drawer and registers the single receiver once for each
     * action filter; only senders holding ApkConfig.BROADCAST_PERMISSION reach it.
     */
    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_fitness, null);
        //获取fragment管理器
        mManager = getActivity().getSupportFragmentManager();
        //初始化侧边栏
        initDrawerView(mView);
        mView.findViewById(R.id.fitness_mb_ib).setOnClickListener(this);
        tvSleepReminder = (TextView) mView.findViewById(R.id.fitness_sleep_reminder_tv);
        mSleepTotalLl = (LinearLayout) mView.findViewById(R.id.fitness_sleep_totaltime_ll);
        IntentFilter intentFilter = new IntentFilter(BluetoothState.ACTION_BLE_CONNECT_STATUS);
        IntentFilter intentFilter1 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter intentFilter2 = new IntentFilter(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        IntentFilter intentFilter3 = new IntentFilter(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE_SUCCESS);
        IntentFilter intentFilter4 = new IntentFilter(Intent.ACTION_TIME_TICK);
        IntentFilter intentFilter5 = new IntentFilter(FitnessFragment.GETCONNECTSTATERECEIVER);
        IntentFilter intentFilter6 = new IntentFilter("SYNC_SLEEP_DATA_COMPLETE");
        IntentFilter intentFilter7 = new IntentFilter("CALC_SLEEP_DATA_COMPLETE");
        IntentFilter intentFilter9 = new IntentFilter("ACTION_REALTIME_SPORT_DATA");
        IntentFilter intentFilter10 = new IntentFilter("CALC_DATA_FROM_CLOUD");

        getActivity().registerReceiver(mStateChangeReceiver, intentFilter7, ApkConfig.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(mStateChangeReceiver, intentFilter6, ApkConfig.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(mStateChangeReceiver, intentFilter4, ApkConfig.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(mStateChangeReceiver, intentFilter, ApkConfig.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(mStateChangeReceiver, intentFilter1, ApkConfig.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(mStateChangeReceiver, intentFilter2, ApkConfig.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(mStateChangeReceiver, intentFilter3, ApkConfig.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(mStateChangeReceiver, intentFilter5, ApkConfig.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(mStateChangeReceiver, intentFilter9, ApkConfig.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(mStateChangeReceiver, intentFilter10, ApkConfig.BROADCAST_PERMISSION, null);
        return mView;
    }

    /**
     * Unregisters the receiver registered in initView before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mStateChangeReceiver);
        super.onDestroy();
    }

    //初始化
    private void initDrawerView(View view) {
        // Looks up the drawer views in mView and the menu fragment in the activity's fragment
        // manager, which initView sets before calling this.
        mDrawerLayout = (DrawerLayout) mView.findViewById(R.id.drawer_layout);
        mMenuLinear = (LinearLayout) mView.findViewById(R.id.dw_fragment);
        mMenuFragment = (MenuFragment) mManager.findFragmentById(R.id.fg_content);

        //创建开关按钮
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                new Toolbar(getActivity()), R.string.drawer_open, R.string.drawer_close) {
            // On close, the BLE views are refreshed and both loaders are reloaded only if the
            // CloudURL device id differs from the one captured on open or was never captured.
            @Override
            public void onDrawerClosed(View drawerView) {
                if (mMenuFragment != null) {
                    mMenuFragment.onCloseMenu();
                }
                refreshBleConnectStatus();
                Log.i("drawer", "drawer close deviceId=" + deviceId + "CloudURL.DEVICE_ID()=" + CloudURL.DEVICE_ID());
                if (TextUtil.isBlank(deviceId) || !deviceId.equals(CloudURL.DEVICE_ID())) {
                    mLoaderManager = getLoaderManager();
                    restartStepLoader();
                    mLoaderManager.restartLoader(9, null, mSleepLoader);
                    deviceId = CloudURL.DEVICE_ID();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.i("drawer", "drawer open");
                deviceId = CloudURL.DEVICE_ID();
                if (mMenuFragment != null) {
                    mMenuFragment.onOpenMenu();
                }
            }
        };
        //开关与DrawerLayout对接
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Binds the dashboard views. When already connected, it sends the sleep sync request and sets
     * hasInitFragment, so onResume does not send it a second time.
     */
    @Override
    public void initData() {
        LogUtil.i(TAG, "initData -----------------> onActivityCreated ");
        //获取fragment管理器
        mManager = getActivity().getSupportFragmentManager();
        mCustomProgressbar = (CustomProgressBar) mView.findViewById(R.id.fitness_custom_pb);
        tvSteps = (TextView) mView.findViewById(R.id.fitness_totalstep_tv);
        tvDistance = (TextView) mView.findViewById(R.id.fitness_distance_tv);
        tvCalories = (TextView) mView.findViewById(R.id.fitness_calorie_tv);

        mSleepView = (SleepView) mView.findViewById(R.id.fitness_sleepView);
        tvStartTime = (TextView) mView.findViewById(R.id.fitness_startsleep_tv);
        tvAwakeTime = (TextView) mView.findViewById(R.id.fitness_awakesleep_tv);
        tvSleepHour = (TextView) mView.findViewById(R.id.fitness_sleephour_tv);
        tvSleepMinute = (TextView) mView.findViewById(R.id.fitness_sleepmin_tv);
        tvDeepSleepTime = (TextView) mView.findViewById(R.id.fitness_deepsleep_tv);
        mFitnessBatteryText = (TextView) mView.findViewById(R.id.fitness_battert_tv);
        mFitnessBatteryImage = (ImageView) mView.findViewById(R.id.fitness_battery_iv);
        mConnectingLayout = (RelativeLayout) mView.findViewById(R.id.connecting_rl);
        mConnectingImg = (ImageView) mView.findViewById(R.id.connecting_img);
        //分享图标
        mShareView = (ImageView) mView.findViewById(R.id.iv_share);
        // The share icon is mirrored for Arabic.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            mShareView.setRotationY(180); //y轴翻转180度
        } else {
            mShareView.setRotationY(0);
        }
        mShareView.setOnClickListener(this);

        mUnpairImage = (ImageView) mView.findViewById(R.id.fitness_unpair_img);
        // Created here, so receiver branches that use it depend on initData having run.
        mSleepReminderHandler = new Handler();
        mCustomProgressbar.setGoalProgress(0, mContext);
        hasInitFragment = true;
        if (isConnected()) {
            sendSyncSleepFlag();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.i(TAG, "------------ onStart ---------------");
    }

    @Override
    public void initListener() {
        View stepView = mView.findViewById(R.id.fitness_gotostep_ll);
        View sleepView = mView.findViewById(R.id.fitness_sleep_fl);
        stepView.setOnClickListener(this);
        mFitnessBatteryImage.setOnClickListener(this);
        mFitnessBatteryText.setOnClickListener(this);
        sleepView.setOnClickListener(this);


    }

    /**
     * Broadcasts START_SYNC_SLEEP_FLAG_FROM_MOVEBOND, checks through sleepAlreadyOver whether
     * today's sleep has finished, records the time for the one-second reminder rule, and shows the
     * synchronizing text. It uses the wall clock, not the currentTime field.
     */
    private void sendSyncSleepFlag() {
        LogUtil.i(TAG, "sendSyncSleepFlag");
        Intent mIntent = new Intent();
        mIntent.setAction("START_SYNC_SLEEP_FLAG_FROM_MOVEBOND");
        mContext.sendBroadcast(mIntent);
        long currentTime = System.currentTimeMillis();
        long constantDate = BondDateUtil.getConstantDate(currentTime/1000, "yyyyMMdd");
        boolean is_calculating_sleep = SportDataDisposeInterface.sleepAlreadyOver(mContext.getContentResolver(),constantDate, CloudURL.USER_ID(), CloudURL.DEVICE_ID());
        needSyncPromat = !is_calculating_sleep;
        click_time = System.currentTimeMillis();
        tvSleepReminder.setVisibility(View.VISIBLE);
        tvSleepReminder.setText(getResources().getString(R.string.synchronizing_data));
    }

    public Fragment getmCurrentFragment() {
        return mCurrentFragment;
    }

    public void setmCurrentFragment(Fragment mCurrentFragment) {
        this.mCurrentFragment = mCurrentFragment;
    }

    /*
       事件监听
    */
    @Override
    public void onClick(View v) {
        // The step and sleep panels open a new detail fragment only while has_clicked is set. The
        // menu button toggles the drawer; battery clicks reach the default case.
        Fragment insertFragment = null;

        switch (v.getId()) {

            case R.id.fitness_gotostep_ll:
                if (has_clicked) {
                    insertFragment = new StepsFragment();
                    has_clicked = false;
                }
                break;
            case R.id.fitness_sleep_fl:
                if (has_clicked) {
                    insertFragment = new SleepFragment();
                    has_clicked = false;
                }
                break;
            case R.id.fitness_mb_ib:
                if (mDrawerLayout.isDrawerOpen(mMenuLinear)) { //如果侧边栏打开就关闭，反之亦然
                    mDrawerLayout.closeDrawer(mMenuLinear);
                } else {
                    mDrawerLayout.openDrawer(mMenuLinear);
                }
                break;
            case R.id.iv_share:
                clickShareBtn();
                break;
            default:
                break;
        }
        // This fragment is hidden rather than replaced, and the transaction goes on the back
        // stack, so Back shows it again and onHiddenChanged(false) reloads its data.
        if (insertFragment != null) {
            mCurrentFragment = insertFragment;
            LogUtil.i(TAG, "mCurrentFragment" + mCurrentFragment);
            FragmentTransaction transaction = mManager.beginTransaction();
            transaction.hide(this);
            transaction.add(R.id.content_fl, insertFragment).show(insertFragment).addToBackStack(null).commit();
        }
    }

    /**
     * Sends the texts currently shown, so the share screen gets whatever the loader or the last
     * real-time broadcast wrote.
     */
    private void clickShareBtn() {
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        String steps = tvSteps.getText().toString().trim();
        String distance = tvDistance.getText().toString().trim();
        String calorie = tvCalories.getText().toString().trim();
        intent.putExtra("steps", steps);
        intent.putExtra("distance", distance);
        intent.putExtra("calorie", calorie);
        startActivity(intent);
    }

    /**
     * Visibility drives sync permission and loaders: hiding blocks sync when connected and
     * destroys loaders 8 and 9; showing allows sync when connected, reloads the data and re-arms
     * the click guard.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d(TAG, "onHiddenChanged---> hidden=" + hidden);
        has_clicked = !hidden;
        isForeground = !hidden;
        if (hidden) {
            if (isConnected()) {
                Intent intent = new Intent("ACTION_NOT_ALLOW_SYNC_DATA");
                mContext.sendBroadcast(intent);
            }

            if (isAdded()) {
                if (mLoaderManager != null) {
                    mLoaderManager.destroyLoader(8);
                    mLoaderManager.destroyLoader(9);
                }
            }
        } else {
            if (isConnected()) {
                Intent intent = new Intent("ACTION_ALLOW_SYNC_DATA");
                mContext.sendBroadcast(intent);
            }
            if (isAdded()) {
                mLoaderManager = getLoaderManager();
                restartStepLoader();
                mLoaderManager.restartLoader(9, null, mSleepLoader);
            }
        }
    }

    /**
     * Ensures one sendSyncSleepFlag per foreground session; onStop resets it to whether the app is
     * still in the foreground, so returning from the background syncs again on resume.
     */
    private boolean hasInitFragment;
    /**
     * Follows onHiddenChanged only and starts false, so sync is not allowed from the receiver or
     * onResume until the fragment has been reported shown.
     */
    private boolean isForeground;

    /**
     * Redraws the battery from preferences, prompts when Bluetooth is off, and refreshes the
     * connection views before deciding on sync.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "------------ onResume ---------------");

        SyncSettingsDataPreference mSyncSettingsDataPreference = SyncSettingsDataPreference.getInstance(getActivity());
        mFitnessBatteryText.setText(mSyncSettingsDataPreference.getBatteryLevel() + getString(R.string.percent));
        if (mSyncSettingsDataPreference.getBatteryChargingStatus()) {
            setBatteryViews(mSyncSettingsDataPreference.getBatteryLevel(), true);
        } else {
            setBatteryViews(mSyncSettingsDataPreference.getBatteryLevel(), false);
        }


        // The dialog shows only for STATE_OFF; the turning-on and turning-off states do not
        // trigger it.
        if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
            showAlertDialog();
            setUnpairViews(false);
        }

        if (BluetoothState.getInstance().getBleState() != 12) {
            setUnpairViews(false);
        }

        refreshBleConnectStatus();

        if (isConnected()) {
            if (isForeground) {
                Intent intent = new Intent("ACTION_ALLOW_SYNC_DATA");
                mContext.sendBroadcast(intent);
            }
            if (!hasInitFragment) {
                sendSyncSleepFlag();
                hasInitFragment = true;
            }
        }

        // The ring picture depends on the account's gender and on whether the band is connected.
        String gender = AccountModel.getInstance().getCurrentAccount().getGender();
        mCustomProgressbar.setGender(gender);
        mCustomProgressbar.setWalkingPic(isConnected());
    }


    /**
     * State 12 is the only value treated as connected anywhere in this class.
     */
    private boolean isConnected() {
        return BluetoothState.getInstance().getBleState() == 12;
    }

    /**
     * Sync is withdrawn only if it was allowed, that is, when the fragment is visible and
     * connected.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onstop()");
        if (isForeground && isConnected()) {
            Intent intent = new Intent("ACTION_NOT_ALLOW_SYNC_DATA");
            mContext.sendBroadcast(intent);
        }
        hasInitFragment = AndroidApplication.isAppForeground(mContext);
        LogUtil.i(TAG, "hasInitFragment : " + hasInitFragment);
    }

    /**
     * The positive button asks the adapter to turn on; the STATE_ON broadcast then dismisses the
     * dialog through dismissAlertDialog.
     */
    private void showAlertDialog() {
        updateDialog = new CustomDialog.Builder(mContext)
                .setMessage(R.string.bluetooth_off)
                .setPositiveButton(R.string.str_set_bluetooth_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BluetoothAdapter.getDefaultAdapter().enable();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).createIsBind();
        updateDialog.show();
    }

    private void dismissAlertDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "------------ onPause ---------------");

    }

    /**
     * Charging uses (level - 1) / 20 + 1 clamped to 0..5: 20 gives 1, 21 gives 2 and 100 gives 5,
     * and 0 gives 1 because Java integer division truncates -1 / 20 to 0. Not charging uses fixed
     * bands: 0 or less, up to 10, 20, 40, 60, 80, and above.
     */
    private void setBatteryViews(int level, boolean isCharging) {
        int i = 0;
        if (isCharging) {
            i = (level - 1) / 20 + 1;
            i = i < mBatteryChargingViews.length ? i : mBatteryChargingViews.length - 1;
            i = i >= 0 ? i : 0;
            mFitnessBatteryImage.setImageResource(mBatteryChargingViews[i]);
        } else {
            if (level <= 0) {
                i = 0;
            } else if (level <= 10) {
                i = 1;
            } else if (level <= 20) {
                i = 2;
            } else if (level <= 40) {
                i = 3;
            } else if (level <= 60) {
                i = 4;
            } else if (level <= 80) {
                i = 5;
            } else if (level > 80) {
                i = 6;
            }
            LogUtil.i(TAG, "BatteryView i = " + i);
            mFitnessBatteryImage.setImageResource(mBatteryViews[i]);
        }
    }

    /**
     * Paired shows the battery icon and text and the walking picture; unpaired hides them and
     * shows the unpair image.
     */
    private void setUnpairViews(boolean paired) {
        if (paired) {
            mFitnessBatteryImage.setVisibility(View.VISIBLE);
            mFitnessBatteryText.setVisibility(View.VISIBLE);
            mUnpairImage.setVisibility(View.GONE);
            mCustomProgressbar.setWalkingPic(true);
        } else {
            mFitnessBatteryImage.setVisibility(View.GONE);
            mFitnessBatteryText.setVisibility(View.GONE);
            mUnpairImage.setVisibility(View.VISIBLE);
            mCustomProgressbar.setWalkingPic(false);
        }
    }

    /**
     * Removes the menu fragment from the activity's fragment manager, unless that manager is
     * already destroyed, when this view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.i(TAG, "onDestroyView()");

        if (mMenuFragment != null) {
            if (mManager != null && !mManager.isDestroyed()) {
                FragmentTransaction transaction = mManager.beginTransaction();
                if (transaction != null) {
                    transaction.remove(mMenuFragment).commit();
                }
            }
        }
    }
}
