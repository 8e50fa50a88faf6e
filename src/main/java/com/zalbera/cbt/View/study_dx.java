/*
 * Builds a single-answer question card from a Base64 title and a Base64 JSON array of options,
 * with one checkbox per option lettered from A. With sign set, the boxes can be answered and sync
 * keeps them mutually exclusive; TrueAns goes to AnswerManager at Position, and the answer held
 * there is re-checked. Without sign, the boxes are locked and only the option matching TrueAns's
 * first letter is checked. getAns reports the first checked letter.
 */
package com.zalbera.cbt.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.cbt.Manager.AnswerManager;
import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.Tag;
import com.zalbera.cbt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class study_dx {


    private List<CheckBox> checkBoxes = new ArrayList<>();
    private View view;

    @SuppressLint({"SetTextI18n", "InflateParams"})
    public study_dx(Context context,
                    String Title,
                    String TrueAns,
                    String Options,
                    boolean sign, int Position) {

        view = LayoutInflater.from(context).inflate(R.layout.study_card, null);
        TextView titleLabel = view.findViewById(R.id.study_bar);
        LinearLayout linearLayout = view.findViewById(R.id.linearLayout);
        titleLabel.setText(new String(Base64.decode(Title, 0)));
        titleLabel.setTextColor(Color.parseColor(SettingManager.getBooleanById(Tag.SETTING_THEME_DARK) ? "#D8D8D8" : "#313131"));

        if (sign) {
            AnswerManager.setTrueAns(TrueAns, Position);
        }

        try {
            JSONArray jsonArray = new JSONArray(new String(Base64.decode(Options, 0)));

            for (int i = 0; i < jsonArray.length(); i++) {
                String s = jsonArray.getString(i);

                View optionView = LayoutInflater.from(context).inflate(R.layout.checkbox_theme, null);

                CheckBox optionText = optionView.findViewById(R.id.checkBox);
                if (!sign) {
                    optionText.setClickable(false);
                }else{
                    // The listener is attached before the pre-check below, so re-checking a stored
                    // answer also runs sync and clears boxes added earlier in the loop.
                    optionText.setOnCheckedChangeListener((buttonView, isChecked) -> sync(buttonView,isChecked));
                }

                optionText.setText(s);
                optionText.setTextColor(Color.parseColor(SettingManager.getBooleanById(Tag.SETTING_THEME_DARK) ? "#D8D8D8" : "#313131"));
                // The option index plus 65 is compared with TrueAns's first character: "B" is 66,
                // which matches i = 1. An empty TrueAns makes charAt throw, and the catch absorbs
                // that, which stops the loop.
                if ((!sign && i + 65 == TrueAns.charAt(0))||(sign && AnswerManager.getAns(Position)!=null && AnswerManager.getAns(Position).contains(String.valueOf((char) (i + 65))))) {
                    optionText.setChecked(true);
                }

                checkBoxes.add(optionText);

                linearLayout.addView(optionView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sync(CompoundButton buttonView,boolean isChecked){
        if (isChecked){
            for (CheckBox checkBox:checkBoxes) {
                // This skips the very box object that fired, so only that box stays checked.
                if (!checkBox.equals(buttonView)){
                    checkBox.setChecked(false);
                }
            }
        }
    }

    public String getAns() {
        int i=0;
        for (CheckBox checkBox:checkBoxes) {
            if (checkBox.isChecked()){
                break;
            }
            i = i + 1;
        }

        // i counts the unchecked boxes before the first checked one. If the third box is checked,
        // i = 2 and the result is "C"; if none is checked, i equals size and the result is "null".
        if (i>=checkBoxes.size()){
            return "null";
        }else {
            return String.valueOf((char)(i+65));
        }
    }

    public View getView(){
        return view;
    }
}
