/*
 * Builds one row view for an error-question record that shows its subject, time and grade, and
 * opens ViewErrorQuestionDetailActivity with the record's Path when the row is tapped; callers
 * place getView() in their own container.
 */
package com.zalbera.cbt.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalbera.cbt.R;
import com.zalbera.cbt.activities.ViewErrorQuestionDetailActivity;

public class error_question_item {
    private View view;

    @SuppressLint({"InflateParams", "SetTextI18n"})
    public error_question_item(Context context,String subject,String time,String grade,String Path){
        // The row is inflated with no parent, so the root's layout attributes take effect only
        // once a caller adds the view to a container.
        view= LayoutInflater.from(context).inflate(R.layout.error_question_item,null);
        TextView subjectLabel=view.findViewById(R.id.subject);
        TextView timeLabel=view.findViewById(R.id.time);
        TextView gradeLabel=view.findViewById(R.id.grade);
        subjectLabel.setText(subject);
        timeLabel.setText(time);
        gradeLabel.setText(grade+"分");

        // The listener captures this row's context and Path, so each row opens its own record.
        view.setOnClickListener(e->{
            launchActivity(context,Path);
        });
    }

    private void launchActivity(Context context, String Path) {
        Intent intent=new Intent(context,ViewErrorQuestionDetailActivity.class);
        intent.putExtra("Path",Path);
        context.startActivity(intent);
    }

    public View getView() {
        return view;
    }
}
