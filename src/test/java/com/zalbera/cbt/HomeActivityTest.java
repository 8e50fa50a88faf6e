/*
 * Robolectric tests of the home screen against the stub server: what a first start shows (tabs,
 * the update dialog, the number prompt, the support Snackbar), where its buttons lead, how
 * activity results recreate or refresh it, and how the study tab's query panel gains and loses
 * rows. Each test begins with no user settings and the pro flag off, and waits until at least two
 * dialogs are shown.
 */
package com.zalbera.cbt;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.cbt.Fragment.StudyFragment;
import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.activities.DownloadActivity;
import com.zalbera.cbt.activities.HomeActivity;
import com.zalbera.cbt.activities.SettingActivity;
import com.zalbera.cbt.produce.Step0;
import com.zalbera.newlogin.PaymentActivity;
import com.zalbera.newlogin.ProKeyManager;
import com.zalbera.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.support.design.R.id.snackbar_action;
import static android.support.design.R.id.snackbar_text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Kept as a field because a recreate replaces the activity the controller holds, and the tests
     * compare the activity before and after.
     */
    private ActivityController<HomeActivity> c;

    @Before
    public void start() {
        // Reset before building the activity so that each test starts without user settings.
        SettingManager.userSettingExist = false;
        ProKeyManager.setProForTest(false);
        StubServer.start();
        c = Robolectric.buildActivity(HomeActivity.class).setup();
        Host.until(() -> ShadowDialog.getShownDialogs().size() >= 2); // QQ number + update dialogs
    }

    @After
    public void reset() {
        ProKeyManager.setProForTest(false);
    }

    /**
     * The visible non-empty texts below v, in depth-first order.
     */
    static List<String> texts(View v) {
        List<String> l = new ArrayList<>();
        Host.texts(v, l);
        return l;
    }

    static String started(HomeActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Counts only dialogs of that library type among all shown, which tells whether a recreated
     * start asked for the number again.
     */
    static long materialDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MaterialDialog).count();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTabsPromptsAndOpensSettings() {
        HomeActivity home = c.get();
        // The first child of the tab strip holds both tab labels.
        assertEquals(Arrays.asList("刷题", "考试"), texts(((ViewGroup) home.findViewById(R.id.slidingTabLayout)).getChildAt(0)));
        List<String> dialogs = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) dialogs.addAll(texts(d.getWindow().getDecorView()));
        assertTrue(dialogs.toString(), dialogs.containsAll(Arrays.asList("发现新版本 3.1.4", "修复若干问题，提升稳定性", "使用QQ头像")));

        // The first material dialog shown is the number prompt.
        MaterialDialog qq = (MaterialDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MaterialDialog).findFirst().get();
        ((EditText) qq.getCustomView().findViewById(R.id.editText)).setText("12345");
        qq.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Setting 7 keeps the entered number, and the later recreate depends on it still being
        // there.
        assertEquals("12345", SettingManager.getStringById(7));

        // Unpaid, so the support Snackbar shows and its action leads to payment.
        assertEquals("开发不易,望支持", texts(home.findViewById(snackbar_text)).get(0));
        home.findViewById(snackbar_action).performClick();
        assertEquals(PaymentActivity.class.getName(), started(home));

        home.findViewById(R.id.QQHeadImage).performClick();
        IntentForResult r = shadowOf(home).getNextStartedActivityForResult();
        // The request code the settings screen is opened with; results 161 and 160 are then fed
        // back for it.
        assertEquals(176, r.requestCode);
        assertEquals(SettingActivity.class.getName(), r.intent.getComponent().getClassName());
        // Result 161 must leave the same activity in place.
        shadowOf(home).receiveResult(r.intent, 161, null);
        idle();
        assertSame(home, c.get());
        // 160 recreates; the new start asks no QQ number (setting 7 is kept) and, paid, shows no Snackbar
        ProKeyManager.setProForTest(true);
        shadowOf(home).receiveResult(r.intent, 160, null);
        idle();
        assertNotSame(home, c.get());
        // Still one material dialog in all, the first start's, so the recreated start asked
        // nothing.
        assertEquals(1, materialDialogs());
        assertNull(c.get().findViewById(snackbar_text));
    }

    @Test
    public void studyTabTipsQueriesAndRefresh() {
        HomeActivity home = c.get();
        // The study tab is found among the activity's fragments by type.
        StudyFragment f = (StudyFragment) home.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof StudyFragment).findFirst().get();
        View v = f.getView();
        ViewGroup panel = v.findViewById(R.id.panel);
        // With no user rows the panel shows the placeholder.
        assertTrue(texts(panel).contains("暂无题库"));
        v.findViewById(R.id.button3).performClick();
        assertEquals(Step0.class.getName(), started(home));
        v.findViewById(R.id.fab2).performClick();
        assertEquals(Step0.class.getName(), started(home));
        v.findViewById(R.id.button).performClick();
        // Before activity checking is turned on, the join intent is recorded even though nothing
        // could handle it, so only its scheme is checked.
        assertEquals("mqqopensdkapi", shadowOf(home).getNextStartedActivity().getData().getScheme());
        shadowOf(home.getApplication()).checkActivities(true); // no QQ app -> Snackbar
        v.findViewById(R.id.button).performClick();
        idle();
        assertTrue(texts(v.getRootView()).contains("未安装手Q或安装的版本不支持"));

        v.findViewById(R.id.button2).performClick();
        IntentForResult r = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DownloadActivity.class.getName(), r.intent.getComponent().getClassName());
        // A row is stored directly; it only appears after a refresh.
        SettingManager.setUserData("select * from PD", "判断题");
        shadowOf(home).receiveResult(r.intent, 0, null);
        idle();
        assertTrue(texts(panel).contains("暂无题库")); // only result 1 refreshes
        v.findViewById(R.id.button2).performClick(); // a fragment's request is answered once
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 1, null);
        idle();
        // The panel lists the name, then the query, for each row.
        assertEquals(Arrays.asList("判断题", "select * from PD"), texts(panel));

        v.findViewById(R.id.floatingActionButton).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.getCustomView().findViewById(R.id.a)).setText("select * from DX");
        ((EditText) d.getCustomView().findViewById(R.id.b)).setText("单选题");
        d.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("判断题", "select * from PD", "单选题", "select * from DX"), texts(panel));

        // A long press only asks; the row stays until the dialog is confirmed.
        panel.getChildAt(0).performLongClick();
        assertEquals(2, panel.getChildCount()); // asks first
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("单选题", "select * from DX"), texts(panel));
        // The deletion reaches storage, leaving one row.
        assertEquals(1, SettingManager.getUserData().getCount());
    }
}
