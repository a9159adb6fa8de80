package com.cyrero.movebond.models.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.bleTask.peripheral.FindmeRing;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.util.LogUtil;

/**
 * Shown when the band looks for the phone: rings and vibrates through FindmeRing until the ring
 * is over, the user taps "found", or the band cancels. The first two report the end to the band.
 */
public class PopFindMeNoticeActivity extends Activity {
    private static final String TAG = "PopFindMeNoticeActivity";

    public static final String ACTION_CANCEL_FINDME = "com.cyrero.movebond.models.activity.PopFindMeNoticeActivity.cancelFindme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The band may look for the phone while the screen is off or locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_pop_findme_notice);

        findViewById(R.id.findme_notice_found_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "found by user");
                JRDCommandManager.getInstance().sendCommand(JRDCommand.CMDEnum.SEND_FINE_ME_RESULT, null);
                finish();
            }
        });

        registerReceiver(mCancelReceiver, new IntentFilter(ACTION_CANCEL_FINDME), ApkConfig.BROADCAST_PERMISSION, null);
        FindmeRing.callmFindmeRemind(this);
    }

    @Override
    protected void onDestroy() {
        FindmeRing.cancelFindmeRemind();
        unregisterReceiver(mCancelReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "cancelled by band");
            finish();
        }
    };
}
