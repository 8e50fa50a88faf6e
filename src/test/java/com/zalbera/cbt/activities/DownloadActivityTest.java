/*
 * Drives the bank download screen end to end under Robolectric. A local stub server answers the
 * bank index request. The test then clicks download and plays the download manager's part: it
 * copies the bank file into the request's destination and broadcasts completion. It then checks
 * the installed database, the settings written, the snackbar and the activity result. It ends by
 * calling installDatabase with names that point outside the databases folder or at a bank that was
 * not downloaded, and checks that settings 1 and 5 and the file system stay as they were.
 */
package com.zalbera.cbt.activities;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbera.cbt.Host;
import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.R;
import com.zalbera.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    /** Lists the repertory's index, downloads WIN.db and installs it; installDatabase refuses non-plain names and a missing download. */
    @Test
    public void downloadInstallsBank() throws Exception {
        // The server must be up before the activity is built, because setup() is what triggers the
        // index request.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // SettingManager needs the application before the activity runs and before the assertions
        // read settings 1, 5 and the user data.
        SettingManager.init(app);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.linearLayout);
        // The index arrives asynchronously, so the test waits until both rows checked below have
        // been added to the list.
        Host.until(() -> list.getChildCount() == 2);
        List<String> texts = new ArrayList<>();
        Host.texts(list, texts);
        assertTrue(texts.toString(), texts.containsAll(List.of("Windows 基础", "1.0", "测试组", "思想道德修养", "1.1", "有更新", "修正两道题的答案")));
        // The first row is only required not to be VISIBLE, so either GONE or INVISIBLE passes.
        assertNotEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.update).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.update).getVisibility());

        list.getChildAt(0).findViewById(R.id.download).performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(DownloadManager.class);
        // The shadow records every enqueued request. Index 0 is the only one enqueued here, and
        // its id 0 is the id the completion broadcast carries.
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals(Uri.parse("https://downloads.example/Resources/raw/master/com.zalbera.cbt/DBS/WIN.db"), shadowOf(request).getUri());
        // Robolectric's DownloadManager fetches nothing, so the test puts the bank file at the
        // destination itself before marking the request successful.
        Files.copy(Paths.get("stubs/www/downloads.example/Resources/raw/master/com.zalbera.cbt/DBS/WIN.db"),
                Paths.get(shadowOf(request).getDestination().getPath()));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Idling runs the completion receiver and the install it starts on the main looper before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("WIN.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // Nine is the question total over the three tables of the downloaded WIN.db file.
            assertEquals(9, DatabaseUtils.queryNumEntries(db, "PD") + DatabaseUtils.queryNumEntries(db, "DX") + DatabaseUtils.queryNumEntries(db, "DD"));
        }
        assertEquals("WIN.db", SettingManager.getStringById(1));
        assertEquals("1", SettingManager.getStringById(5));
        // Installing must leave exactly three rows of user data.
        assertEquals(3, SettingManager.getUserData().getCount());
        assertEquals("下载完成", ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals(1, shadowOf(activity).getResultCode());

        File outside = new File(app.getFilesDir(), "x.db");
        // With the cached download removed, "SX.db" has no file to install. The other two names
        // are refused for their shape: one climbs a folder and one is an absolute path.
        new File(app.getExternalFilesDir("Cache"), "download.temp").delete();
        for (String name : new String[]{"../x.db", outside.getPath(), "SX.db"}) {
            activity.installDatabase(name, "9");
            assertEquals("WIN.db", SettingManager.getStringById(1));
            assertEquals("1", SettingManager.getStringById(5));
        }
        // Neither the files-dir target nor a file one folder above the databases folder may exist,
        // so no copy landed outside.
        assertFalse(outside.exists());
        assertFalse(new File(activity.getDatabasePath("x").getParentFile().getParentFile(), "x.db").exists());
    }
}
