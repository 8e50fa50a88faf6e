/*
 * Shows the system-settings screen. It takes its light or dark style from the stored flag, titles
 * the toolbar with the label SettingActivity passes as "title", and binds one checkbox to setting
 * id 2, which StudyActivity reads to decide whether to vibrate.
 */
package com.zalbera.cbt.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;

import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.Tag;
import com.zalbera.cbt.R;

import java.util.Objects;

public class SysSettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SettingManager.getBooleanById(Tag.SETTING_THEME_DARK))
            setTheme(R.style.Dark);
        else {
            setTheme(R.style.Light);
        }
        setContentView(R.layout.activity_sys_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getStringExtra returns null when no "title" extra was sent.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(view -> finish());
        findViewById(R.id.shake).setOnClickListener(s -> {
            ((CheckBox) findViewById(R.id.checkBox2)).setChecked(!((CheckBox) findViewById(R.id.checkBox2)).isChecked());
        });
        ((CheckBox) findViewById(R.id.checkBox2)).setOnCheckedChangeListener((compoundButton, b) -> {
            SettingManager.setDataById(2,String.valueOf(b));
        });
        ((CheckBox) findViewById(R.id.checkBox2)).setChecked(SettingManager.getBooleanById(2));
    }
}
