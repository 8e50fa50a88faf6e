/*
 * Builds the answer sheet as 100 rows from the answers held in AnswerManager. Indexes 0–19 are
 * shown as PD items from Y/N, 20–79 as DX items from A–D, and 80–99 get the raw stored string;
 * coded rows use 0 for unanswered.
 */
package com.zalbera.cbt.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zalbera.cbt.R;
import com.zalbera.cbt.Manager.AnswerManager;
import com.zalbera.cbt.View.AnswerSheetItem;
import com.zalbera.cbt.model.QuestionType;

public class AnswerSheetActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_sheet);
        // The translucent status flag is only applied on KitKat and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        LinearLayout answer_sheet_ll = findViewById(R.id.answer_sheet_ll);

        for (int i = 0; i < 20 ; i++)   {
            int ans = 0;
            // A null answer stays 0, as does any string other than "Y" or "N".
            if (AnswerManager.getAns(i)!=null) {
                // For example, "N" stored at index 3 gives ans 2 on row 4.
                if (AnswerManager.getAns(i).equals("Y")) ans = 1;
                else if (AnswerManager.getAns(i).equals("N")) ans = 2;
            }

            answer_sheet_ll.addView(new AnswerSheetItem(this,i+1, QuestionType.PD, ans, 0).getView());
        }
        for (int i = 20; i < 80; i++)   {
            int ans = 0;
            if (AnswerManager.getAns(i)!=null) {
                if (AnswerManager.getAns(i).equals("A")) ans = 1;
                else if (AnswerManager.getAns(i).equals("B")) ans = 2;
                else if (AnswerManager.getAns(i).equals("C")) ans = 3;
                else if (AnswerManager.getAns(i).equals("D")) ans = 4;
            }
            // Row numbers are one-based, so index 20 is shown as question 21.
            answer_sheet_ll.addView(new AnswerSheetItem(this,i+1, QuestionType.DX, ans, 4).getView());
        }
        for (int i = 80; i < 100; i++)  {
            // The stored string is passed unconverted, even when it is null.
            answer_sheet_ll.addView(new AnswerSheetItem(this,i+1,AnswerManager.getAns(i)).getView());
        }
    }
}
