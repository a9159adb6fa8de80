/*
 * Dialog-style screen for a ringing alarm: it shows the label from the launching intent and a stop
 * control. Stop sends an alarm-stop broadcast and closes the screen; other components can close it
 * by broadcasting ACTION_DIALOG_FINISH, which a receiver registered in onCreate listens for and
 * onDestroy unregisters.
 */
package com.cyrero.movebond.models.moveband;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.ApkConfig;

public class AlarmDialogActivity extends Activity {

    /**
     * Senders of this action need ApkConfig.BROADCAST_PERMISSION, because the receiver is
     * registered with that permission.
     */
    public static final String ACTION_DIALOG_FINISH = "com.cyrero.movebond.models.moveband.alarmDialogActivity.finish";

    private TextView tvLabel, tvStop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_dialog);
        if (android.os.Build.VERSION.SDK_INT > 20) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
        }
        initView();
        initEvent();
        initData();
        initReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFinishSelfReceiver != null) {
            unregisterReceiver(mFinishSelfReceiver);
        }
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DIALOG_FINISH);
        // The permission argument limits senders to holders of ApkConfig.BROADCAST_PERMISSION; the
        // null handler makes onReceive run on the main thread.
        registerReceiver(mFinishSelfReceiver, intentFilter, ApkConfig.BROADCAST_PERMISSION, null);
    }

    private void initView() {
        tvLabel = (TextView) findViewById(R.id.alarm_dialog_label_tv);
        tvStop = (TextView) findViewById(R.id.alarm_dialog_stop_tv);
    }

    private void initEvent() {
        if (tvStop != null) {
            tvStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("com.cyrero.movebond.clock.alarm_current_stop");
                    // Sent with no permission or target package, so any registered receiver for
                    // this action gets it; the dialog then closes itself.
                    sendBroadcast(intent);
                    finish();
                }
            });
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // The launching intent must carry an "alarm_bundle" extra, because getString is called on
        // the bundle without a null check.
        Bundle bundle = intent.getBundleExtra("alarm_bundle");
        String label = bundle.getString("alarm_label");
        if (tvLabel != null) {
            tvLabel.setText(label);
        }
    }

    private BroadcastReceiver mFinishSelfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only ACTION_DIALOG_FINISH, so any broadcast that reaches this
            // receiver closes the dialog.
            if (action.equals(ACTION_DIALOG_FINISH)) {
                finish();
            }
        }
    };
}
