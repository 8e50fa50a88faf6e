/*
 * Lists the question banks published in a remote index and installs the one the user chooses as
 * the active local database. refresh runs on a background thread, reads the index array, clears
 * the list and posts one item view per entry to the UI thread. An item's download button fetches
 * that bank into a fixed temp file in the cache directory. On success, installDatabase copies the
 * temp file into the app's database directory under the entry's path, records its name and version
 * in settings with three default queries, and sets result 1. The download and install steps share
 * that temp file path.
 */
package com.zalbera.cbt.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.Log;
import com.zalbera.cbt.Methods.Tag;
import com.zalbera.cbt.R;
import com.zalbera.newlogin.Http;
import com.zalbera.sdk.downloader.DownloadBroadcast;
import com.zalbera.sdk.downloader.Downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadActivity extends AppCompatActivity {
    /**
     * Base address; the index and every bank file sit under its DBS/ folder.
     */
    private static final String Repertory = "https://downloads.example/Resources/raw/master/com.zalbera.cbt/";
    /**
     * Created on the main thread, so refresh's posts update the list on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView, or the layout inflates with the default
        // theme.
        if (SettingManager.getBooleanById(Tag.SETTING_THEME_DARK)) {
            this.setTheme(R.style.Dark);
        } else {
            this.setTheme(R.style.Light);
        }
        setContentView(R.layout.activity_download);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(v -> finish());
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("下载题库");
        linearLayout = findViewById(R.id.linearLayout);
        // Keeps the network request off the main thread.
        new Thread() {
            public void run() {
                refresh();
            }
        }.start();
    }

    /**
     * Assigned in onCreate before the refresh thread starts, so the posted lambdas find it set.
     */
    private LinearLayout linearLayout;

    /**
     * 获取在线列表
     */
    public void refresh() {
        Log.v("refresh", "true");
        Http http = new Http();
        try {
            // Each index entry needs the keys path, name, date, verc, vern, upds, auth and desc. A
            // missing key throws and stops the remaining entries, but items already posted stay in
            // the list.
            http.setGet(Repertory + "DBS/index_1.json").run();
            JSONArray json = new JSONArray(http.getBody());
            // Posted before any item, and posts run in order, so the clear always comes before the
            // new items.
            handler.post(() -> linearLayout.removeAllViews());
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = json.getJSONObject(i);
                String path = jsonObject.getString("path");
                String name = jsonObject.getString("name");
                String date = jsonObject.getString("date");
                String verc = jsonObject.getString("verc");
                String vern = jsonObject.getString("vern");
                String upds = jsonObject.getString("upds");
                String auth = jsonObject.getString("auth");
                String desc = jsonObject.getString("desc");
                // The trailing "1" is the version code that getOnlineItem compares verc against.
                handler.post(() -> linearLayout.addView(
                        getOnlineItem(path, name, date, verc, vern, upds, auth, desc, "1")
                        )
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取列表item
     */
    private View getOnlineItem(String... strings) {
        // Arguments are positional: 0 path, 1 name, 2 date, 3 verc, 4 vern, 5 upds, 6 auth, 7
        // desc, 8 version code to compare against.
        View view = LayoutInflater.from(this).inflate(R.layout.online_db, null);
        ((TextView) view.findViewById(R.id.textView6)).setText(strings[1]);
        ((TextView) view.findViewById(R.id.textView12)).setText(strings[4]);
        ((TextView) view.findViewById(R.id.textView13)).setText(strings[6]);
        // Both values must parse as decimal integers. If verc is greater, for example 3 against 1,
        // the update badge shows, with desc in textView14 and upds in textView15; otherwise only
        // desc shows, in textView15.
        if (Integer.parseInt(strings[3]) > Integer.parseInt(strings[8])) {
            view.findViewById(R.id.update).setVisibility(View.VISIBLE);
            view.findViewById(R.id.textView14).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.textView14)).setText(strings[7]);
            ((TextView) view.findViewById(R.id.textView15)).setText(strings[5]);
        } else {
            ((TextView) view.findViewById(R.id.textView15)).setText(strings[7]);
        }
        view.findViewById(R.id.download).setOnClickListener(view1 -> {
            // Any earlier temp file is removed before the new download is written to the same
            // path.
            File d = new File(Objects.requireNonNull(getExternalFilesDir("Cache")).getPath() + "/download.temp");
            d.delete();
            // The file address is Repertory + "DBS/" + path.
            new Downloader(this, d, Repertory + "DBS/" +
                    strings[0],
                    new DownloadBroadcast.OnDownloadFinishListener() {
                        @Override
                        public void OnDownloadSuccessful(int taskId) {
                            // Installs under the entry's path as the database name and records
                            // verc as the version.
                            installDatabase(strings[0], strings[3]);
                        }

                        @Override
                        public void OnDownloadRunning(int taskId) {

                        }

                        @Override
                        public void OnDownloadPaused(int taskId) {

                        }

                        @Override
                        public void OnDownloadPending(int taskId) {

                        }

                        @Override
                        public void OnDownloadFailed(int taskId) {

                        }
                    }
            ).download();
        });
        return view;
    }

    /**
     * 安装下载
     */
    final void installDatabase(String... s) {
        // The name must be a bare file name with no directory part and not "." or "..", so the
        // copy lands directly in the app's database directory.
        if (!isPlainFileName(s[0])) {
            Log.e("--Method--", "installDatabase:  invalid database name.");
            return;
        }
        // A failed copy stores nothing and is not reported as a finished install.
        if (!copyFile(new File(Objects.requireNonNull(getExternalFilesDir("Cache")).getPath() + "/download.temp"), getDatabasePath(s[0]))) {
            Snackbar.make(linearLayout, "安装失败", Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Settings change only after a successful copy, so a failed install leaves the previous
        // subject selected.
        SettingManager.setDataById(Tag.SETTING_SUBJECT_NAME, s[0]);
        SettingManager.setDataById(Tag.SETTING_SUBJECT_VERSION, s[1]);
        // Registers the three default practice queries, one per table.
        SettingManager.setUserData("select * from PD", "判断刷题(乱序)");
        SettingManager.setUserData("select * from DX", "单选刷题(乱序)");
        SettingManager.setUserData("select * from DD", "多选刷题(乱序)");
        Snackbar.make(linearLayout, "下载完成", Snackbar.LENGTH_SHORT).show();
        // HomeActivity treats result 1 as a finished install when the request code is 908.
        setResult(1);
    }

    private static boolean isPlainFileName(String name) {
        // File.getName keeps only the last path segment, so "a/b.db" gives "b.db", the names
        // differ, and the check fails.
        return name != null && !name.isEmpty() && name.equals(new File(name).getName())
                && !name.equals(".") && !name.equals("..");
    }

    /**
     * 复制文件. False when oldFile is missing, not a readable file, or the copy fails.
     */
    public boolean copyFile(File oldFile, File newFile) {
        try {
            // Each of the three precondition failures is logged separately and returns false
            // before any stream opens.
            if (!oldFile.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            } else if (!oldFile.isFile()) {
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            } else if (!oldFile.canRead()) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }

            // Try-with-resources closes both streams even when the copy throws; opening the output
            // replaces any existing target contents.
            try (FileInputStream fileInputStream = new FileInputStream(oldFile);
                 FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
                byte[] buffer = new byte[1024];
                int byteRead;
                // Copies in 1024-byte chunks, writing only the count read each time, until read
                // returns -1 at end of file.
                while (-1 != (byteRead = fileInputStream.read(buffer))) {
                    fileOutputStream.write(buffer, 0, byteRead);
                }
                fileOutputStream.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
