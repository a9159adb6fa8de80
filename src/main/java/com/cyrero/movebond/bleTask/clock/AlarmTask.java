/*
 * Keeps the band's alarm list in step with the phone's alarm provider and reacts to alarm events
 * reported by the band. Each sync pass reads provider alarms into Clock objects, drops duplicates,
 * renumbers them from 1 and packs them into one BLE command sent through AlarmBleModel. A
 * serialized file of up to CLOCK_NUM clocks is reset on bind and read back during each pass,
 * guarded by mLock. RxBus subscriptions opened in onCreate and closed in onDestroy show a labelled
 * dialog when the band starts an alarm and broadcast stop notices when it stops one. A
 * permission-guarded receiver resyncs the list or sends a stop command on local broadcasts.
 */
package com.cyrero.movebond.bleTask.clock;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.AlarmBleEntity;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.model.AlarmBleModel;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.bleTask.clock.provider.Alarm;
import com.cyrero.movebond.bleTask.clock.provider.AlarmInstance;
import com.cyrero.movebond.bleTask.clock.provider.DaysOfWeek;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.models.moveband.AlarmDialogActivity;
import com.cyrero.movebond.util.CommonUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;
import com.cyrero.movebond.util.TextUtil;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class AlarmTask extends Task {

    private String TAG = AlarmTask.class.getSimpleName();
    /**
     * Guards every read and write of the alarm file in this class so a load and a save do not
     * interleave.
     */
    private Object mLock = new Object();

    /**
     * Path of the alarm table, stored as Clock objects serialized one after another, at most
     * CLOCK_NUM of them.
     */
    private final String fileName = LogUtil.getDebugFileName("Alarm.dat");
    /**
     * Holds the blank table built on bind; saveEmptyTable writes it out.
     */
    private ClockList mupdateClockListBuffer = new ClockList();
    /**
     * Starts as what was read back from the file, then is replaced by the merged provider list in
     * compareList or by the padded list in ReceiveError.
     */
    private ClockList mloadClockListBuffer = new ClockList();
    /**
     * The list last packed for the band; START_ALARM events are matched against it to find a
     * label.
     */
    private ClockList msendClockListBuffer = new ClockList();
    /**
     * Snapshot of the alarm provider, rebuilt on each handleUpdateClockAlarm call.
     */
    private ClockList mClockListBuffer = new ClockList();

    Observable<AlarmBleEntity> mAlarmBleEntityObservable;
    /**
     * Size of the blank table and of the padded list; file reads also stop after this many
     * objects.
     */
    private static final int CLOCK_NUM = 5;
    private static final int ALARM_DATA_LENGTH = 9; // byte[]
    public static final String ACTION_ALARM_CHANGED = "com.cyrero.movebond.clock.alarm_changed";
    public static final String ACTION_ALARM_CURRENT_STOP = "com.cyrero.movebond.clock.alarm_current_stop";
    public Observable<AlarmBleEntity> mStartAlarmBleObservable;

    public Observable<AlarmBleEntity> mStopAlarmBleObservable;
    public Observable<AlarmBleEntity> mStopCurrentAlarmBleObservable;

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);

        if (mContext != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_ALARM_CHANGED);
            filter.addAction(ACTION_ALARM_CURRENT_STOP);
            // Because a permission is given, only senders holding ApkConfig.BROADCAST_PERMISSION
            // can deliver these two actions.
            context.registerReceiver(mReceiver, filter, ApkConfig.BROADCAST_PERMISSION, null);
        }

        mStartAlarmBleObservable = RxBus.get().register(JRDCommand.CMDEnum.START_ALARM.name(),
                AlarmBleEntity.class);
        // Schedulers.immediate adds no thread hop, so this handler runs on whatever thread posts
        // to the bus.
        mStartAlarmBleObservable.observeOn(Schedulers.immediate()).subscribe(alarmBleEntity -> {

            LogUtil.i(TAG, "receive : hour:" + alarmBleEntity.getHour() + " min:"
                    + alarmBleEntity.getMinute());
            String label = null;
            int count = msendClockListBuffer.getListSize();
            LogUtil.i(TAG, "local count :" + count);
            for (int i = 0; i < count; i++) {
                Clock clock = msendClockListBuffer.getClock(i);
                if (clock != null) {
                    LogUtil.i(TAG, "local : hour :" + clock.getHour() + " min :"
                            + clock.getMinute());
                    LogUtil.i(TAG, "receive id :" + alarmBleEntity.getId() + " local id :"
                            + clock.getAlarmId());
                    // A clock matches only if id, hour and minute all agree, and ids are the
                    // 1-based positions set in compareList. Example: an event with id 2 at 7:30
                    // selects the second clock sent, provided that clock is set for 7:30.
                    if (clock.getAlarmId() == alarmBleEntity.getId() && clock.getHour() == alarmBleEntity.getHour() && clock.getMinute() == alarmBleEntity.getMinute()) {
                        label = clock.getLabel();
                        LogUtil.i(TAG, "select label :" + label);
                        // A matched clock with an empty label falls back to the generic alarm
                        // string, so every match opens the dialog.
                        if (TextUtil.isEmpty(label)) {
                            label = mContext.getResources().getString(R.string.alarm);
                        }
                        break;
                    }
                }
            }

            // With no match the label stays null, so an unrecognised alarm raises no dialog.
            if (!TextUtil.isEmpty(label)) {
                Intent intent = new Intent(mContext, AlarmDialogActivity.class);
                // Required when an activity is started from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("alarm_label", label);
                intent.putExtra("alarm_bundle", bundle);
                mContext.startActivity(intent);
            }
        });


        mStopAlarmBleObservable = RxBus.get().register(JRDCommand.CMDEnum.STOP_ALARM.name(),
                AlarmBleEntity.class);

        mStopCurrentAlarmBleObservable = RxBus.get().register(
                JRDCommand.CMDEnum.STOP_CURRENT_ALARM.name(), AlarmBleEntity.class);

        // STOP_ALARM and STOP_CURRENT_ALARM are handled alike: any open alarm dialog is closed
        // through its finish broadcast, then the entity is passed on under the extra alarmId.
        mStopAlarmBleObservable.observeOn(Schedulers.immediate()).subscribe(alarmBleEntity -> {
            LogUtil.d(TAG, "stop alarmBleEntity = " + alarmBleEntity.getErrorCode());
            Intent intent_finish = new Intent();
            intent_finish.setAction("com.cyrero.movebond.models.moveband.alarmDialogActivity.finish");
            mContext.sendBroadcast(intent_finish);

            Intent intent = new Intent("com.cyrero.movebond.models.moveband.alarmactivity.stopalarm");
            intent.putExtra("alarmId", alarmBleEntity);
            context.sendBroadcast(intent);

        });

        mStopCurrentAlarmBleObservable.observeOn(Schedulers.immediate()).subscribe(alarmBleEntity -> {
            LogUtil.d(TAG, "stop current alarmBleEntity = " + alarmBleEntity.getErrorCode());
            Intent intent_finish = new Intent();
            intent_finish.setAction("com.cyrero.movebond.models.moveband.alarmDialogActivity.finish");
            mContext.sendBroadcast(intent_finish);

            Intent intent = new Intent("com.cyrero.movebond.models.moveband.alarmactivity.stopalarm");
            intent.putExtra("alarmId", alarmBleEntity);
            context.sendBroadcast(intent);
        });
    }

    @Override
    public void onDestroy() {
        // Undoes each registration made in onCreate, so a destroyed task stops receiving
        // broadcasts and bus events.
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
        }

        RxBus.get().unregister(JRDCommand.CMDEnum.STOP_ALARM.name(), mStopAlarmBleObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.STOP_CURRENT_ALARM.name(), mStopCurrentAlarmBleObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.START_ALARM.name(), mStartAlarmBleObservable);
        super.onDestroy();
    }

    private void deleteFile() {
        File delFile = new File(fileName);
        if (delFile.exists()) {
            delFile.delete();
        }
        LogUtil.i(TAG, "deleteFile");
    }

    private void createEmptyTable() {
        ArrayList<Clock> list = new ArrayList<>();
        list.clear();

        // fill the table with CLOCK_NUM disabled clocks, ids starting at 1
        for (int i = 1; i < CLOCK_NUM + 1; i++) {
            Clock clock = new Clock(i, false);

            list.add(clock);
        }
        // The table lands in the update buffer, which saveEmptyTable writes, so this must run
        // before it.
        mupdateClockListBuffer.setClocks(list);
    }

    /**
     * Replaces the file with exactly CLOCK_NUM serialized clocks from the update buffer; get(i)
     * relies on createEmptyTable having filled it, and only IOException is caught here.
     */
    private void saveEmptyTable() {

        synchronized (mLock) {
            try {
                deleteFile();

                List<Clock> mList = mupdateClockListBuffer.getClockList();

                LogUtil.i(TAG, "saveTableToFile");

            FileOutputStream fos = new FileOutputStream(fileName);
            ObjectOutputStream os = new ObjectOutputStream(fos);

            for (int i = 0; i < CLOCK_NUM; i++) {
                os.writeObject(mList.get(i));
            }
            os.close();
            fos.close();
            } catch (IOException e) {
                LogUtil.w(TAG, "AlarmClockToFile ", e);
            }

        }

    }

    /**
     * Same layout as saveEmptyTable, but written from the load buffer, which must hold at least
     * CLOCK_NUM clocks for get(i) to succeed.
     */
    private void saveToFile() {
        synchronized (mLock) {
            try {
                deleteFile();

                List<Clock> mList = mloadClockListBuffer.getClockList();
                LogUtil.i(TAG, "saveToFile");
                FileOutputStream fos = new FileOutputStream(fileName);

                ObjectOutputStream os = new ObjectOutputStream(fos);

                for (int i = 0; i < CLOCK_NUM; i++) {
                    os.writeObject(mList.get(i));
                }
                os.close();
                fos.close();
            } catch (IOException e) {
                LogUtil.w(TAG, "AlarmClockToFile ", e);
            }
        }
    }

    /**
     * Any read failure leaves the load buffer set to null rather than a partial list, while a file
     * holding fewer than CLOCK_NUM objects is kept as read.
     */
    private void loadFromFile() {
        synchronized (mLock) {
            List<Clock> list1 = new ArrayList<Clock>();
            FileInputStream fis = null;
            ObjectInputStream is = null;

            try {
                list1.clear();
                File file = new File(fileName);
                boolean fileExist = file.exists();
                if (!fileExist) {
                    list1.clear();
                    // No file yet, for example before onBindSuccess has run, means nothing to
                    // load.
                    mloadClockListBuffer.setClocks(null);
                    return;
                }
                fis = new FileInputStream(fileName);
                is = new ObjectInputStream(fis);
                int i = 0;
                while (true) {
                    if (i >= CLOCK_NUM)
                        break;
                    try {
                        // At most CLOCK_NUM objects are read; any further objects in the file are
                        // ignored.
                        i++;
                        list1.add((Clock) is.readObject());
                    } catch (ClassNotFoundException e) {
                        LogUtil.i(TAG, "loadFromFile [error1] " + e.toString());
                        list1.clear();
                        mloadClockListBuffer.setClocks(null);
                        return;
                    } catch (EOFException e) {
                        break;
                    }
                }
                is.close();
                fis.close();

            } catch (Exception e) {
                LogUtil.i(TAG, "loadFromFile [error2] " + e.toString());
                list1.clear();
                mloadClockListBuffer.setClocks(null);
                return;
            } finally {
                // Runs on every path, including the early returns above, so the streams are
                // released after errors too.
                CommonUtil.closeQuietly(is);
                CommonUtil.closeQuietly(fis);
            }

            LogUtil.v(TAG, "loadFromFile alarm size = " + list1.size());
            for (int j = 0; j < list1.size(); j++) {
                LogUtil.i(
                        TAG,
                        "[the Read List] mId = " + list1.get(j).getAlarmId() + " "
                                + list1.get(j).getYear() + "/" + list1.get(j).getMonth() + "/"
                                + list1.get(j).getDay() + " " + list1.get(j).getHour() + ":"
                                + list1.get(j).getMinute() + " enable = " + list1.get(j).getEnable()
                                + " exist = " + list1.get(j).getExist() + " sync = "
                                + list1.get(j).getSync() + " status = " + list1.get(j).getStatus()
                                + " smartalarmenable " + list1.get(j).getSmartAlarmEnable());
            }

            mloadClockListBuffer.setClocks(list1);
        }
    }

    /**
     * Keeps the first of each group of clocks that are equal by Clock.equals, removing the rest in
     * place. Walking j downward means a removal only shifts entries already checked. Example:
     * A,B,A,C becomes A,B,C during the pass for i = 0.
     */
    private void removeDuplicate(List<Clock> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
    }

    /**
     * Builds the list to sync from the provider snapshot: duplicates are dropped, ids are
     * reassigned 1..n in list order, and the result is handed to both the send and the load
     * buffer.
     */
    private void compareList() {

        List<Clock> newClockList = mClockListBuffer.getClockList();
        List<Clock> mList = mloadClockListBuffer.getClockList();

        List<Clock> SaveList = new ArrayList<Clock>();
        ArrayList<Clock> list = new ArrayList<Clock>();
        SaveList.clear();
        list.clear();

        LogUtil.e(TAG, "LoadFromFile Error ");

        DaysOfWeek dow = new DaysOfWeek(0x7f);

        List<Clock> mSaveClockListBuffer = new ArrayList<Clock>();

        mSaveClockListBuffer.clear();

        removeDuplicate(newClockList);

        LogUtil.v(TAG, "newClockList.size() = " + newClockList.size());

        for (int i = 0; i < newClockList.size(); i++) {
            LogUtil.d(TAG, "clock = " + newClockList.get(i));
            Clock clock = newClockList.get(i);
            // Renumbering closes gaps left by skipped provider alarms or removed duplicates; for
            // example, snapshot ids 1, 3 and 4 become 1, 2 and 3.
            clock.setAlarmId(i + 1);

            mSaveClockListBuffer.add(newClockList.get(i));
        }
        for (int j = 0; j < mSaveClockListBuffer.size(); j++) {
            LogUtil.i(
                    TAG,
                    "[{LoadFromFile Error} the need saved List] mId = "
                            + mSaveClockListBuffer.get(j).getAlarmId() + " "
                            + mSaveClockListBuffer.get(j).getYear() + "/"
                            + mSaveClockListBuffer.get(j).getMonth() + "/"
                            + mSaveClockListBuffer.get(j).getDay() + " "
                            + mSaveClockListBuffer.get(j).getHour() + ":"
                            + mSaveClockListBuffer.get(j).getMinute() + " enable = "
                            + mSaveClockListBuffer.get(j).getEnable() + " exist = "
                            + mSaveClockListBuffer.get(j).getExist() + " sync = "
                            + mSaveClockListBuffer.get(j).getSync() + " status = "
                            + mSaveClockListBuffer.get(j).getStatus() + " smartalarmenable "
                            + mSaveClockListBuffer.get(j).getSmartAlarmEnable());
        }
        msendClockListBuffer.setClocks(mSaveClockListBuffer);
        mloadClockListBuffer.setClocks(mSaveClockListBuffer);

    }
    
    /**
     * Sets the sync flag on each clock held in the load buffer.
     */
    public void ReceiveTrue() {

        List<Clock> mClockList = mloadClockListBuffer.getClockList();

        for (int i = 0; i < mClockList.size(); i++) {
            Clock clock = mClockList.get(i);
            clock.setSync(true);
        }
    }

    /**
     * Renumbers the send list 1..n, pads it up to CLOCK_NUM with new clocks built with DaysOfWeek
     * 0x7f, then makes it the load buffer. Example: two clocks keep ids 1 and 2 and gain padding
     * clocks 3, 4 and 5.
     */
    public void ReceiveError() {

        List<Clock> mList = msendClockListBuffer.getClockList();

        DaysOfWeek dow = new DaysOfWeek(0x7f);
        for (int i = 0; i < mList.size(); i++) {
            Clock clock = mList.get(i);
            clock.setAlarmId(i + 1);
        }

        for (int i = mList.size(); i < CLOCK_NUM; i++) {
            Clock clock = new Clock(i + 1, dow, true, false);
            mList.add(clock);
        }

        mloadClockListBuffer.setClocks(mList);

    }

    @Override
    public void onBindSuccess() {
        super.onBindSuccess();
        Log.i("onBindSuccess Step");
        deleteFile(); // Always delete the old first

        // Leaves a file of CLOCK_NUM blank clocks for later loads; the order matters because
        // saveEmptyTable writes the buffer that createEmptyTable fills.
        createEmptyTable();
        saveEmptyTable();
    }

    /**
     * After update, one full pass runs: snapshot, load, merge, then send; setAllAlarm repeats the
     * first three steps through getAlarmCounts before it packs the list.
     */
    @Override
    public void run() {
        update();

        LogUtil.v(TAG, "run Step");

        handleUpdateClockAlarm();
        loadFromFile();
        compareList();
        setAllAlarm();
    }

    /**
     * Packs every clock in the send buffer into one payload: a count byte followed by a 10-byte
     * command per clock. Example: three clocks give 31 bytes, with commands at offsets 1, 11 and
     * 21.
     */
    private void setAllAlarm() {
        LogUtil.d(TAG, "setAllAlarm--->");
        BleCmdManager mBleComdManager = BleCmdManager.getBleCmdManager();
        int count = getAlarmCounts();
        LogUtil.i(TAG, "[setAllAlarm] count: " + count);
        if (count > 0) {
            byte[] temp = new byte[count * 10 + 1];
            temp[0] = (byte) count;
            for (int i = 0; i < count; i++) {
                AlarmBleEntity bleEntity = new AlarmBleEntity(msendClockListBuffer.getClock(i));
                byte[] cmd = bleEntity.makeSyncSingleAlarmCommand();
                // Each per-clock command must be at least 10 bytes long or arraycopy throws; bytes
                // beyond the tenth are not copied.
                System.arraycopy(cmd, 0, temp, i * 10 + 1, 10);
            }
            LogUtil.dumpHexWrite(TAG, temp, temp.length);
            AlarmBleEntity entity = new AlarmBleEntity();
            entity.setAllAlarmListValues(temp);
            AlarmBleModel.getInstance().bleSyncAlarm(entity, new BleDefaultSubscriber<BaseBleEntity>() {
                @Override
                public void onNext(BaseBleEntity bleEntity) {
                    super.onNext(bleEntity);
                    LogUtil.d(TAG, "setAllAlarm =" + bleEntity);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        } else if (count == 0) {
            AlarmBleEntity entity = new AlarmBleEntity();
            AlarmBleModel.getInstance().bleSyncAlarm(entity, new BleDefaultSubscriber<BaseBleEntity>() {
                @Override
                public void onNext(BaseBleEntity bleEntity) {
                    super.onNext(bleEntity);
                    LogUtil.d(TAG, "setAllAlarm =" + bleEntity);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        }
    }

    /**
     * This is not a plain getter: it rebuilds the snapshot, reloads the file and rewrites the send
     * and load buffers before returning the send list size.
     */
    private int getAlarmCounts() {
        LogUtil.d(TAG, "getAlarmCounts--->");
        handleUpdateClockAlarm();
        loadFromFile();
        compareList();

        return msendClockListBuffer.getListSize();
    }

    @Override
    public void onConnect() {
        Log.i("onConnect ");
        super.onConnect();
        // Every new connection resends the full alarm list.
        setAllAlarm();
    }

    private void handleUpdateClockAlarm() {
        ArrayList<Clock> cl = new ArrayList<Clock>();

        // Needs the context set in onCreate, so this must not run before it.
        ContentResolver cr = mContext.getContentResolver();

        List<Alarm> al = Alarm.getAlarms(cr, null);

        for (int i = 0; i < al.size(); i++) {
            Alarm alarm = al.get(i);
            Clock clock = null;
            // Repeating alarms carry no date, so year, month and day are set to 0.
            if (alarm.daysOfWeek.isRepeating()) {
                clock = new Clock(alarm.enabled, i + 1, 0, 0, 0, alarm.hour, alarm.minutes,
                        alarm.daysOfWeek, true, alarm.smart_alarm_enable, alarm.label);
            } else {
                // If it is not repeated, get the month, day and year
                List<AlarmInstance> ainstance = AlarmInstance.getInstancesByAlarmId(cr, alarm.id);
                // An alarm with no instance is skipped, leaving a gap in the i + 1 ids that
                // compareList later closes.
                if (ainstance.size() == 0) {
                    LogUtil.e(TAG, "The instance of alarm id: " + alarm.id + " is 0");
                    continue;
                } else if (ainstance.size() > 1) {
                    LogUtil.e(TAG, "The instance of alarm id: " + alarm.id + " is "
                            + ainstance.size());
                    for (int j = 0; j < ainstance.size(); j++) {
                        LogUtil.i(TAG, "[" + j + "] " + ainstance.get(j));
                    }
                }
                AlarmInstance instance = ainstance.get(0);     // Get the first alarm instance of this alarm
                // The clock stores the instance month plus one, so an instance month of 0 becomes
                // 1.
                clock = new Clock(alarm.enabled, i + 1, instance.mYear, instance.mMonth + 1,
                        instance.mDay, alarm.hour, alarm.minutes, alarm.daysOfWeek, true, alarm.smart_alarm_enable, alarm.label);
            }

            LogUtil.d(TAG, "handleUpdateClockAlarm Clock==>" + clock);

            cl.add(clock);
        }

        mClockListBuffer.setClocks(cl);
        LogUtil.v(TAG, "mClockListBuffer getListSize: " + mClockListBuffer.getListSize() + " ");
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int event = intent.getIntExtra("extra.sync.event.id", 0);

            if (BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE.equals(action)) {
                if (event == JRDCommand.CMDEnum.SYNC_SETTINGS_ALARM_REMINDER.mKey) {
                }
            } else if (ACTION_ALARM_CHANGED.equals(action)) {
                // Once changed has run, the whole list is resent to the band.
                changed();
                setAllAlarm();
            } else if (ACTION_ALARM_CURRENT_STOP.equals(action)) {
                AlarmBleEntity entity = new AlarmBleEntity();
                // Asks the band to stop the alarm that is ringing now; only a failure is shown to
                // the user, as a short toast.
                AlarmBleModel.getInstance().bleSendStopCurrentAlarm(entity, new BleDefaultSubscriber<BaseBleEntity>() {
                    @Override
                    public void onNext(BaseBleEntity bleEntity) {
                        super.onNext(bleEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(mContext, mContext.getString(R.string.sent_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

}
