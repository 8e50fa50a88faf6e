/*
 * Runs CrawlerActivity against the stub server twice: once declining the warning dialog, which
 * must finish the activity, and once accepting it, after which the console text, the total bar and
 * the five per-bank databases are checked. The database checks open each bank file directly and
 * compare row counts of the PD, DX and DD tables.
 */
package com.zalbera.cbt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.zalbera.cbt.activities.CrawlerActivity;
import com.zalbera.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrawlerTest {
    /** Banner and warning; 打扰了 closes; 继续 fills the five banks by the Result rule and counts them. */
    @Test
    public void crawlerFillsBanks() {
        StubServer.start();
        CrawlerActivity declined = Robolectric.buildActivity(CrawlerActivity.class).setup().get();
        // Lets work posted to the main looper during start run before the banner and dialog are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String banner = "Google Android [版本 10.0.17134.112]\n(c) 2018 Google Corporation。保留所有权利。";
        assertEquals(banner, ((TextView) declined.findViewById(R.id.cmd)).getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        Host.texts(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("确定继续嘛？") && texts.contains("继续") && texts.contains("打扰了"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(declined.isFinishing());

        CrawlerActivity crawler = Robolectric.buildActivity(CrawlerActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView cmd = crawler.findViewById(R.id.cmd), bar = crawler.findViewById(R.id.bar);
        String done = banner + "\nWIN:更新3题\nSX:更新4题\nMZT:更新2题\nJDS:更新3题\nMKS:更新3题";
        // The crawl runs in the background, so the looper is pumped until all five lines show and
        // the bar starts with the total of 15 (3+4+2+3+3).
        Host.until(() -> cmd.getText().toString().equals(done) && bar.getText().toString().startsWith("总共:15题 "));
        // Each value strings the PD, DX and DD counts together as digits, so "211" means 2, 1 and
        // 1 rows; summed over the banks they give the 15.
        String[][] counts = {{"WIN", "111"}, {"SX", "211"}, {"MZT", "110"}, {"JDS", "111"}, {"MKS", "111"}};
        for (String[] c : counts)
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(crawler.getDatabasePath(c[0] + ".db").getPath(), null, 0)) {
                assertEquals(c[0], c[1], "" + DatabaseUtils.queryNumEntries(db, "PD") + DatabaseUtils.queryNumEntries(db, "DX") + DatabaseUtils.queryNumEntries(db, "DD"));
                // Topic is stored Base64 encoded, so it is decoded before comparing.
                if (c[0].equals("WIN"))
                    assertEquals("Windows 中复制的快捷键是？", new String(android.util.Base64.decode(
                            DatabaseUtils.stringForQuery(db, "select Topic from DX where QID=2 and Result='A'", null), 0)));
            }
    }
}
