/*
 * Asks the user to open a QQ chat, then lets them go on to Step4. The first button press starts a
 * VIEW intent with a chat URI. Only if that launch does not throw does the button turn into an
 * arrow and selected get set; the next press then opens Step4 with request code 0xAAAA. Result
 * code 1 from Step4 is passed back as 1 before this screen finishes.
 */
package com.zalbera.cbt.produce;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.Tag;
import com.zalbera.cbt.R;

public class Step3 extends AppCompatActivity {
    private FloatingActionButton fab;
    /**
     * Never reset, so after one successful chat launch every press goes to Step4.
     */
    private boolean selected = false;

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
        setContentView(R.layout.activity_step3);
        fab = findViewById(R.id.fab);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void onActionClick(View view) {
        if (selected)
            openStep4();
        else openQqChat(view);
    }

    private void openStep4() {
        startActivityForResult(new Intent(this, Step4.class), 0xAAAA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && requestCode == 0xAAAA) {
            setResult(1);
            finish();
        }
    }

    public void openQqChat(View view) {
        String qq = "12345678";//对方QQ号
        try {
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1")));
            fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right));
            selected = true;
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar.make(view, e.getLocalizedMessage(), Snackbar.LENGTH_LONG).show();
        }
    }


}
