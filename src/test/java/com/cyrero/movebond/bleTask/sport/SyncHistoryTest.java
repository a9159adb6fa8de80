/*
 * Writes band history through SportDataDisposeInterface into the content provider and reads it
 * back from the hourly step, day summary, sleep summary and sleep detail tables. Every timestamp
 * is in seconds and relative to day, which is midnight two days back, so all data lies in the
 * past. setUp stores a fixed band MAC and then reads the user and device ids from CloudURL. Every
 * query filters on those ids plus a yyyyMMdd date. The sleep tests insert detail segments directly
 * and check the summary that results.
 */
package com.cyrero.movebond.bleTask.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;

import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.Cloud;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.fitness.StepDayFragment;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Band history into the database: minutes to the hourly steps and the day's summary, the sleep
 * algorithm over a night, and an edit of the night's bed and wake times.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncHistoryTest {

    /**
     * Seconds, to match the second-based timestamps used here.
     */
    private static final long HOUR = 3600;

    private Application app;
    private ContentResolver resolver;
    private String user;
    private String device;
    /** 00:00 two days ago, local time, in seconds */
    private long day;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        SyncSettingsDataPreference.getInstance(app).setDeviceBandMac("C0:FF:EE:00:00:01");
        user = CloudURL.USER_ID();
        // Read after the band MAC is stored, so the queries use the ids CloudURL gives with that
        // MAC set.
        device = CloudURL.DEVICE_ID();
        // Divides the millisecond day start by 1000, then goes back two days of 86400 seconds
        // each.
        day = BondDateUtil.getDayStartTimestamp(System.currentTimeMillis()) / 1000 - 2 * 24 * HOUR;
    }

    // a minute record as the band's history parser makes it
    private SportBleEntity minute(long time, int steps, int sleepFlag) {
        float zone = TimeUtil.getCurrentTimeZone();
        SportBleEntity entity = new SportBleEntity();
        entity.setUser_id(user);
        entity.setDevice_id(device);
        entity.setTimestamp(time);
        // The date comes from the time plus eight hours, so an evening minute files under the next
        // day. For example, 22:00 the day before day plus 8 hours is 06:00 on day, which gives
        // day's date.
        entity.setDate(BondDateUtil.getConstantDate(time + 8 * HOUR, zone, "yyyyMMdd"));
        entity.setSteps(steps);
        entity.setData_type(steps > 0 ? SportBleEntity.SPORT_WALK : 0);
        entity.setSportData(steps > 0);
        entity.setSleep_flag(sleepFlag);
        entity.setDirty(true);
        entity.setXinfo3(zone + "");
        return entity;
    }

    /**
     * Rows come back in time_start order, which the detail checks rely on.
     */
    private Cursor query(android.net.Uri uri, String date) {
        return resolver.query(uri, null, "date=? and user_id=? and device_id=?",
                new String[]{date, user, device}, "time_start ASC");
    }

    private long ymdhm(long time) {
        // The result is a long of the form yyyyMMddHHmm, so 07:30 ends in 0730.
        return BondDateUtil.getConstantDate(time, "yyyyMMddHHmm");
    }

    @Test
    public void minutesGiveStepDayHoursAndSummary() {
        List<SportBleEntity> minutes = new ArrayList<>();
        // 09:00 with 50 steps and 09:01 with 60 fall in hour 9. 10:30 with 70 falls in hour 10.
        minutes.add(minute(day + 9 * HOUR, 50, 0));
        minutes.add(minute(day + 9 * HOUR + 60, 60, 0));
        minutes.add(minute(day + 10 * HOUR + 1800, 70, 0));
        SportDataDisposeInterface.insertOriginalData(resolver, minutes);
        // the sport calculation runs in the service the insert starts
        Intent started;
        // The loop drains every started service but only runs the sport-calculation intent,
        // handled directly on a built IntentService.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if ("com.cyrero.movebond.action.ACTION_MATH_SPORT".equals(started.getAction())) {
                Robolectric.buildIntentService(ServiceDataSyncService.class, started).create().handleIntent();
            }
        }

        StepDayFragment fragment = new StepDayFragment();
        // The fragment is never attached, so its context is set by hand.
        fragment.mContext = app;
        // Noon of day in milliseconds, which selects that day's hours.
        fragment.setTime(day * 1000 + 12 * HOUR * 1000);
        // The loader is run synchronously on this thread.
        Cursor hours = ((CursorLoader) fragment.onCreateLoader(0, null)).loadInBackground();
        long date = BondDateUtil.getConstantDate(day, "yyyyMMdd");
        assertEquals(2, hours.getCount());
        hours.moveToFirst();
        // dateHour is the date times 100 plus the hour, so hour 9 gives yyyyMMdd09. 50 and 60 sum
        // to 110.
        assertEquals(date * 100 + 9, hours.getLong(hours.getColumnIndex("dateHour")));
        assertEquals(110, hours.getInt(hours.getColumnIndex("steps")));
        hours.moveToNext();
        assertEquals(70, hours.getInt(hours.getColumnIndex("steps")));
        hours.close();
        // the cloud upload reads the newest hour through a MAX() projection
        assertEquals(date * 100 + 10, SportDataDisposeInterface.queryBiggestSportTime(resolver));

        Cursor summary = resolver.query(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, null,
                "date=? and user_id=? and device_id=?", new String[]{String.valueOf(date), user, device}, null);
        assertTrue(summary.moveToFirst());
        // 50 + 60 + 70 = 180.
        assertEquals(180, summary.getInt(summary.getColumnIndex("totalSteps")));
        summary.close();
    }

    @Test
    public void disposeSleepFindsTheNight() throws InterruptedException {
        // up at 22:00, light rest from 23:00, still 01:00-03:00, awake 04:00-04:05, up from 06:00
        long night = day - 2 * HOUR;
        List<SportBleEntity> minutes = new ArrayList<>();
        for (int m = 0; m < 10 * 60; m++) {
            // Flag 5 marks 22:00-23:00, 04:00-04:05 and 06:00 onward; flag 1 marks 01:00-03:00;
            // flag 2 marks the rest.
            int flag = m < 60 || (m >= 360 && m < 365) || m >= 480 ? 5 : m >= 180 && m < 300 ? 1 : 2;
            minutes.add(minute(night + m * 60, 0, flag));
        }
        SportDataDisposeInterface.insertOriginalData(resolver, minutes);
        SportDataDisposeInterface.disposeSleep(app);

        String date = String.valueOf(BondDateUtil.getConstantDate(day, "yyyyMMdd"));
        Cursor summary = query(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, date);
        // The summary is written asynchronously, so the test polls up to 100 times, 50 ms apart,
        // for about five seconds in all.
        for (int i = 0; i < 100 && summary.getCount() == 0; i++) {
            summary.close();
            Thread.sleep(50);
            summary = query(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, date);
        }
        assertTrue(summary.moveToFirst());
        assertEquals(ymdhm(night + HOUR), summary.getLong(summary.getColumnIndex("time_start")));
        assertEquals(ymdhm(night + 8 * HOUR), summary.getLong(summary.getColumnIndex("time_end")));
        // 23:00 to 06:00 is 420 minutes, less the 5 awake minutes, which gives 415.
        assertEquals(415, summary.getInt(summary.getColumnIndex("total_minutes")));
        assertEquals(100, summary.getInt(summary.getColumnIndex("deep_minutes")));
        summary.close();

        // light, deep, light, awake, light; a night that is over is marked END_MODE
        Cursor detail = query(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, date);
        // Expected in time order: light, deep, light, then the 04:00 awake stretch, then light.
        int[] types = {3, 4, 3, 5, 3};
        assertEquals(types.length, detail.getCount());
        for (int type : types) {
            detail.moveToNext();
            assertEquals(type, detail.getInt(detail.getColumnIndex("sleep_type")));
            assertEquals(SportDataDisposeInterface.END_MODE, detail.getInt(detail.getColumnIndex("xinfo1")));
        }
        detail.close();
    }

    @Test
    public void sleepEditRecomputesSummary() {
        // light 23:00-01:00, deep 01:00-03:00, light 03:00-06:00 of the night before the date
        long night = day - HOUR;
        long date = BondDateUtil.getConstantDate(day, "yyyyMMdd");
        // 23:00-01:00 light, 01:00-03:00 deep, 03:00-06:00 light.
        int[][] segments = {{3, 0, 2}, {4, 2, 4}, {3, 4, 7}};
        insertSleep(night, date, segments);

        // the person corrects bed time to 00:00 and wake time to 05:00
        SportDataDisposeInterface.editSleepData(app, day, day + 5 * HOUR, device, user, day + 5 * HOUR);

        Cursor summary = query(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, String.valueOf(date));
        assertEquals(1, summary.getCount());
        summary.moveToFirst();
        assertEquals(ymdhm(day), summary.getLong(summary.getColumnIndex("time_start")));
        assertEquals(ymdhm(day + 5 * HOUR), summary.getLong(summary.getColumnIndex("time_end")));
        // 00:00 to 05:00 is 300 minutes.
        assertEquals(300, summary.getInt(summary.getColumnIndex("total_minutes")));
        // The whole 01:00-03:00 deep segment falls inside the new span, giving 120 minutes.
        assertEquals(120, summary.getInt(summary.getColumnIndex("deep_minutes")));
        // 00:00-01:00 and 03:00-05:00 of light make 60 + 120 = 180.
        assertEquals(180, summary.getInt(summary.getColumnIndex("light_minutes")));
        summary.close();
    }

    // workout minutes on a Sunday and on the Monday of the week after: the Me screen's badge scan after the sync
    // comes to an end
    @Test
    public void workoutScanEndsPastWeekEnd() {
        user = "u-workout";
        // The account uid is set to the user the minutes are written for.
        AccountModel.getInstance().getCurrentAccount().setUid(user);
        Calendar sunday = Calendar.getInstance();
        sunday.setTimeInMillis(day * 1000);
        // Steps back to Sunday, then two more weeks. For example, a Wednesday (DAY_OF_WEEK 4) goes
        // back 3 + 14 = 17 days. day is midnight, so start is midnight too.
        sunday.add(Calendar.DATE, -14 - (sunday.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        long start = sunday.getTimeInMillis() / 1000;
        List<SportBleEntity> minutes = new ArrayList<>();
        // Sunday 10:00 and the Monday eight days later at 10:00. Each gets 20 minutes of 100
        // steps.
        for (long first : new long[]{start + 10 * HOUR, start + 8 * 24 * HOUR + 10 * HOUR}) {
            for (int m = 0; m < 20; m++) {
                minutes.add(minute(first + m * 60, 100, 0));
            }
        }
        SportDataDisposeInterface.insertOriginalData(resolver, minutes);
        // The badge scan's last calculation time is set to that Sunday.
        SyncSettingsDataPreference.getInstance(app).setLastCalAchievmentTime(start);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoaderManager loaders = main.getSupportFragmentManager().findFragmentByTag("TAG_ME_FRAG").getLoaderManager();
        app.sendBroadcast(new Intent("SYNC_SPORT_DATA_COMPLETE"));
        // Idling the main looper delivers the broadcast, after which loader 13 is expected to
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(loaders.getLoader(13));
        // the scan drops its loader when it is done
        Cloud.await(() -> loaders.getLoader(13) == null);
    }

    // a bed time that falls in an unstored stretch of the night (up 01:00-02:00) is still saved
    @Test
    public void sleepEditFromAGapInTheNight() {
        long night = day - HOUR;
        long date = BondDateUtil.getConstantDate(day, "yyyyMMdd");
        // Light 23:00-01:00, nothing stored 01:00-02:00, deep 02:00-04:00, light 04:00-06:00.
        int[][] segments = {{3, 0, 2}, {4, 3, 5}, {3, 5, 7}};
        insertSleep(night, date, segments);

        // bed time 01:30, wake time 05:00
        SportDataDisposeInterface.editSleepData(app, day + 90 * 60, day + 5 * HOUR, device, user, day + 5 * HOUR);

        Cursor summary = query(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, String.valueOf(date));
        assertTrue(summary.moveToFirst());
        assertEquals(ymdhm(day + 90 * 60), summary.getLong(summary.getColumnIndex("time_start")));
        assertEquals(ymdhm(day + 5 * HOUR), summary.getLong(summary.getColumnIndex("time_end")));
        summary.close();
    }

    // two bands' nights on the same date each keep their own summary
    @Test
    public void sleepSummaryKeptPerBand() {
        long night = day - HOUR;
        long date = BondDateUtil.getConstantDate(day, "yyyyMMdd");
        // The other band is written first, then the band from setUp.
        String[] bands = {"C0:FF:EE:00:00:02", device};
        for (int b = 0; b < bands.length; b++) {
            List<SportBleEntity> entities = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                SportBleEntity entity = new SportBleEntity();
                entity.setUser_id(user);
                entity.setDevice_id(bands[b]);
                entity.setDate(date);
                entity.setSleepType(3 + i);
                // Band b's segments are shifted b hours. The other band's night starts at 23:00
                // and its own at 00:00.
                entity.setTime_start(ymdhm(night + (i + b) * HOUR));
                entity.setTime_end(ymdhm(night + (i + b + 1) * HOUR));
                entities.add(entity);
            }
            SportDataDisposeInterface.bulkInsertSleepDetail(resolver, entities);
        }

        Cursor other = resolver.query(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, null,
                "date=? and user_id=? and device_id=?", new String[]{String.valueOf(date), user, bands[0]}, null);
        assertTrue(other.moveToFirst());
        assertEquals(ymdhm(night), other.getLong(other.getColumnIndex("time_start")));
        other.close();
        Cursor own = query(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, String.valueOf(date));
        assertTrue(own.moveToFirst());
        // Its own summary starts an hour after the other band's, so the first band's row did not
        // absorb it.
        assertEquals(ymdhm(night + HOUR), own.getLong(own.getColumnIndex("time_start")));
        own.close();
    }

    // stores the night's segments {sleep type, start hour, end hour} from the given start
    private void insertSleep(long night, long date, int[][] segments) {
        List<SportBleEntity> entities = new ArrayList<>();
        for (int[] segment : segments) {
            SportBleEntity entity = new SportBleEntity();
            entity.setUser_id(user);
            entity.setDevice_id(device);
            entity.setDate(date);
            entity.setSleepType(segment[0]);
            entity.setTime_start(ymdhm(night + segment[1] * HOUR));
            entity.setTime_end(ymdhm(night + segment[2] * HOUR));
            entities.add(entity);
        }
        SportDataDisposeInterface.bulkInsertSleepDetail(resolver, entities);
    }
}
