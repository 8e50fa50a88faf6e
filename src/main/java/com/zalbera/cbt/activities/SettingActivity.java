/*
 * Builds the settings screen and lets the user switch between the light and dark theme. It picks a
 * style from the stored dark-theme flag and fills in the stored QQ number, the bitmap and the
 * subject name. Rows open the system-settings and download screens. The theme switch saves the new
 * flag, sets the activity result and notifies every registered theme listener, including this
 * screen's own repaint listener. That listener is registered in onCreate and removed in onDestroy.
 */
package com.zalbera.cbt.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.Listener;
import com.zalbera.cbt.Methods.Log;
import com.zalbera.cbt.Methods.Tag;
import com.zalbera.cbt.R;
import com.zalbera.qqmode.QQNameTextView;
import com.zalbera.sdk.coolapktheme.CoolapkAnimation;

public class SettingActivity extends AppCompatActivity {
    private boolean theme;
    private Listener.OnThemeChangeLister repaint;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before setContentView so the inflated views use it. In light mode
        // on API 23+, the status bar is given dark icons.
        if (SettingManager.getBooleanById(Tag.SETTING_THEME_DARK))
            setTheme(R.style.Dark);
        else {
            setTheme(R.style.Light);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getWindow ().getDecorView ().setSystemUiVisibility (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_setting);
        // Records the theme as it was when the screen opened, for comparison with each switch
        // change. For example, if the screen opened dark (true) and the switch is turned off,
        // false != true gives THEME_CHANGED; turning it back on gives THEME_UNCHANGED.
        theme = SettingManager.getBooleanById(Tag.SETTING_THEME_DARK);
        // The QQ view is filled only when a number is stored. Integer.parseInt throws for
        // non-digit text or for values above Integer.MAX_VALUE.
        if (!SettingManager.getStringById(Tag.SETTING_QQ_NUMBER).equals("")) {
            QQNameTextView q = findViewById(R.id.QQNameTextView);
            q.setNumber(Integer.parseInt(SettingManager.getStringById(Tag.SETTING_QQ_NUMBER)));
        }
        ((ImageView)findViewById(R.id.imageView2)).setImageBitmap(SettingManager.getBitmap());
        ((TextView)findViewById(R.id.q2)).setText(SettingManager.getStringById(Tag.SETTING_SUBJECT_NAME));
        findViewById(R.id.sys).setOnClickListener(view -> {
            Intent it=new Intent(this,SysSettingActivity.class);
            // Passes the row's visible label as "title", which SysSettingActivity shows in its
            // toolbar.
            it.putExtra("title",((TextView)findViewById(R.id.sys_set)).getText());
            startActivity(it);
        });
        findViewById(R.id.download).setOnClickListener(view -> {
            startActivity(new Intent(this,DownloadActivity.class));
        });
        // Tapping anywhere on the row flips the switch, which fires the same change listener as a
        // direct tap.
        findViewById(R.id.theme).setOnClickListener(view -> {
           ((Switch)findViewById(R.id.switch2)).setChecked(!((Switch)findViewById(R.id.switch2)).isChecked());
        });
        ((Switch)findViewById(R.id.switch2)).setChecked(SettingManager.getBooleanById(Tag.SETTING_THEME_DARK));
        ((Switch)findViewById(R.id.switch2)).setOnCheckedChangeListener((compoundButton, b) -> {
            Log.v("init dark is "+theme,"now dark is "+b);
            if(b != theme){setResult(Tag.THEME_CHANGED);}
            else
                setResult(Tag.THEME_UNCHANGED);
            // The flag is saved before ChangeTheme runs, because ChangeTheme reads it back from
            // SettingManager to choose between dark and light.
            SettingManager.setDataById(Tag.SETTING_THEME_DARK,String.valueOf(b));
            ChangeTheme(compoundButton);
        });
        // Repaints this screen's views. setDark and setLight call every registered listener,
        // including this one, until onDestroy takes it out again.
        repaint = dark->{
            findViewById(R.id.linear).setBackgroundColor(Color.parseColor(dark?"#303030":"#f5f5f5"));
            findViewById(R.id.constraintLayout2).setBackgroundColor(Color.parseColor(dark?"#202020":"#ffffff"));

            findViewById(R.id.sys).setBackgroundColor(Color.parseColor(dark?"#202020":"#ffffff"));
            findViewById(R.id.download).setBackgroundColor(Color.parseColor(dark?"#202020":"#ffffff"));
            findViewById(R.id.theme).setBackgroundColor(Color.parseColor(dark?"#202020":"#ffffff"));
            findViewById(R.id.textView22).setBackgroundColor(Color.parseColor(dark?"#202020":"#ffffff"));
            ((TextView)findViewById(R.id.QQNameTextView)).setTextColor(Color.parseColor(dark?"#FFFFFF":"#000000"));
            ((TextView)findViewById(R.id.q1)).setTextColor(Color.parseColor(dark?"#FFFFFF":"#000000"));
            ((TextView)findViewById(R.id.sys_set)).setTextColor(Color.parseColor(dark?"#FFFFFF":"#000000"));
            ((TextView)findViewById(R.id.down)).setTextColor(Color.parseColor(dark?"#FFFFFF":"#000000"));
            ((TextView)findViewById(R.id.q3)).setTextColor(Color.parseColor(dark?"#FFFFFF":"#000000"));
            ((TextView)findViewById(R.id.q2)).setTextColor(Color.parseColor(dark?"#D6D6D6":"#313131"));
        };
        Listener.register(repaint);
    }
    @Override
    protected void onDestroy() {
        // Without this removal, the shared listener list would keep the lambda, and with it this
        // finished activity, and later theme changes would still call it.
        Listener.getOnThemeChangeListerList().remove(repaint);
        super.onDestroy();
    }
    /**
     * Starts an 800 ms animation on the tapped view. It then broadcasts the theme taken from the
     * stored setting, not from the switch state.
     */
    public void ChangeTheme(View view) {
        CoolapkAnimation.create (view).setDuration (800).start ();
        if(SettingManager.getBooleanById(Tag.SETTING_THEME_DARK)){
            setDark();
        }else {
            setLight();
        }
    }
    /**
     * Sends false to each registered listener, then on API 23+ restores dark status-bar icons.
     */
    private void setLight(){
        for (Listener.OnThemeChangeLister l:Listener.getOnThemeChangeListerList()){
            l.setTheme(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow ().getDecorView ().setSystemUiVisibility (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
    }
    private void setDark(){
        for (Listener.OnThemeChangeLister l:Listener.getOnThemeChangeListerList()){
            l.setTheme(true);
        }
        // Replaces the whole visibility value with IMMERSIVE_STICKY, which also drops the
        // light-status-bar flag that light mode set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow ().getDecorView ().setSystemUiVisibility (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
