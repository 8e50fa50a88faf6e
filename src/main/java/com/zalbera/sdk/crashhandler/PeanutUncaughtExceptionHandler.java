/*
 * On each crash, save2Files builds one record from the cause-chain text (getString), the thread
 * details (getThread) and, when enabled, a logcat dump (getLogcat). Before writing, it deletes the
 * file dated cacheDays back. The setters only change fields that the crash path reads. Both
 * callback overloads then run, and the crash goes to the earlier handler.
 */
package com.zalbera.sdk.crashhandler;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Appends each uncaught exception to a per-day file under CrashLog in the app's files directory,
 * then calls the optional callback and hands the crash on. init must run before a crash is handled.
 */
public class PeanutUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * -d dumps the current buffer and exits, so the read loop reaches end of stream; -v time adds
     * timestamps to each line.
     */
    private static final String[] COMMAND_READ = new String[]{"logcat", "-d", "-v", "time"};

    /**
     * Clears the buffer after each dump, so the next report holds only newer lines.
     */
    private static final String[] COMMAND_CLEAR = new String[]{"logcat", "-c"};

    /**
     * Off by default; getLogcat then writes "DISABLED" into the report.
     */
    private boolean LogcatEnabled = false;

    private Context context;
    /**
     * Age in days of the single file deleted at each crash. Only the file exactly that many days
     * old is removed, so files from days with no crash are not cleaned up.
     */
    private int cacheDays = 3;
    private OnExceptionCaught onExceptionCaught;
    /**
     * The default handler from before this one was made. Each crash is handed on to it after the
     * report, as Android's own ends the process.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    /*是否读取Logcat*/
    public void setLogcatEnabled(boolean enabled) {
        this.LogcatEnabled = enabled;
    }

    /*日志保留天数*/
    public void setCacheDays(int days) {
        this.cacheDays = days;
    }

    public void setOnExceptionCaught(OnExceptionCaught onExceptionCaught) {
        this.onExceptionCaught = onExceptionCaught;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        /*写入文件*/
        this.save2Files(t, e);
        /*异常回调*/
        if (onExceptionCaught != null) {
            // Both overloads run in turn; the second gets the localized message and the full stack
            // text from getString.
            onExceptionCaught.OnCaught(t, e);
            onExceptionCaught.OnCaught(e.getLocalizedMessage(), this.getString(e));
        }
        // When there was no earlier handler, handling ends here.
        if (previous != null)
            previous.uncaughtException(t, e);
    }

    /**
     * Must run before any crash, because save2Files reads context.getFilesDir() with no null
     * check.
     */
    public void init(Context context) {
        this.context = context;
    }

    private String getString(Throwable e) {
        Throwable cause = e;
        StringWriter info = new StringWriter();
        PrintWriter printer = new PrintWriter(info);
        // Appends each throwable's full trace in turn, starting with the outermost and then each
        // getCause, until the chain ends.
        while (cause != null) {
            cause.printStackTrace(printer);
            cause = cause.getCause();
        }
        printer.close();
        return info.toString();
    }

    private String getThread(Thread t) {
        StringBuilder stringBuilder = new StringBuilder();
        // A null thread gives an empty section in the report.
        if (t != null) {
            stringBuilder.append("id=").append(t.getId()).append("\n");
            stringBuilder.append("name=").append(t.getName()).append("\n");
            stringBuilder.append("priority=").append(t.getPriority()).append("\n");
            if (t.getThreadGroup() != null) {
                stringBuilder.append("groupName=").append(t.getThreadGroup().getName()).append("\n");
            }
        }
        return stringBuilder.toString();
    }

    @SuppressLint("NewApi")
    private String getLogcat() {
        if (!LogcatEnabled)
            return "DISABLED";
        try {
            // Output is read in 1 KB chunks until end of stream and collected in memory before
            // being turned into a String.
            Process process = Runtime.getRuntime().exec(COMMAND_READ);
            InputStream inputStream = process.getInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            process.destroy();
            // The buffer is cleared only after a successful read.
            Runtime.getRuntime().exec(COMMAND_CLEAR);
            return new String(byteArrayOutputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException at any step leaves "NONE" in the report.
        return "NONE";
    }

    /*写入文件*/
    private void save2Files(Thread t, Throwable e) {
        try {
            // mkdirs returns false when the folder already exists; the result is not checked.
            new File(context.getFilesDir() + "/CrashLog").mkdirs();
            //删除之前的文件
            new File(context.getFilesDir() + "/CrashLog/" + this.getDeleteFileName()).delete();
            //写入加入内部储存空间
            FileOutputStream fileOutputStream = new FileOutputStream(
                    context.getFilesDir() + "/CrashLog/" + this.getTodayFileName(),
                    true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            outputStreamWriter.write("\n\r" + "<==========CRASH==========>" +
                    "\n\r" + this.getString(e) +
                    "\n\r" + "==========THREAD==========" +
                    "\n\r" + this.getThread(t) +
                    "\n\r" + "==========LOGCAT==========" +
                    "\n\r" + this.getLogcat() + "\n\r");
            outputStreamWriter.flush();
            fileOutputStream.flush();
            fileOutputStream.close();
            outputStreamWriter.close();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /*今天的文件名*/
    private String getTodayFileName() {
        // Year-month-day names sort by date and match the names that getDeleteFileName builds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        Date date = new Date();
        return simpleDateFormat.format(date) + ".log";
    }

    /*需要删除的文件名*/
    private String getDeleteFileName() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Steps back cacheDays days. With cacheDays 0 this is today's file, so it is deleted just
        // before the new record is written and only the latest crash remains.
        calendar.add(Calendar.DATE, this.cacheDays * -1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        return simpleDateFormat.format(calendar.getTime()) + ".log";
    }

    /*异常捕获接口*/
    public interface OnExceptionCaught {
        void OnCaught(String msg, String thread);

        void OnCaught(Thread t, Throwable e);
    }
}
