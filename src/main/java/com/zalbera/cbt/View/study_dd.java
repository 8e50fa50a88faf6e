/*
 * Builds a multiple-answer question card from a Base64 title and a Base64 JSON array of option
 * strings, with one checkbox per option lettered from A by index. With sign set, the boxes can be
 * answered, TrueAns is stored in AnswerManager at Position, and the answer held there is
 * re-checked. Without sign, the boxes are locked and the correct options are shown checked.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class study_dd {

    private List<CheckBox> checkBoxes = new ArrayList<>();
    private View view;

    @SuppressLint({"SetTextI18n", "InflateParams"})
    public study_dd(Context context, String Title, String TrueAns, String Options, boolean sign, int Position) {

        view = LayoutInflater.from(context).inflate(R.layout.study_card, null);
        TextView titleLabel = view.findViewById(R.id.study_bar);
        LinearLayout linearLayout = view.findViewById(R.id.linearLayout);
        // The title is decoded outside the try, so an invalid Base64 title throws out of the
        // constructor.
        titleLabel.setText(new String(Base64.decode(Title, 0)));
        titleLabel.setTextColor(Color.parseColor(SettingManager.getBooleanById(Tag.SETTING_THEME_DARK) ? "#D8D8D8" : "#313131"));
        if (sign) {
            AnswerManager.setTrueAns(TrueAns, Position);
        }
        try {
            // A decode or JSON failure is caught below; options added before it stay on the card.
            JSONArray jsonArray = new JSONArray(new String(Base64.decode(Options, 0)));
            for (int i = 0; i < jsonArray.length(); i++) {
                String s = jsonArray.getString(i);

                View optionView = LayoutInflater.from(context).inflate(R.layout.checkbox_theme, null);
                CheckBox optionText = optionView.findViewById(R.id.checkBox);
                if (!sign) {
                    optionText.setClickable(false);
                }
                optionText.setText(s);
                optionText.setTextColor(Color.parseColor(SettingManager.getBooleanById(Tag.SETTING_THEME_DARK) ? "#D8D8D8" : "#313131"));
                // Index 0 maps to A. For example, with TrueAns "AC" in review mode, i = 2 gives C,
                // so the third box is checked; in answer mode the same test runs against
                // AnswerManager's answer.
                if ((!sign && TrueAns.contains(String.valueOf((char) (i + 65))))||(sign && AnswerManager.getAns(Position)!=null && AnswerManager.getAns(Position).contains(String.valueOf((char) (i + 65))))) {
                    optionText.setChecked(true);
                }

                checkBoxes.add(optionText);

                linearLayout.addView(optionView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAns() {
        StringBuilder sb=new StringBuilder();
        int i=0;
        for (CheckBox checkBox:checkBoxes
             ) {
            if (checkBox.isChecked()) {sb.append((char) (i + 65));}
            i=i+1;
        }
        // If the first and third boxes are checked, this returns "AC"; if none are checked, it
        // returns the text "null" rather than an empty string.
        return sb.toString().equals("")?"null":sb.toString();
    }

    public View getView(){
        return view;
    }
}
