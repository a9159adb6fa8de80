/*
 * Appends timestamped one-line records of user operations and update results to report.txt in a
 * fota subfolder of the app's private files directory, after echoing each line to the info log.
 * Both public methods build a line with a fixed prefix and pass it to one synchronized static
 * writer, so writes from this class happen one at a time.
 */
package com.cyrero.movebond.fota.utils;

import android.content.Context;

import com.cyrero.movebond.util.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Keeps a local record of the user's update operations and the update results, in the fota log
 * folder.
 */
public class ReportUtil {

    private static final String TAG = "ReportUtil";

    private static final String REPORT_FILE = "report.txt";

    /**
     * A null operation or value is written as the text "null", because it is joined by string
     * concatenation.
     */
    public static void sendUserOperation(Context context, String operation, String value) {
        write(context, "operation " + operation + " " + value);
    }

    public static void sendUpdateResult(Context context, String result, String data) {
        write(context, "result " + result + " " + data);
    }

    private static synchronized void write(Context context, String line) {
        LogUtil.i(TAG, line);
        File folder = new File(context.getFilesDir(), "fota");
        folder.mkdirs();
        FileWriter writer = null;
        try {
            // The true flag opens the file in append mode, so the file grows with each call and
            // nothing here trims it.
            writer = new FileWriter(new File(folder, REPORT_FILE), true);
            // Each record is the epoch milliseconds, a space, the line and a newline, for example
            // "<millis> result ok data".
            writer.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (IOException e) {
            // A failed write is only logged as a warning, and the caller is not told.
            LogUtil.w(TAG, e.toString());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
