/*
 * Shows the wrong answers of one submitted exam. The table named by the "Path" extra is read from
 * testHistory.db, and its rows, each with QST, QID and UserAnswer, are stepped through with pre
 * and next. update shows a title for the QST type, a one-based "n/total" progress and the user's
 * answer, and clears panel without adding a question view. The cursor and database opened in
 * onCreate stay open until onDestroy.
 */
package com.zalbera.cbt.activities;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.cbt.Methods.DataBase;
import com.zalbera.cbt.R;
import com.zalbera.cbt.View.mToast;

public class ViewErrorQuestionDetailActivity extends AppCompatActivity {
    LinearLayout panel;
    TextView title;
    TextView progress;
    TextView userAnswer;
    String tableName;
    /**
     * All rows of the wrong-answer table; the cursor position is the question being shown.
     */
    Cursor cursor;
    DataBase dataBase;
    public void pre(View view){
        if (cursor.moveToPrevious()){
            update();
        }else {
            // A failed move leaves the cursor outside the rows; it is put back on the first one.
            cursor.moveToFirst();
            new mToast(this,"第一题了哟！");
        }
    }
    public void next(View view){
        if (cursor.moveToNext()){
            update();
        }else {
            // Same recovery as in pre, from after the last row.
            cursor.moveToLast();
            new mToast(this,"最后一题了哟！");
        }
    }
    @SuppressLint("DefaultLocale")
    private void update(){
        // QST was written as an int but is read as a string, so the cases are "0", "1" and "2";
        // any other value leaves the views as they were. At position 2 of 5 rows the progress
        // reads "3/5".
        switch (cursor.getString(cursor.getColumnIndex("QST"))){
            case "0":
                title.setText("错题本-判断");
                progress.setText(String.format("%d/%d",cursor.getPosition()+1,cursor.getCount()));
                panel.removeAllViews();
                userAnswer.setText(String.format("您的选择为:%s", cursor.getString(cursor.getColumnIndex("UserAnswer"))));break;
            case "1":
                title.setText("错题本-单选");
                progress.setText(String.format("%d/%d",cursor.getPosition()+1,cursor.getCount()));
                panel.removeAllViews();
                userAnswer.setText(String.format("您的选择为:%s", cursor.getString(cursor.getColumnIndex("UserAnswer"))));break;
            case "2":
                title.setText("错题本-多选");
                progress.setText(String.format("%d/%d",cursor.getPosition()+1,cursor.getCount()));
                panel.removeAllViews();
                userAnswer.setText(String.format("您的选择为:%s", cursor.getString(cursor.getColumnIndex("UserAnswer"))));break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        tableName = getIntent().getStringExtra("Path");
        setContentView(R.layout.activity_view_error_question_detail);
        panel = findViewById(R.id.panel);
        title = findViewById(R.id.study_bar);
        progress = findViewById(R.id.progress);
        userAnswer = findViewById(R.id.userAnswer);
        dataBase = new DataBase(this,"testHistory.db",null,2);
        cursor = dataBase.getAllData(tableName);
        // On an empty table this move fails and update's getString throws
        // CursorIndexOutOfBoundsException, a RuntimeException, which the catch turns into a Toast
        // and finish.
        cursor.moveToPosition(0);
        try {
            update();
        }catch (RuntimeException e){
            new mToast(this,"无错题记录");
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cursor.close();
        dataBase.close();
    }
}
