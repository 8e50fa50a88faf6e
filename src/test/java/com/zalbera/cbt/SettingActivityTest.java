/*
 * Tests the settings and system settings screens through SettingManager's numbered settings: user
 * rows loaded from storage and the stub server, the links to other screens, the theme switch with
 * its result codes and colours, and the vibration checkbox with how stored text becomes a boolean.
 */
package com.zalbera.cbt;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.Listener;
import com.zalbera.cbt.activities.DownloadActivity;
import com.zalbera.cbt.activities.SettingActivity;
import com.zalbera.cbt.activities.SysSettingActivity;
import com.zalbera.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void init() {
        SettingManager.init(app); // as HomeActivity does
        // Cleared so listeners from earlier tests cannot spoil the empty check at the end.
        Listener.getOnThemeChangeListerList().clear();
    }

    /**
     * Assumes the view's background is a plain colour drawable.
     */
    static int color(SettingActivity a, int id) {
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void settingsShowUserRowsAndSwitchTheme() {
        StubServer.start();
        // Setting 7 holds the number the name is fetched for, and setting 1 the text the second
        // row shows.
        SettingManager.setDataById(7, "12345");
        SettingManager.setDataById(1, "WIN");
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup();
        SettingActivity a = c.get();
        TextView name = a.findViewById(R.id.QQNameTextView);
        // The name arrives from a background fetch, so the looper is pumped until it is set.
        Host.until(() -> name.getText().toString().equals("Tester"));
        assertEquals("WIN", ((TextView) a.findViewById(R.id.q2)).getText().toString());

        a.findViewById(R.id.sys).performClick();
        Intent sys = shadowOf(a).getNextStartedActivity();
        assertEquals(SysSettingActivity.class.getName(), sys.getComponent().getClassName());
        assertEquals("系统设置", sys.getStringExtra("title"));
        a.findViewById(R.id.download).performClick();
        assertEquals(DownloadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Switch sw = a.findViewById(R.id.switch2);
        assertFalse(sw.isChecked());
        // Clicking the row, not the switch itself, must still toggle it.
        a.findViewById(R.id.theme).performClick(); // the row toggles the switch
        assertTrue(sw.isChecked());
        // Turning the theme on sets result 160, stores "true" in setting 4 and applies the dark
        // colours.
        assertEquals(160, shadowOf(a).getResultCode());
        assertEquals("true", SettingManager.getStringById(4));
        assertEquals(0xff303030, color(a, R.id.linear));
        assertEquals(0xffD6D6D6, ((TextView) a.findViewById(R.id.q2)).getCurrentTextColor());
        sw.performClick(); // back to how the screen opened
        // Turning it back sets 161, which the home screen test shows leaves the activity in place,
        // and restores the light colours.
        assertEquals(161, shadowOf(a).getResultCode());
        assertEquals("false", SettingManager.getStringById(4));
        assertEquals(0xfff5f5f5, color(a, R.id.linear));
        // Destroying the screen must remove the theme listener it added.
        c.destroy();
        assertTrue(Listener.getOnThemeChangeListerList().isEmpty());
    }

    @Test // also getBooleanById's rule (case-insensitive "true")
    public void sysSettingsStoreVibration() {
        // Upper-case text still reads as checked.
        SettingManager.setDataById(2, "TRUE");
        SysSettingActivity s = Robolectric.buildActivity(SysSettingActivity.class,
                new Intent(app, SysSettingActivity.class).putExtra("title", "系统设置")).setup().get();
        assertEquals("系统设置", ((Toolbar) s.findViewById(R.id.toolbar)).getTitle().toString());
        CheckBox box = s.findViewById(R.id.checkBox2);
        assertTrue(box.isChecked());
        s.findViewById(R.id.shake).performClick();
        assertFalse(box.isChecked());
        assertEquals("false", SettingManager.getStringById(2));
        box.performClick();
        assertEquals("true", SettingManager.getStringById(2));
        // Only "true" in any case counts, so "true " with a trailing space and empty text both
        // read false.
        for (String other : new String[]{"yes", "1", "true ", ""}) {
            SettingManager.setDataById(2, other);
            assertFalse(other, SettingManager.getBooleanById(2));
        }
    }
}
