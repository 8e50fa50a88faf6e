/*
 * Builds a true/false question card from a Base64 title, with two fixed options labelled true and
 * false. In review mode both boxes are locked, and TrueAns "Y" or "N" picks the checked one; any
 * other value checks neither. In answer mode, a "Y" or "N" held in AnswerManager at Position is
 * restored, and checking either box unchecks the other and writes the choice and TrueAns there.
 */
package com.zalbera.cbt.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.cbt.Manager.AnswerManager;
import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.Tag;
import com.zalbera.cbt.R;

public class study_pd {
    private View view;

    @SuppressLint("InflateParams")
    public study_pd(Context context, String Title, String TrueAns, boolean sign, int Position){
        view= LayoutInflater.from(context).inflate(R.layout.study_card,null);
        TextView titleLabel =view.findViewById(R.id.study_bar);
        LinearLayout linearLayout=view.findViewById(R.id.linearLayout);
        // The title is decoded with no try around it, so a malformed title throws from the
        // constructor.
        titleLabel.setText(new String(Base64.decode(Title,0)));
        titleLabel.setTextColor(Color.parseColor(SettingManager.getBooleanById(Tag.SETTING_THEME_DARK)?"#D8D8D8":"#313131"));

        View option1 =LayoutInflater.from(context).inflate(R.layout.checkbox_theme,null);
        CheckBox po1=option1.findViewById(R.id.checkBox);

        View option2 =LayoutInflater.from(context).inflate(R.layout.checkbox_theme,null);
        CheckBox po2=option2.findViewById(R.id.checkBox);

        if (!sign){
            po1.setClickable(false);
            po2.setClickable(false);
        }
        po1.setTextColor(Color.parseColor(SettingManager.getBooleanById(Tag.SETTING_THEME_DARK)?"#D8D8D8":"#313131"));
        po1.setText("对");
        po2.setTextColor(Color.parseColor(SettingManager.getBooleanById(Tag.SETTING_THEME_DARK)?"#D8D8D8":"#313131"));
        po2.setText("错");

        if (!sign) {
            if(TrueAns.equals("Y")) po1.setChecked(true);
            else if (TrueAns.equals("N"))po2.setChecked(true);
        }else {
            if(AnswerManager.getAns(Position)!=null && AnswerManager.getAns(Position).equals("Y")) po1.setChecked(true);
            else if (AnswerManager.getAns(Position)!=null && AnswerManager.getAns(Position).equals("N"))po2.setChecked(true);

            // These listeners are attached after the restore, so restoring writes nothing back.
            // Unchecking a box does nothing, so the stored answer keeps its last value.
            po1.setOnCheckedChangeListener((compoundButton, b) -> {if(b){po2.setChecked(false);AnswerManager.setAns("Y",Position);AnswerManager.setTrueAns(TrueAns,Position);}});
            po2.setOnCheckedChangeListener((compoundButton, b) -> {if(b){po1.setChecked(false);AnswerManager.setAns("N",Position);AnswerManager.setTrueAns(TrueAns,Position);}});

        }
        linearLayout.addView(option1);
        linearLayout.addView(option2);
        }

    public View getView() {
        return view;
    }
}
