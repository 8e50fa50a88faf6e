package com.zalbera.cbt.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.cbt.R;
import com.zalbera.cbt.model.QuestionType;

/**
 * One answer sheet row: the question number, then its options with the given answer marked.
 */
public class AnswerSheetItem {
    private View view;
    private LinearLayout options;

    /**
     * answer 0 is none; for PD 1 is 对 and 2 is 错, for DX 1..optionCount are A...
     */
    public AnswerSheetItem(Context context, int number, QuestionType type, int answer, int optionCount) {
        this(context, number);
        int count = type == QuestionType.PD ? 2 : optionCount;
        for (int i = 0; i < count; i++) {
            addOption(context, type == QuestionType.PD ? (i == 0 ? "对" : "错") : String.valueOf((char) (i + 65)), answer == i + 1);
        }
    }

    /**
     * A multiple-choice row; a null or "null" answer is none.
     */
    public AnswerSheetItem(Context context, int number, String answer) {
        this(context, number);
        boolean given = answer != null && !answer.equals("null");
        addOption(context, given ? answer : "未答", given);
    }

    @SuppressLint("InflateParams")
    private AnswerSheetItem(Context context, int number) {
        view = LayoutInflater.from(context).inflate(R.layout.answer_sheet_item, null);
        ((TextView) view.findViewById(R.id.number)).setText(String.valueOf(number));
        options = view.findViewById(R.id.options);
    }

    private void addOption(Context context, String text, boolean given) {
        TextView option = new TextView(context);
        option.setText(text);
        option.setPadding(24, 8, 24, 8);
        option.setSelected(given);
        if (given) {
            option.setBackgroundColor(context.getResources().getColor(R.color.redTheme));
            option.setTextColor(Color.WHITE);
        }
        options.addView(option);
    }

    public View getView() {
        return view;
    }
}
