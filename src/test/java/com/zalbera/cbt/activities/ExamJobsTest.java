/*
 * Exercises the study, exam, exam-record and answer-sheet activities against small bank databases
 * written by the bank helper. It also checks the Index cursor and the storage rules of DataBase
 * and SettingManager. Tests build activities with Robolectric, tap buttons by label and drain the
 * main looper so that handlers, dialogs and toasts settle before asserting. setUp resets
 * SettingManager and points setting 1 at bank.db, which the exam record later reports as its
 * subject. tearDown clears the Pro test flag that the exam test turns on.
 */
package com.zalbera.cbt.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.cbt.Fragment.TestFragment;
import com.zalbera.cbt.Host;
import com.zalbera.cbt.Manager.AnswerManager;
import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.DataBase;
import com.zalbera.cbt.R;
import com.zalbera.newlogin.PaymentActivity;
import com.zalbera.newlogin.ProKeyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Study, exam, exam records, wrong answers and the answer sheet over bank databases made with Step2's schema; Index and DataBase rules. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {
    /**
     * Shared context for every activity, helper database and system service in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The flag is static, so it is reset here before init rather than carrying over from the
        // previous test.
        SettingManager.userSettingExist = false;
        SettingManager.init(app);
        SettingManager.setDataById(1, "bank.db");
    }

    @After
    public void tearDown() {
        // Only the exam test turns Pro on, so it is cleared after each test to keep later tests on
        // the non-Pro path.
        ProKeyManager.setProForTest(false);
    }

    /** PD rows QID 100.. (Result Y, the second N), DX 200.. (B), DD 300.. (AC); Topic "t"+QID. */
    private void bank(int... counts) {
        // The helper opens bank.db at version 1. The counts are rows for PD, DX and DD in that
        // order, so bank(2, 1, 1) gives QIDs 100, 101, 200 and 300.
        DataBase b = new DataBase(app, "bank.db", null, 1);
        String[] tables = {"PD", "DX", "DD"}, results = {"Y", "B", "AC"};
        for (int k = 0; k < 3; k++) {
            b.createTable("create table " + tables[k] + "(QID int PRIMARY KEY,Topic text,OptionList text,Result text,Chapter text);");
            for (int i = 0; i < counts[k]; i++) {
                // For example, k = 1 and i = 0 give 200. QIDs stay distinct across tables while
                // each count is under 100, which holds for bank(20, 60, 20) with DX at 200..259.
                int q = 100 * (k + 1) + i;
                // The string is the rest of a SQL values list, so every value is quoted here.
                // Topic and OptionList are Base64 text; PD rows get an empty OptionList and the
                // others four options a..d. Only PD's second row (i == 1) gets N, and Chapter is
                // always 'c'.
                b.insert(tables[k], q, "'" + b64("t" + q) + "','" + (k == 0 ? "" : b64("[\"a\",\"b\",\"c\",\"d\"]"))
                        + "','" + (k == 0 && i == 1 ? "N" : results[k]) + "','c'", "QID");
            }
        }
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() runs create, start and resume, so the views exist when this returns.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static List<String> texts(View v) {
        List<String> l = new ArrayList<>();
        Host.texts(v, l);
        return l;
    }

    /** Taps the button with that label and lets a second pass (Snackbars animate in and out). */
    private static List<String> tap(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the label, ignoring case. The
        // first match in the tree is clicked, so the label must not also appear earlier on screen.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Advancing the clock by one second lets a Snackbar message appear, so the returned screen
        // texts include it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return texts(a.getWindow().getDecorView());
    }

    private static void press(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog(String text) {
        // Idling first lets a dialog posted by the last click be shown. The search then runs
        // newest first, so a text repeated across dialogs selects the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (texts(shown.get(i).getWindow().getDecorView()).contains(text)) return shown.get(i);
        throw new AssertionError("no dialog " + text);
    }

    /** Option box i of the card on screen. */
    private static CheckBox box(Activity a, int i) {
        // Child 0 of the panel is the card on screen, and its option rows sit inside that card's
        // linearLayout.
        ViewGroup options = ((ViewGroup) a.findViewById(R.id.panel)).getChildAt(0).findViewById(R.id.linearLayout);
        return options.getChildAt(i).findViewById(R.id.checkBox);
    }

    private static String card(Activity a) {
        return ((TextView) ((ViewGroup) a.findViewById(R.id.panel)).getChildAt(0).findViewById(R.id.study_bar)).getText().toString();
    }

    private static String checked(Activity a) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Box 0 maps to A, box 1 to B, and so on.
            if (box(a, i).isChecked()) s.append((char) ('A' + i));
            // Judgement cards (topics starting with t1, QIDs 100..199) have only two boxes, so
            // reading stops after box 1.
            if (card(a).startsWith("t1") && i == 1) break;
        }
        return s.toString();
    }

    @Test
    public void studyShowsEachKindWithTheAnswerCheckedAndStopsAtTheEnds() {
        bank(1, 1, 1);
        SettingManager.setDataById(2, "true");
        Intent i = new Intent(app, StudyActivity.class)
                .putExtra("SQL", "select * from PD union all select * from DX union all select * from DD order by QID");
        StudyActivity s = start(StudyActivity.class, i);
        assertEquals("t100", card(s));
        assertEquals("A", checked(s)); // 对 checked for Y
        assertEquals("对", box(s, 0).getText().toString());
        assertEquals("第1题", ((TextView) s.findViewById(R.id.study_bar)).getText().toString());
        // The vibrator shadow keeps the last requested duration, and the first-question refusal is
        // asserted to vibrate for 20 ms.
        assertTrue(tap(s, "上一题").contains("当前为第一题！"));
        assertEquals(20, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        tap(s, "下一题");
        assertEquals("t200", card(s));
        assertEquals("B", checked(s));
        assertEquals("a", box(s, 0).getText().toString());
        assertEquals("第2题", ((TextView) s.findViewById(R.id.study_bar)).getText().toString());
        tap(s, "下一题");
        assertEquals("t300", card(s));
        assertEquals("AC", checked(s));
        assertTrue(tap(s, "下一题").contains("当前为最后一题！"));
        assertEquals("t300", card(s));
        tap(s, "上一题");
        assertEquals("t200", card(s));

        // new Intent(i) keeps the other extras and replaces only the query. An empty result and an
        // unknown table give two different toasts, and both close the activity.
        s = start(StudyActivity.class, new Intent(i).putExtra("SQL", "select * from PD where QID<0"));
        assertEquals("该题库无该题型", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        s = start(StudyActivity.class, new Intent(i).putExtra("SQL", "select * from NOPE"));
        assertEquals("该题型存在问题:无法读取", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
    }

    @Test
    public void examFromTheTestTabScoresWithSetting3AndRecordsWrongAnswers() {
        bank(2, 1, 1);
        // Setting 3 holds the score of each kind: the 3.0 below is one right PD worth 1 plus one
        // right DX worth 2. Setting 6 prefills the count fields of the exam dialog.
        SettingManager.setDataById(3, "1:2:4");
        SettingManager.setDataById(6, "2:1:1");
        SettingManager.setDataById(7, "10001");
        HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
        View item = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof TestFragment) item = ((ViewGroup) f.getView().findViewById(R.id.panel)).getChildAt(0);
        item.performClick();
        // Without Pro the item opens a dialog whose positive button sends the user to
        // PaymentActivity.
        press(((AlertDialog) dialog("Hi")).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(PaymentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ProKeyManager.setProForTest(true);
        item.performClick();
        MaterialDialog counts = (MaterialDialog) dialog("Enter");
        // The second field shows 1, the middle part of setting 6.
        assertEquals("1", ((EditText) counts.getCustomView().findViewById(R.id.e2)).getText().toString());
        counts.getActionButton(DialogAction.POSITIVE).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // The exam receives its per-kind counts as the param string array.
        assertArrayEquals(new String[]{"2", "1", "1"}, started.getStringArrayExtra("param"));

        TestActivity t = start(TestActivity.class, started);
        List<String> topics = new ArrayList<>();
        // The order of the two PD cards is not fixed, so their topics are collected and checked as
        // a set.
        topics.add(card(t));
        box(t, 0).performClick(); // 对: right for t100 (Y), wrong for t101 (N)
        assertTrue(tap(t, "上一题").contains("当前为第一题！"));
        tap(t, "下一题");
        topics.add(card(t));
        // Box 0 is pressed on both PD cards, so exactly one of the two answers is right.
        box(t, 0).performClick();
        assertTrue(topics.contains("t100") && topics.contains("t101"));
        tap(t, "下一题");
        assertEquals("t200", card(t));
        box(t, 1).performClick(); // B: right
        tap(t, "下一题");
        assertEquals("t300", card(t));
        assertTrue(tap(t, "下一题").contains("当前为最后一题！"));
        box(t, 0).performClick(); // A: wrong (AC), saved by 提交 itself
        t.findViewById(R.id.check).performClick();
        ((MaterialDialog) dialog("确定提交试卷嘛")).getActionButton(DialogAction.POSITIVE).performClick();
        Dialog result = dialog("您的考试成绩为");
        assertTrue(texts(result.getWindow().getDecorView()).contains("3.0分")); // 1 (pd) + 2 (dx)

        // The exam writes to testHistory.db at version 2: one LINE row per exam, naming a table
        // that holds its wrong answers.
        DataBase history = new DataBase(app, "testHistory.db", null, 2);
        Cursor line = history.getAllData("LINE");
        assertEquals(1, line.getCount());
        line.moveToFirst();
        assertEquals(3f, line.getFloat(line.getColumnIndex("grade")), 0);
        assertEquals("bank.db", line.getString(line.getColumnIndex("Subject")));
        // QST is the kind of question (0 for PD and 2 for DD, matching the detail titles in the
        // records test). Rows are ordered by it.
        Cursor wrong = history.getData("select QST||'|'||QID||'|'||UserAnswer as r from "
                + line.getString(line.getColumnIndex("fileName")) + " order by QST");
        List<String> rows = new ArrayList<>();
        while (wrong.moveToNext()) rows.add(wrong.getString(0));
        // The right DX answer is absent, leaving PD 101 answered Y and DD 300 answered A.
        assertEquals(List.of("0|101|Y", "2|300|A"), rows);
        press(((AlertDialog) result).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(t.isFinishing());
    }

    @Test
    public void examRefusesBadCountsAndBackAsksBeforeLeaving() {
        bank(2, 1, 1);
        Intent i = new Intent(app, TestActivity.class);
        TestActivity t = start(TestActivity.class, new Intent(i).putExtra("param", new String[]{"x", "0", "0"}));
        // The non-numeric "x" leaves a total of 0, so two toasts appear. showedToast searches all
        // toasts, while getTextOfLatestToast reads only the last.
        assertTrue(ShadowToast.showedToast("输入的题目数量非数字！"));
        assertEquals("题目总数为0！", ShadowToast.getTextOfLatestToast());
        assertTrue(t.isFinishing());
        // Three PD questions are requested, but the bank holds two.
        t = start(TestActivity.class, new Intent(i).putExtra("param", new String[]{"3", "0", "0"}));
        assertEquals("指定的数量超过题目的数量", ShadowToast.getTextOfLatestToast());
        assertTrue(t.isFinishing());

        t = start(TestActivity.class, new Intent(i).putExtra("param", new String[]{"1", "1", "0"}));
        // Accepted counts are saved to setting 6, joined with colons.
        assertEquals("1:1:0", SettingManager.getStringById(6));
        t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog flee = (AlertDialog) dialog("确定要逃跑吗？");
        assertFalse(t.isFinishing());
        press(flee.getButton(AlertDialog.BUTTON_NEGATIVE)); // 溜了
        assertTrue(t.isFinishing());
    }

    @Test
    public void examRecordsNewestFirstOpenTheirWrongAnswers() {
        Intent open = new Intent(app, ViewErrorQuestionListActivity.class);
        // With no history tables yet, the list opens empty instead of failing.
        assertEquals(0, ((ViewGroup) start(ViewErrorQuestionListActivity.class, open).findViewById(R.id.error_question_listview)).getChildCount());
        DataBase h = new DataBase(app, "testHistory.db", null, 2);
        h.createTable("create table LINE(fileName text,time text,grade tinyint,Subject text);");
        h.createTable("create table OLDER(QST int,QID text,UserAnswer text);");
        h.createTable("create table NEWER(QST int,QID text,UserAnswer text);");
        // The second argument fills the first column and the string the rest. The last argument
        // names the key column, and NEWER gets a QST 0 row and a QST 2 row.
        h.insert("NEWER", 0, "'101','Y'", "");
        h.insert("NEWER", 2, "'300','A'", "");
        // LINE rows are keyed by time, and these two times differ, so both rows stay.
        h.insert("LINE", "OLDER", "'2020年01月01日 08:00:00','5','WIN.db'", "time");
        h.insert("LINE", "NEWER", "'2021年01月01日 08:00:00','3','SX.db'", "time");
        Activity list = start(ViewErrorQuestionListActivity.class, open);
        ViewGroup rows = list.findViewById(R.id.error_question_listview);
        assertEquals(2, rows.getChildCount());
        // Rows are ordered newest first, so the 2021 record comes before the 2020 one.
        assertEquals(List.of("SX.db", "2021年01月01日 08:00:00", "3分"), texts(rows.getChildAt(0)));
        assertEquals("WIN.db", texts(rows.getChildAt(1)).get(0));

        rows.getChildAt(0).performClick();
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals("NEWER", i.getStringExtra("Path"));
        Activity d = start(ViewErrorQuestionDetailActivity.class, i);
        // The first three texts are the kind's title, the position over the count, and the user's
        // answer.
        assertEquals(List.of("错题本-判断", "1/2", "您的选择为:Y"), texts(d.findViewById(R.id.userAnswer).getRootView()).subList(0, 3));
        tap(d, "下一题");
        assertEquals(List.of("错题本-多选", "2/2", "您的选择为:A"), texts(d.findViewById(R.id.userAnswer).getRootView()).subList(0, 3));
        tap(d, "下一题");
        // This screen uses a custom toast layout, so the message is read from the toast view's
        // content field.
        assertEquals("最后一题了哟！", mToast());
        tap(d, "上一题");
        assertEquals("1/2", texts(d.findViewById(R.id.userAnswer).getRootView()).get(1));
        // A freshly started detail screen sits on question 1, so going back at once reaches the
        // first-question message.
        tap(start(ViewErrorQuestionDetailActivity.class, i), "上一题");
        assertEquals("第一题了哟！", mToast());

        // The OLDER table has no rows, so its detail screen toasts and finishes.
        rows.getChildAt(1).performClick();
        d = start(ViewErrorQuestionDetailActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("无错题记录", mToast());
        assertTrue(d.isFinishing());
    }

    private static String mToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void answerSheetMarksTheAnswersOfA20_60_20Exam() {
        // Exam positions 0..19 are PD, 20..79 DX and 80..99 DD.
        bank(20, 60, 20);
        TestActivity t = start(TestActivity.class, new Intent(app, TestActivity.class).putExtra("param", new String[]{"20", "60", "20"}));
        box(t, 1).performClick(); // 错
        // Twenty taps move from position 0 to 20, the first DX card.
        for (int i = 0; i < 20; i++) tap(t, "下一题");
        box(t, 2).performClick(); // C
        // Sixty more taps land on position 80, the first DD card.
        for (int i = 20; i < 80; i++) tap(t, "下一题");
        box(t, 2).performClick();
        box(t, 0).performClick(); // C then A: stored in letter order
        tap(t, "下一题");
        // Two taps pass 80 and 81, so 81 is recorded as seen with nothing checked.
        tap(t, "下一题");
        assertEquals("C", AnswerManager.getAns(20));
        // A question that was seen but not answered is stored as the text "null", not as a Java
        // null.
        assertEquals("null", AnswerManager.getAns(21)); // seen, nothing checked
        assertEquals("AC", AnswerManager.getAns(80));
        assertEquals("null", AnswerManager.getAns(81));

        Activity sheet = start(AnswerSheetActivity.class, new Intent(t, AnswerSheetActivity.class));
        ViewGroup ll = sheet.findViewById(R.id.answer_sheet_ll);
        // The sheet holds one row per exam question.
        assertEquals(100, ll.getChildCount());
        int[] rows = {0, 1, 20, 21, 80, 99};
        String[] marked = {"错", "", "C", "", "AC", ""};
        for (int r = 0; r < rows.length; r++) {
            ViewGroup row = (ViewGroup) ll.getChildAt(rows[r]);
            // Child 0 holds the 1-based number, later children are option cells, and a selected
            // cell marks a chosen answer.
            assertEquals(String.valueOf(rows[r] + 1), ((TextView) row.getChildAt(0)).getText().toString());
            StringBuilder s = new StringBuilder();
            for (int c = 1; c < row.getChildCount(); c++)
                if (row.getChildAt(c).isSelected()) s.append(((TextView) row.getChildAt(c)).getText());
            assertEquals("row " + (rows[r] + 1), marked[r], s.toString());
        }
        // Question 100 was never visited, so its row shows only the number and an unanswered
        // label.
        assertEquals(List.of("100", "未答"), texts(ll.getChildAt(99)));
        assertEquals(5, ((ViewGroup) ll.getChildAt(21)).getChildCount()); // number + A..D
    }

    @Test
    public void indexStopsAtBothEnds() {
        // Index holds (value, type) pairs and a position that starts at 0. Moving past either end
        // returns false and leaves the position unchanged.
        Index index = new Index();
        index.add(5, 0);
        index.add(7, 2);
        assertFalse(index.moveToPrevious());
        assertEquals(0, index.getPosition());
        assertTrue(index.moveToNext());
        assertEquals(7, index.get());
        assertEquals(2, index.getType());
        assertFalse(index.moveToNext());
        assertEquals(1, index.getPosition());
        assertTrue(index.moveToPrevious());
        assertEquals(5, index.get());
    }

    @Test
    public void dataBaseReplacesOnKeyAndKeepsRowsOfKeylessTables() {
        SettingManager.setDataById(6, "1:1:1");
        // Writing id 6 again replaces the value. The apostrophe shows that quotes are stored
        // intact.
        SettingManager.setDataById(6, "it's");
        assertEquals("it's", SettingManager.getStringById(6));
        // An id that was never written reads back as an empty string.
        assertEquals("", SettingManager.getStringById(8));
        SettingManager.setUserData("select 1", "a");
        // The same key replaces the row, so only one row remains, holding the second value in
        // Base64.
        SettingManager.setUserData("select 1", "b");
        Cursor c = SettingManager.getUserData();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("b", new String(Base64.decode(c.getString(1), Base64.DEFAULT)));

        DataBase h = new DataBase(app, "testHistory.db", null, 2);
        String line = "create table LINE(fileName text,time text,grade tinyint,Subject text);";
        assertEquals("Successful", h.createTable(line));
        // Creating an existing table reports something other than the success text.
        assertNotEquals("Successful", h.createTable(line));
        h.insert("LINE", "K", "'t','1','s'", "time");
        // LINE declares no primary key, so both rows with the same fileName are kept.
        h.insert("LINE", "K", "'t','2','s'", "time");
        assertEquals(2, h.getAllData("LINE").getCount());
        // A query that matches nothing returns an empty string.
        assertEquals("", h.search("select * from LINE where fileName='none'", "grade"));
        // Opening a database file that does not exist throws instead of creating it.
        assertThrows(SQLiteException.class, () -> new com.zalbera.sdk.database.DataBase(app.getDatabasePath("none.db").getPath()));
    }
}
