/*
 * Shows the user's saved query entries and lets them add, open or delete them. Entries come from
 * SettingManager as Base64-encoded SQL and description pairs, and refreshUI rebuilds the panel
 * from that cursor after every insert or delete. When no user settings exist, a tips block offers
 * three actions: the query builder, a group join link and a download screen. The download screen's
 * successful result is passed on to an optional listener.
 */
package com.zalbera.cbt.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.Listener;
import com.zalbera.cbt.Methods.Log;
import com.zalbera.cbt.R;
import com.zalbera.cbt.activities.DownloadActivity;
import com.zalbera.cbt.activities.StudyActivity;
import com.zalbera.cbt.produce.Step0;

import java.util.Objects;

public class StudyFragment extends Fragment {
    private LinearLayout panel;
    private Listener.OnActivityResultListener onActivityResultListener;
    /**
     * Kept from onCreateView so that refreshUI can inflate rows later, after view creation has
     * returned.
     */
    private LayoutInflater inflater;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View v = inflater.inflate(R.layout.view_study, null);
        panel = v.findViewById(R.id.panel);
        v.findViewById(R.id.fab2).setOnClickListener(v1 -> startActivity(new Intent(getContext(), Step0.class)));
        // The tips block is inflated directly into the panel, so a later refreshUI removes it
        // along with every other panel view.
        if (!SettingManager.userSettingExist) {
            View view = inflater.inflate(R.layout.download_tips, panel);
            view.findViewById(R.id.button3).setOnClickListener(v1 -> startActivity(new Intent(getContext(), Step0.class)));
            view.findViewById(R.id.button).setOnClickListener(v1 -> joinQQGroup("YOUR_QQ_GROUP_KEY"));
            // Request code 908 is matched again in onActivityResult.
            view.findViewById(R.id.button2).setOnClickListener(v1 -> startActivityForResult(new Intent(getContext(), DownloadActivity.class), 908));
        }
        v.findViewById(R.id.floatingActionButton).setOnClickListener(v2 -> new MaterialDialog.Builder(Objects.requireNonNull(getActivity()))
                .title("新建查询语句")
                .customView(R.layout.dialog , false)
                .positiveText("确定")
                .positiveColor(getResources().getColor(R.color.redTheme))
                .onPositive((dialog, which) -> {
                    View v1 = dialog.getCustomView();
                    EditText e1 = Objects.requireNonNull(v1).findViewById(R.id.a);
                    EditText e2 = v1.findViewById(R.id.b);
                    // Field a holds the SQL text and field b its description; SettingManager
                    // Base64-encodes both before storing them.
                    SettingManager.setUserData(e1.getText().toString(), e2.getText().toString());
                    refreshUI();
                }).show());
        // Skipped when there are no settings, so the tips block added above stays visible.
        if (SettingManager.userSettingExist)
            refreshUI();
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("result", "" + resultCode);
        // Only resultCode 1 for request 908 counts as success and reaches the listener; every
        // other result is only logged.
        if (resultCode == 1 && requestCode == 908) {
            Snackbar.make(panel, "ok", Snackbar.LENGTH_SHORT).show();
            if (onActivityResultListener != null) {
                onActivityResultListener.onResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Clears the panel, then adds one row for each stored entry; an empty table leaves the panel
     * empty.
     */
    public void refreshUI() {
        panel.removeAllViews();
        Cursor c = SettingManager.getUserData();
        if (c.getCount() == 0) {
            c.close();
            return;
        }
        while (c.moveToNext()) {
            panel.addView(getItem(inflater, c.getString(c.getColumnIndex("SQL")), c.getString(c.getColumnIndex("Desc"))));
        }
        c.close();
    }

    /**
     * SQL and Desc arrive Base64-encoded, as stored. The displayed text and the SQL extra use the
     * decoded form, while deletion passes the encoded value because that is the stored key.
     */
    private View getItem(LayoutInflater inflater, final String SQL, String Desc) {
        View view = inflater.inflate(R.layout.view_study_item, null);
        ((TextView)view.findViewById(R.id.sql)).setText(new String(Base64.decode(SQL, Base64.DEFAULT)));
        ((TextView)view.findViewById(R.id.name)).setText(new String(Base64.decode(Desc, Base64.DEFAULT)));
        view.setOnClickListener(v -> startActivity(new Intent(getActivity(), StudyActivity.class).putExtra("SQL", new String(Base64.decode(SQL, Base64.DEFAULT)))));
        view.setOnLongClickListener(v -> {
            new MaterialDialog.Builder(Objects.requireNonNull(getContext())).title("删除").content("确定要删除嘛?").onPositive((dialog, which) -> {
                SettingManager.delUserData(SQL);
                refreshUI();
            }).positiveColor(getResources().getColor(R.color.redTheme)).positiveText("删除").show();
            return true;
        });
        return view;
    }

    /**
     * Appends the key to the encoded URL to form a deep link. If no installed app can open it,
     * startActivity throws and a short message is shown instead.
     */
    public void joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {  
            startActivity(intent);
        } catch (Exception e) {
            Snackbar.make(panel, "未安装手Q或安装的版本不支持", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The listener fires only for the successful download result handled in onActivityResult.
     */
    public void setOnActivityResultListener(Listener.OnActivityResultListener onActivityResultListener) {
        this.onActivityResultListener = onActivityResultListener;
    }
}
