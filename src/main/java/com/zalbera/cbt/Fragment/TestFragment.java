/*
 * Offers a single entry that opens the exam screen for users who pass the pro check, and otherwise
 * shows a notification that leads to payment. Before the exam opens, a dialog collects three
 * parameters. They are prefilled from setting 6, which stores them joined by colons. The entered
 * values go to TestActivity as a string array under "param".
 */
package com.zalbera.cbt.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.R;
import com.zalbera.cbt.activities.TestActivity;
import com.zalbera.library.not_pto_notification._Notification;
import com.zalbera.newlogin.PaymentActivity;
import com.zalbera.newlogin.ProKeyManager;

import java.util.Objects;

public class TestFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_test, null);
        ((LinearLayout)v.findViewById(R.id.panel)).addView(getItem(inflater));
        return v;
    }
    /**
     * Reuses the study list row layout, filled with fixed version and label text instead of a
     * query.
     */
    private View getItem(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.view_study_item, null);
        ((TextView)view.findViewById(R.id.sql)).setText("v 0.0.1");
        ((TextView)view.findViewById(R.id.name)).setText("进入考试系统");
        view.setOnClickListener(v -> {
            if (ProKeyManager.isPro()) {
                View v1 = inflater.inflate(R.layout.dialog_test_input, null);
                EditText e1 = Objects.requireNonNull(v1).findViewById(R.id.e1);
                EditText e2 = v1.findViewById(R.id.e2);
                EditText e3 = v1.findViewById(R.id.e3);
                // Setting 6 holds colon-separated values: for example, "a:b:c" fills e1, e2 and e3
                // with a, b and c. An empty setting leaves the fields blank.
                if (!SettingManager.getStringById(6).equals("")) {
                    String[] p = SettingManager.getStringById(6).split(":");
                    e1.setText(p[0]);
                    e2.setText(p[1]);
                    e3.setText(p[2]);
                }
                new MaterialDialog.Builder(Objects.requireNonNull(getContext()))
                        .customView(v1, true)
                        .positiveText("Enter")
                        .onPositive((dialog, which) -> {
                            // The fields are looked up again through the dialog's custom view,
                            // which is the same view v1 passed to customView.
                            View v12 = dialog.getCustomView();
                            EditText e11 = Objects.requireNonNull(v12).findViewById(R.id.e1);
                            EditText e22 = v12.findViewById(R.id.e2);
                            EditText e33 = v12.findViewById(R.id.e3);
                            // Array order is e1, e2, e3, the same order as the colon-separated
                            // parts read from setting 6.
                            String[] s = new String[3];
                            s[0] = e11.getText().toString();
                            s[1] = e22.getText().toString();
                            s[2] = e33.getText().toString();
                            startActivity(new Intent(getContext(), TestActivity.class).putExtra("param", s));
                        }).show();
            } else {
                _Notification._Show(Objects.requireNonNull(getContext()), PaymentActivity.class);
            }
        });
        return view;
    }
}
