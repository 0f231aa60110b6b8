/*
 * Appends one severe-level message to a text file through java.util.logging. Each call opens a new
 * FileHandler and closes it afterwards. Failures are caught and written to logcat instead of being
 * thrown.
 */
package com.solletor.newsmix.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class Logger {

    private Logger() {
    }

    /**
     * Log an error.. Log in default storage location
     *
     * @param str - Error Message
     **/
    public static void LogMessage(final String str) {

        FileHandler f = null;
        File logDirectory;
        String logPath;

        if (Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0) {
            logDirectory = Environment.getExternalStorageDirectory();
            logPath = logDirectory.getAbsolutePath();
        } else {
            logDirectory = Environment.getExternalStorageDirectory();
            logPath = logDirectory.getAbsolutePath();
        }

        String logFileName = "/douroosi_exceptionlog.txt";

        try {
            // The 262144-byte limit, a count of one file and append set to true make messages pile
            // up in a single file until the limit, after which FileHandler starts that file over.
            f = new FileHandler(logPath + logFileName, 262144, 1, true);
            f.setFormatter(new SimpleFormatter());

            // The CRLF goes after the message text; SimpleFormatter adds its own timestamp and
            // level line.
            LogRecord logRecord = new LogRecord(Level.SEVERE, str + "\r\n");

            f.publish(logRecord);
        } catch (Exception e) {
            Log.e("MyLog", "FileHandler exception", e);
        } finally {
            if (null != f) {
                // Closing in finally releases the file and its lock even when publishing fails.
                f.close();
            }
        }
    }

}
