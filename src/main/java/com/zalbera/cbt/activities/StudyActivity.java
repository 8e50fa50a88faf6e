/*
 * Runs the SQL query passed in the "SQL" extra against the database named after the stored subject
 * and shows the results one question at a time in the panel. The cursor's position is the current
 * question: pre and next move it one row and call refresh. refresh reads the row's columns and
 * inserts the matching question view. onDestroy closes the cursor and the database.
 */
package com.zalbera.cbt.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.DataBase;
import com.zalbera.cbt.Methods.Logger;
import com.zalbera.cbt.Methods.Tag;
import com.zalbera.cbt.R;
import com.zalbera.cbt.View.study_dd;
import com.zalbera.cbt.View.study_dx;
import com.zalbera.cbt.View.study_pd;

import java.util.Objects;

public class StudyActivity extends AppCompatActivity{
    int  total_of_Question;
    Cursor cursor;
    LinearLayout panel;
    DataBase dataBase;
    String a_answer;
    String a_title;
    String a_chapter;
    String a_optionList;
    TextView title;
    /**
     * Each button tap vibrates first when that setting is on. At the first row, only a message is
     * shown and nothing is redrawn.
     */
    public void pre(View view){
        vibration();
        if(cursor.getPosition()==0){
            Snackbar.make(view,"当前为第一题！",Snackbar.LENGTH_SHORT).show();
        }else {
            cursor.moveToPrevious();
            refresh();
        }
    }

    private void vibration() {
        // Setting id 2 is the flag bound to the checkbox in SysSettingActivity; when it is on,
        // each tap gives a 20 ms pulse.
        if(SettingManager.getBooleanById(2)){
            ((Vibrator)Objects.requireNonNull(getSystemService(Context.VIBRATOR_SERVICE))).vibrate(20);
        }
    }

    public void next(View view){
        vibration();
        // moveToNext returns false when there is no following row and leaves the cursor past the
        // end, so it is put back on the last question, which stays shown.
        if(cursor.moveToNext()){
            refresh();
        }else{
            cursor.moveToLast();
            Snackbar.make(view,"当前为最后一题！",Snackbar.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (SettingManager.getBooleanById(Tag.SETTING_THEME_DARK))
            setTheme(R.style.Dark);
        else {
            setTheme(R.style.Light);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getWindow ().getDecorView ().setSystemUiVisibility (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
        }
        setContentView(R.layout.activity_study);
        title=findViewById(R.id.study_bar);
        Logger.Add("Subject:"+SettingManager.getStringById(Tag.SETTING_SUBJECT_NAME));
        panel=findViewById(R.id.panel);
        initData(getIntent().getStringExtra("SQL"));
        // the query failed and the activity is already finishing
        if(cursor==null){
            return ;
        }
        // An empty result ends the screen; the return keeps the code below from reading a row that
        // does not exist.
        if(cursor.getCount()==0){
            Toast.makeText(this,"该题库无该题型",Toast.LENGTH_SHORT).show();
            finish();
            return ;
        }
        // A fresh cursor sits before the first row (position -1). This call puts it on row 0, so
        // refresh can read the columns.
        cursor.moveToNext();
        total_of_Question=cursor.getCount();
        refresh();
    }

    private void refresh(){
        panel.removeAllViews();
        // The view type is chosen from the Result text, in this order: any text containing Y or N
        // goes to study_pd, other single-character text to study_dx, and everything else to
        // study_dd. For example, "Y" → study_pd, "B" → study_dx, "ABD" → study_dd. The study_pd
        // branch does not read OptionList, so a_optionList keeps the previous row's value.
        if(cursor.getString(cursor.getColumnIndex("Result")).contains("Y")
                ||cursor.getString(cursor.getColumnIndex("Result")).contains("N")){
            a_title=cursor.getString(cursor.getColumnIndex("Topic"));
            a_answer=cursor.getString(cursor.getColumnIndex("Result"));
            a_chapter=cursor.getString(cursor.getColumnIndex("Chapter"));
            updatePD();
        }else if(cursor.getString(cursor.getColumnIndex("Result")).length()==1){
            a_title=cursor.getString(cursor.getColumnIndex("Topic"));
            a_answer=cursor.getString(cursor.getColumnIndex("Result"));
            a_chapter=cursor.getString(cursor.getColumnIndex("Chapter"));
            a_optionList=cursor.getString(cursor.getColumnIndex("OptionList"));
            updateDX();
        }else {
            a_title=cursor.getString(cursor.getColumnIndex("Topic"));
            a_answer=cursor.getString(cursor.getColumnIndex("Result"));
            a_chapter=cursor.getString(cursor.getColumnIndex("Chapter"));
            a_optionList=cursor.getString(cursor.getColumnIndex("OptionList"));
            updateDD();
        }
        // The header shows a 1-based number: cursor position 0 is shown as question 1.
        title.setText(String.format(getString(R.string.study_title),(cursor.getPosition())+1));
    }

    private void initData(String sql){
        Logger.Add(sql);
        // The database is created before the query, so dataBase is non-null in onDestroy even when
        // the query throws.
        dataBase=new DataBase(this,SettingManager.getStringById(Tag.SETTING_SUBJECT_NAME),null,1);
        try{
            cursor=dataBase.getData(sql);
        }catch (Exception  e){
            e.printStackTrace();
            // On failure the screen finishes with a toast, and cursor keeps its null value, which
            // onCreate checks right after this call.
            Toast.makeText(this,"该题型存在问题:无法读取",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void updatePD(){
        // refresh empties the panel before each of these adds, so the panel holds one question
        // view at a time.
        panel.addView(new study_pd(this,a_title,a_answer,false,0).getView());
    }
    private void updateDX(){
        panel.addView(new study_dx(this,a_title,a_answer,a_optionList,false,0).getView());
    }
    private void updateDD(){
        panel.addView(new study_dd(this,a_title,a_answer,a_optionList,false,0).getView());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cursor stays null when the query failed.
        if (cursor != null) cursor.close();
        dataBase.close();
    }
}
