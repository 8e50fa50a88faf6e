/*
 * Robolectric tests of the crash path: the default uncaught-exception handler in place under the
 * test application writing a dated log, pruning old logs, finishing activities and opening
 * FeedbackActivity; a newly built PeanutUncaughtExceptionHandler passing the throwable on; and the
 * three feedback buttons. The first test replaces the security manager for a while so that the
 * handler's process exit becomes a catchable exception.
 */
package com.zalbera.cbt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.activities.FeedbackActivity;
import com.zalbera.cbt.activities.HomeActivity;
import com.zalbera.cbt.produce.Step0;
import com.zalbera.cbt.produce.Step4;
import com.zalbera.sdk.crashhandler.PeanutUncaughtExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashFeedbackTest {
    /** The default handler appends to CrashLog/<today>.log, drops the 3-day-old log, finishes the activities, opens feedback. */
    @Test
    public void crashLogsAndOpensFeedback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingManager.init(app);
        File dir = new File(app.getFilesDir(), "CrashLog");
        dir.mkdirs();
        LocalDate today = LocalDate.now();
        // Logs for three days ago, two days ago and today, each holding one earlier line, so the
        // test can see that today's is appended to and that only the 3-day-old one is removed.
        File old = new File(dir, today.minusDays(3) + ".log"), kept = new File(dir, today.minusDays(2) + ".log"), log = new File(dir, today + ".log");
        for (File f : new File[]{old, kept, log}) Files.write(f.toPath(), "earlier\n".getBytes());
        // Two live activities; both must be finishing afterwards, and feedback is expected to be
        // started from current, the later one.
        Activity other = Robolectric.buildActivity(Step0.class).setup().get();
        Activity current = Robolectric.buildActivity(Step4.class).setup().get();
        // Every permission is allowed, but System.exit throws instead, so the handler's exit ends
        // the call here rather than the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            // Reaching this line means the handler returned without exiting.
            fail("no exit");
        } catch (SecurityException e) {
            // The exit status must be 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so that later tests do not run with exits blocked.
            System.setSecurityManager(null);
        }
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The earlier line must still come first, proving the crash was appended rather than
        // overwriting the file.
        assertTrue(text, text.startsWith("earlier\n") && text.contains("java.lang.IllegalStateException: boom"));
        assertFalse(old.exists());
        assertTrue(kept.exists());
        assertTrue(other.isFinishing());
        assertTrue(current.isFinishing());
        Intent feedback = shadowOf(current).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The log extra holds a header line, then the message, then the first line of the stack
        // trace.
        assertTrue(feedback.getStringExtra("log").contains("==========Crash Trace==========\nboom\njava.lang.IllegalStateException: boom"));
    }

    /** Without a callback the crash is logged, then handed on to the handler that was the default before. */
    @Test
    public void handlerHandsTheCrashOn() {
        // The test relies on the handler taking the current default at construction, so a
        // recording lambda is the default only while the handler is built and the real default
        // comes back right after.
        List<Throwable> passed = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
        PeanutUncaughtExceptionHandler handler = new PeanutUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(before);
        handler.init(RuntimeEnvironment.getApplication());
        Throwable boom = new IllegalStateException("boom");
        // No callback is registered, so the throwable must reach the recorder.
        handler.uncaughtException(Thread.currentThread(), boom);
        // Comparing with a one-element list also checks that it was passed on exactly once.
        assertEquals(List.of(boom), passed);
    }

    /** 查看日志 shows the log text, 重启 opens HomeActivity, 退出 closes. */
    @Test
    public void feedbackButtons() {
        // FeedbackActivity gets the text under "log" and must pass it on to the log screen, which
        // reads its own extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("log", "L1\nboom");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        feedback.findViewById(R.id.error).performClick();
        // The intent FeedbackActivity started drives a real log activity, checking that the text
        // arrives unchanged.
        log screen = Robolectric.buildActivity(log.class, shadowOf(feedback).getNextStartedActivity()).setup().get();
        assertEquals("L1\nboom", ((TextView) screen.findViewById(R.id.log)).getText().toString());
        feedback.findViewById(R.id.restart).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
        assertTrue(feedback.isFinishing());
        // A new activity is built, because the first one is already finishing.
        FeedbackActivity other = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        other.findViewById(R.id.exit).performClick();
        assertTrue(other.isFinishing());
        // Exit must start nothing, unlike restart.
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
