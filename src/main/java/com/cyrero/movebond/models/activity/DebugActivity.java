/*
 * Debug screen that broadcasts a request for debug information when its button is tapped and
 * appends each reply broadcast to a text view. A reply may carry a text part, a byte part or both,
 * and each part present goes on its own line, with the bytes as spaced two-digit hex. The receiver
 * is registered in onCreate and unregistered in onDestroy, so replies are collected only while the
 * activity exists.
 */
package com.cyrero.movebond.models.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.common.BaseActivity;

/**
 * Asks the band for its debug information (SettingTask sends the request) and lists every answer
 * SettingTask broadcasts back, as text and as hex bytes.
 */
public class DebugActivity extends BaseActivity {

    /**
     * Sent on each tap of the send button, with no extras.
     */
    private static final String ACTION_SEND_DEBUG = "com.cyrero.movebond.models.activity.debugactivity.senddebug";
    /**
     * Replies arrive under this action, with the extras "content" (text) and "content_bytes" (raw
     * bytes).
     */
    private static final String ACTION_DEBUG_CONTENT = "com.cyrero.movebond.models.activity.debugactivity.senddebug.content";

    private TextView mContentText;

    private BroadcastReceiver mDebugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra("content");
            byte[] bytes = intent.getByteArrayExtra("content_bytes");
            StringBuilder builder = new StringBuilder();
            if (content != null) {
                builder.append(content).append('\n');
            }
            if (bytes != null) {
                for (byte b : bytes) {
                    // Formatter treats a negative byte as unsigned, so -1 prints as "FF" and 10
                    // prints as "0A".
                    builder.append(String.format("%02X ", b));
                }
                builder.append('\n');
            }
            // append keeps the earlier replies, so repeated requests add up in the view.
            mContentText.append(builder.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.debug);
        mContentText = (TextView) findViewById(R.id.debug_content_tv);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.debug_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is not answered here; any reply comes back later through
                // mDebugReceiver.
                sendBroadcast(new Intent(ACTION_SEND_DEBUG));
            }
        });
        IntentFilter filter = new IntentFilter(ACTION_DEBUG_CONTENT);
        // From API 33 a receiver registered at runtime must say whether it is exported; here it is
        // not, so only this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mDebugReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // On older versions the receiver is guarded by the app's broadcast permission instead,
            // so only senders holding that permission reach it.
            registerReceiver(mDebugReceiver, filter, ApkConfig.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the activity would leak the receiver.
        unregisterReceiver(mDebugReceiver);
    }
}
