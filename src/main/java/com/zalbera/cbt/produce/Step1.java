/*
 * Lets the user pick a file and hands its path to Step2. The floating button has two roles,
 * switched by the selected flag. Before a file is chosen it opens a file chooser that accepts any
 * MIME type; after onFileSelection it shows a right arrow and starts Step2 with the path in the
 * "file" extra. Result code 1 from Step2 (request 0xAACD) is passed back to the caller as 1 before
 * this screen finishes, so the final step can close every screen in turn.
 */
package com.zalbera.cbt.produce;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.folderselector.FileChooserDialog;
import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.Tag;
import com.zalbera.cbt.R;

import java.io.File;

public class Step1 extends AppCompatActivity implements FileChooserDialog.FileCallback {

    private TextView textView;
    private String filePath;
    private FloatingActionButton floatingActionButton;

    /**
     * Becomes true only in onFileSelection and is never reset, so a later pick just replaces the
     * path.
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
        setContentView(R.layout.activity_step1);
        textView = findViewById(R.id.textView10);
        floatingActionButton = findViewById(R.id.fab);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void onActionClick(View view) {
        if (selected) openStep2();
        else chooseFile();
    }

    private void openStep2() {
        // filePath is set here because this is reached only after onFileSelection has set
        // selected.
        startActivityForResult(new Intent(this, Step2.class).putExtra("file", filePath), 0xAACD);
    }

    private void chooseFile() {
        new FileChooserDialog.Builder(this)
                .mimeType("*/*")
                .show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && requestCode == 0xAACD) {
            setResult(1);
            finish();
        }
    }

    @Override
    public void onFileSelection(@NonNull FileChooserDialog dialog, @NonNull File file) {
        selected = true;
        filePath = file.getPath();
        textView.setText(filePath);
        floatingActionButton.setImageDrawable(getDrawable(R.drawable.ic_arrow_right));
    }

    /**
     * Dismissing the chooser leaves selected and filePath untouched.
     */
    @Override
    public void onFileChooserDismissed(@NonNull FileChooserDialog dialog) {

    }

}
