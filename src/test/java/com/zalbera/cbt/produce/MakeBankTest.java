/*
 * Walks the bank-making wizard from Step0 to Step4. It writes .xls sheets with jxl into
 * Robolectric's external storage, grants storage permission, and picks the sheet in the file
 * chooser. Step2 then imports it into Generate.db, and the test checks the Base64-decoded rows of
 * the three question tables. Step4's finish returns result code 1; each earlier step is then fed
 * the result of the step it started, in reverse order, and must finish too. A second test gives
 * Step2 bad names and sheets and checks for the red error line and that no import starts.
 */
package com.zalbera.cbt.produce;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FileChooserDialog;
import com.zalbera.cbt.Host;
import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MakeBankTest {
    static String xls(String name, String[]... rows) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Each string becomes a text cell at column c and row r, and the returned path is what
        // Step1 and Step2 receive.
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet sheet = book.createSheet("s", 0);
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++) sheet.addCell(new Label(c, r, rows[r][c]));
        book.write();
        book.close();
        return file.getPath();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static List<String> lines(Step2 step2) {
        List<String> texts = new ArrayList<>();
        Host.texts(step2.findViewById(R.id.panel), texts);
        return texts;
    }

    static String rows(SQLiteDatabase db, String table) {
        StringBuilder s = new StringBuilder();
        // Topic and OptionList are decoded from Base64, while Result and Chapter are read as
        // stored. Each row ends with a space, as in "1t1Y1 ".
        try (Cursor c = db.rawQuery("select QID,Topic,OptionList,Result,Chapter from " + table, null)) {
            while (c.moveToNext())
                s.append(c.getInt(0)).append(new String(Base64.decode(c.getString(1), 0)))
                        .append(new String(Base64.decode(c.getString(2), 0))).append(c.getString(3)).append(c.getString(4)).append(' ');
        }
        return s.toString();
    }

    /** Step0 -> permission -> Step1 picks the .xls -> Step2 imports it -> Step3 -> Step4's finish closes the chain. */
    @Test
    public void makeBank() throws Exception {
        SettingManager.init(RuntimeEnvironment.getApplication());
        // Row 0 is the header. t1 and t4 have no options, t2 has one letter, t3 has two, and t5
        // has no Result; the tables below show how each was sorted.
        String path = xls("bank.xls", new String[]{"Topic", "OptionList", "Result", "Chapter"},
                new String[]{"t1", "", "Y", "1"}, new String[]{"t2", "a;;b", "A", "2"},
                new String[]{"t3", "a;;b;;c", "AC", "2"}, new String[]{"t4", "", "N", "3"}, new String[]{"t5", "a;;b", "", "3"});
        Step0 step0 = start(Step0.class, new Intent());
        click(step0, "下一步");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(step0).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request shows up as a started activity. Nothing follows it until
        // permission is granted.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(step0).getNextStartedActivity().getAction());
        assertNull(shadowOf(step0).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant on the shadow application makes later permission checks pass. Request code 1
        // with GRANTED is what moves Step0 on to Step1.
        step0.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent toStep1 = shadowOf(step0).getNextStartedActivity();
        assertEquals(Step1.class.getName(), toStep1.getComponent().getClassName());

        Step1 step1 = start(Step1.class, toStep1);
        step1.findViewById(R.id.fab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The fab opens a FileChooserDialog fragment, and the test calls its onSelection directly
        // with the index of bank.xls.
        FileChooserDialog chooser = (FileChooserDialog) step1.getSupportFragmentManager().getFragments().get(0);
        MaterialDialog dialog = (MaterialDialog) chooser.getDialog();
        int item = dialog.getItems().indexOf("bank.xls");
        chooser.onSelection(dialog, null, item, "bank.xls");
        assertEquals(path, ((TextView) step1.findViewById(R.id.textView10)).getText().toString());
        // With a file chosen, the same fab starts Step2 and passes the path under "file".
        step1.findViewById(R.id.fab).performClick();
        Intent toStep2 = shadowOf(step1).getNextStartedActivity();
        assertEquals(path, toStep2.getStringExtra("file"));

        Step2 step2 = start(Step2.class, toStep2);
        step2.findViewById(R.id.fab).performClick();
        // The import runs off the main thread, so the test waits until Step2 sets its selected
        // flag.
        Host.until(() -> step2.selected);
        List<String> lines = lines(step2);
        assertEquals(List.of("判断Excel版本:成功", "启动:jxl.jar", "开始校验Excel规范性:通过", "开始导入Excel数据"), lines.subList(0, 4));
        // The line includes elapsed time, which varies, so only its start is compared.
        assertTrue(lines.get(4), lines.get(4).startsWith("第4行 判断题 已用时"));
        assertEquals("完成", lines.get(5));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/Generate.db", null, 0)) {
            // QIDs follow sheet row numbers, so t1 is 1 and t4 is 4. The ";;"-separated options
            // come back as a JSON array, and t5 with its empty Result is in no table.
            assertEquals("1t1Y1 4t4N3 ", rows(db, "PD"));
            assertEquals("2t2[\"a\",\"b\"]A2 ", rows(db, "DX"));
            assertEquals("3t3[\"a\",\"b\",\"c\"]AC2 ", rows(db, "DD"));
        }
        step2.findViewById(R.id.fab).performClick();
        Intent toStep3 = shadowOf(step2).getNextStartedActivity();

        Step3 step3 = start(Step3.class, toStep3);
        step3.findViewById(R.id.fab).performClick();
        // The first fab click opens a chat URI, and the second moves on to Step4.
        assertTrue(shadowOf(step3).getNextStartedActivity().getData().toString().startsWith("mqqwpa://im/chat"));
        step3.findViewById(R.id.fab).performClick();
        Intent toStep4 = shadowOf(step3).getNextStartedActivity();

        Step4 step4 = start(Step4.class, toStep4);
        click(step4, "完成");
        assertTrue(step4.isFinishing());
        Activity[] chain = {step3, step2, step1, step0};
        Intent[] sent = {toStep4, toStep3, toStep2, toStep1};
        int result = shadowOf(step4).getResultCode();
        assertEquals(1, result);
        for (int i = 0; i < chain.length; i++) {
            // Each step receives the result of the step it started, and its own result code is
            // passed down to the next one in the chain.
            shadowOf(chain[i]).receiveResult(sent[i], result, null);
            assertTrue(chain[i].isFinishing());
            result = shadowOf(chain[i]).getResultCode();
        }
    }

    /** Step2's refusals: no dot, .xlsx, too few rows or columns, each wrong header; nothing is imported. */
    @Test
    public void step2RefusesBadFiles() throws Exception {
        SettingManager.init(RuntimeEnvironment.getApplication());
        // Each case pairs an input path with the start of the expected error line.
        String[][] cases = {
                {"noext", "判断Excel版本:失败"},
                {"a.xlsx", "该版本Excel不支持"},
                {xls("h.xls", new String[]{"Topic", "OptionList", "Result"}), "开始校验Excel规范性:行数或列数小于最小值"},
                {xls("c.xls", new String[]{"Topic", "OptionList"}, new String[]{"t", "A"}), "开始校验Excel规范性:行数或列数小于最小值"},
                {xls("1.xls", new String[]{"Topc", "OptionList", "Result"}, new String[]{"t", "", "Y"}), "表头第一项应为Topic"},
                {xls("2.xls", new String[]{"Topic", "Options", "Result"}, new String[]{"t", "", "Y"}), "表头第二应为OptionList"},
                {xls("3.xls", new String[]{"Topic", "OptionList", "Answer"}, new String[]{"t", "", "Y"}), "表头第三项应为Result"},
                {xls("4.xls", new String[]{"Topic", "OptionList", "Result", "Part"}, new String[]{"t", "", "Y", "1"}), "表头第四项应为Chapter"}};
        for (String[] c : cases) {
            Step2 step2 = start(Step2.class, new Intent().putExtra("file", c[0]));
            step2.findViewById(R.id.fab).performClick();
            List<String> lines = lines(step2);
            assertTrue(c[0] + lines, lines.stream().anyMatch(l -> l.startsWith(c[1])));
            assertFalse(c[0], lines.contains("开始导入Excel数据"));
            ViewGroup panel = step2.findViewById(R.id.panel);
            // The last line of the panel, the refusal, must be drawn in red.
            assertEquals(c[0], Color.RED, ((TextView) panel.getChildAt(panel.getChildCount() - 1)).getCurrentTextColor());
        }
    }
}
