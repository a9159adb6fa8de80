/*
 * A demo screen runs a native sleep algorithm on bundled test data and shows its output. Tapping
 * the floating button posts a clear message to the main-thread handler. The handler empties the
 * shared text buffer, runs the algorithm synchronously, and appends the elapsed time. Output lines
 * from the run and from the algorithm's callbacks are appended to the buffer, and each append
 * posts a refresh that copies the whole buffer into the text view.
 */
package com.test.jnitest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tcl.algorithm.jrdAlgorithm;

public class MainActivity extends AppCompatActivity {
    private final static String TAG = MainActivity.class.getSimpleName();
    public jrdAlgorithm jrdAlgorithmLib;
    TextView txt;
    public static boolean debugStatus = false;
    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper and every text view update runs there.
     */
    Handler MyHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int msg_type = message.what;
            switch (msg_type) {
                case 0: //clear
                    // The buffer is emptied before the run so that only this run's output is
                    // shown.
                    sb.delete(0, sb.length());
                    txt.setText("");
                    // calc_algorithm() runs before printf_msg is called, so its own lines land in
                    // the buffer ahead of the timing line. Their refresh messages wait in the
                    // queue until this case returns.
                    printf_msg("algorithm use time:" + calc_algorithm() + "ms");
                    break;
                case 1://printf msg
                    // Each refresh rewrites the full buffer rather than appending, so queued
                    // refreshes after the first one just repeat the same text.
                    txt.setText(sb.toString());
                    break;
            }
        }
    };

    public void printf_msg(String msg) {
        sb.append(msg + "\n");
        Message message = MyHandler.obtainMessage();
        message.what = 1;
        MyHandler.sendMessage(message);
    }

    public void printf_msg2(String msg) {
        // Adds no newline, so consecutive calls run together; bytes 1 and 2 produce "12".
        sb.append("" + msg);
        Message message = MyHandler.obtainMessage();
        message.what = 1;
        MyHandler.sendMessage(message);
    }

    /**
     * Only posts message 0; the clearing and the rerun happen later on the handler's thread.
     */
    public void printf_clear() {
        Message message = MyHandler.obtainMessage();
        message.what = 0;
        MyHandler.sendMessage(message);
    }

    /**
     * Shared by every print method and by the handler. It keeps growing until the next clear
     * message.
     */
    StringBuilder sb = new StringBuilder();

    public long calc_algorithm() {
        String version;
        int i;
        // The measured time covers getting the instance, the version query, feeding all samples
        // and finalizing, plus the buffer appends made along the way.
        long starttime = System.currentTimeMillis();
        //Get an instance of class jrdAlgorithm
        jrdAlgorithmLib = jrdAlgorithm.GetInstance(new AlgorithmCallback());
        //toggle debug status
        if (debugStatus == true) {
            // The flag is static, so it flips on every run: the first run sends true, the second
            // false, and so on.
            debugStatus = false;
        } else {
            debugStatus = true;
        }
        printf_msg("### algotirhm debug status = " + debugStatus + " ###");
        jrdAlgorithmLib.AlgotirhmSetDebugStatus(debugStatus);
        //Get algorithm version
        version = jrdAlgorithmLib.AlgotirhmGetVersion();
        printf_msg("### algotirhm version = " + version + " ###");
        Log.e(TAG, "###  algotirhm version =" + version);

        //Call AlgorithmDataIn() to send data to algorithm
        for (i = 0; i < jrdAlgorithmLib.test_sleep_data.length; i++) {
            // Each sample is passed together with its array index as the second argument.
            jrdAlgorithmLib.AlgorithmDataIn(jrdAlgorithmLib.test_sleep_data[i], i);
        }
        //Call AlgorithmFinalize() to finalize algorithm at last
        jrdAlgorithmLib.AlgorithmFinalize();
        long endtime = System.currentTimeMillis();

        Log.e(TAG, "###  algotirhm end!");
        return endtime - starttime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "clear dispaly ", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                printf_clear();
            }
        });
        txt = (TextView) findViewById(R.id.sample_text);
        // Uses the default unit of scaled pixels, which keeps the long output readable on screen.
        txt.setTextSize((float) 8.4);
    }


    class AlgorithmCallback implements jrdAlgorithm.AlgorithmActionCallBack {
        @Override
        public void jrdAlgorithmCallBack(byte[] actionValue) {
            // Logs the callback's byte array as received. Its length and elements are only printed
            // when it is non-null.
            Log.e(TAG, "############  flag =" + actionValue);
            printf_msg("############  flag =" + actionValue);
            if (actionValue != null) {
                Log.e(TAG, "############  flag length =" + actionValue.length);
                printf_msg("############  flag length =" + actionValue.length);
                for (int i = 0; i < actionValue.length; i++) {
                    printf_msg2("" + actionValue[i]);
                }
            }
        }

        @Override
        public void jrdAlgorithmCallBack(byte stageType, int timeStemp) {
            // Stage codes 1 to 4 get a named message. Any other value falls through to default and
            // is still reported with its timestamp.
            switch (stageType) {
                case 1: // light sleep
                    Log.e(TAG, "###  ALGORITHM_LIGHT_SLEEP_MODE timeStemp=" + timeStemp);
                    printf_msg("###  timeStemp=" + timeStemp + " enter light sleep");
                    break;
                case 2: // deep sleep
                    Log.e(TAG, "###  ALGORITHM_DEEP_SLEEP_MODE timeStemp=" + timeStemp);
                    printf_msg("###  timeStemp=" + timeStemp + " enter deep sleep");
                    break;
                case 3: // wake up
                    Log.e(TAG, "###  ALGORITHM_WAKE_UP_MODE timeStemp=" + timeStemp);
                    printf_msg("###  timeStemp=" + timeStemp + " enter wake up");
                    break;
                case 4: // idle
                    Log.e(TAG, "###  ALGORITHM_IDLE_MODE timeStemp=" + timeStemp);
                    printf_msg("###  timeStemp=" + timeStemp + " enter idle");
                    break;
                default:
                    Log.e(TAG, "###  default timeStemp=" + timeStemp);
                    printf_msg("###  default timeStemp=" + timeStemp);
                    break;
            }
        }
    }
}
