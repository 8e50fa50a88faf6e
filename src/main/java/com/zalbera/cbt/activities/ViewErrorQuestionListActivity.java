/*
 * Lists past exams. It opens testHistory.db, issues the LINE create statement and adds one
 * error_question_item per LINE row, walking from the last row back to the first so later inserted
 * exams come first. Each item gets the subject, time, grade and fileName as strings. The cursor
 * and database are closed once the list is built.
 */
package com.zalbera.cbt.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.zalbera.cbt.Methods.DataBase;
import com.zalbera.cbt.R;
import com.zalbera.cbt.View.error_question_item;

public class ViewErrorQuestionListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_error_question);
        initEverything();
    }
    private void initEverything(){
        DataBase dataBase = new DataBase(this,"testHistory.db",null,2);
        // Same statement as in TestActivity.showResult, so both agree on LINE's columns.
        dataBase.createTable("create table LINE(fileName text,time text,grade tinyint,Subject text);");
        LinearLayout errorQuestionList = findViewById(R.id.error_question_listview);
        Cursor cursor = dataBase.getAllData("LINE");
        // The do loop reads the row before any check, so it runs only when moveToLast finds one;
        // an empty LINE leaves the list empty.
        if (cursor.moveToLast())
        // 从最新记录往前按科目区分，各分支尚无处理
        do {
            if (cursor.getString(cursor.getColumnIndex("Subject")).contains("WIN")){
            }
            else if (cursor.getString(cursor.getColumnIndex("Subject")).contains("SX")){
            }
            else if (cursor.getString(cursor.getColumnIndex("Subject")).contains("MZT")){
            }
            else if (cursor.getString(cursor.getColumnIndex("Subject")).contains("JDS")){
            }
            else if (cursor.getString(cursor.getColumnIndex("Subject")).contains("MKS")){
            }
            // fileName holds the five-letter code that TestActivity used as the name of that
            // exam's wrong-answer table.
            errorQuestionList.addView(new error_question_item(this, cursor.getString(cursor.getColumnIndex("Subject")), cursor.getString(cursor.getColumnIndex("time")), cursor.getString(cursor.getColumnIndex("grade")), cursor.getString(cursor.getColumnIndex("fileName"))).getView());
        }while (cursor.moveToPrevious());
        cursor.close();
        dataBase.close();
    }
}
