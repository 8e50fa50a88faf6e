/*
 * Last screen of the flow: after applying the chosen theme, it only waits for the finish button.
 */
package com.zalbera.cbt.produce;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.Tag;
import com.zalbera.cbt.R;

public class Step4 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SettingManager.getBooleanById(Tag.SETTING_THEME_DARK))
            setTheme(R.style.Dark);
        else {
            setTheme(R.style.Light);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.activity_step4);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Result code 1 makes Step3, Step2, Step1 and Step0 each finish in turn through their
     * onActivityResult checks, closing the whole flow.
     */
    public void onFinishClick(View view) {
        setResult(1);
        finish();
    }
}
