/*
 * Opens the guided production flow by applying the dark or light theme from settings, then
 * starting Step1 once storage permission is confirmed. Step1 is launched for a result with request
 * code 0xABCD, and when it comes back with result code 1 this screen finishes, which closes the
 * whole flow. A separate button tries to open a QQ group join page through a custom URI.
 */
package com.zalbera.cbt.produce;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.SDPermission;
import com.zalbera.cbt.Methods.Tag;
import com.zalbera.cbt.R;

public class Step0 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated layout picks it up. On API
        // 23 and later, the light theme also asks for dark status bar icons.
        if (SettingManager.getBooleanById(Tag.SETTING_THEME_DARK))
            setTheme(R.style.Dark);
        else {
            setTheme(R.style.Light);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.activity_step0);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void onNextClick(View view) {
        proceedToStep1();
    }

    public void onJoinGroupClick(View view) {
        joinQQGroup("YOUR_QQ_GROUP_KEY", view);
    }

    /****************
     *
     * 发起手Q客户端申请加群流程
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(String key, View view) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // startActivity throws when no installed app handles this URI scheme; that case is
            // reported in a Snackbar on the given view and yields false.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Snackbar.make(view, "未安装手Q或安装的版本不支持", Snackbar.LENGTH_SHORT).show();
            return false;
        }
    }

    private void proceedToStep1() {
        //检验动态权限
        if (SDPermission.verifyStoragePermissions(this))
            startActivityForResult(new Intent(this, Step1.class), 0xABCD);
    }

    /**
     * Runs after the permission dialog whatever the request code or grant results are, so Step1
     * opens only if the permission check passes on this second call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        proceedToStep1();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && requestCode == 0xABCD) finish();
    }
}
