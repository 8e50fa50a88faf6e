/*
 * Runs one exam. onCreate turns the three requested counts into a random, repeat-free draw of rows
 * from the subject's PD, DX and DD tables, held in index. update then renders the question at
 * index's current position into panel. pre and next save the shown answer into the shared
 * AnswerManager before moving, so each answer is stored under the position it was given for.
 * showResult scores the answers with per-type points, writes wrong answers to a new randomly named
 * table in testHistory.db plus a summary row in LINE, and shows the grade.
 */
package com.zalbera.cbt.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.cbt.Manager.AnswerManager;
import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.DataBase;
import com.zalbera.cbt.Methods.Log;
import com.zalbera.cbt.Methods.Tag;
import com.zalbera.cbt.R;
import com.zalbera.cbt.View.study_dd;
import com.zalbera.cbt.View.study_dx;
import com.zalbera.cbt.View.study_pd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class TestActivity extends AppCompatActivity{
    LinearLayout panel;
    TextView title;
    /**
     * Chosen questions in exam order: for each position it gives a type (0, 1 or 2) and a row
     * number in that type's cursor, plus a current position that pre and next move.
     */
    Index index;
    /**
     * questionCounts 题目数量为{pd,dx,dd}格式。
     */
    int[] questionCounts = new int[3];
    /**
     * 题库数据库及判断、单选、多选题的游标
     */
    DataBase dataBase;
    /**
     * Rows are reached with moveToPosition using the row numbers kept in index; type 0 uses
     * cursor_pd, type 1 cursor_dx and type 2 cursor_dd.
     */
    Cursor cursor_pd,cursor_dd,cursor_dx;
    /**
     * Views built by the latest update for a type 1 or type 2 question; saveAns reads the answer
     * from them, so they must belong to the page still on screen.
     */
    study_dx study_dx;
    study_dd study_dd;
    /**
     * Saves before moving so the answer is stored under the position it was given at; if
     * moveToPrevious fails the page stays and only a Snackbar appears.
     */
    public void pre(View view){
        vibration();
        saveAns();
        if (index.moveToPrevious()) update();
        else Snackbar.make(view,"当前为第一题！",Snackbar.LENGTH_SHORT).show();
    }
    /**
     * Vibrates for 20 ms only while the boolean setting with id 2 is on.
     */
    private void vibration(){
        if (SettingManager.getBooleanById(2)){
            ((Vibrator) Objects.requireNonNull(getSystemService(Context.VIBRATOR_SERVICE))).vibrate(20);
        }
    }
    /**
     * Same order as pre in the forward direction; at the last question update is not called.
     */
    public void next(View view){
        vibration();
        saveAns();
        if (index.moveToNext()) update();
        else Snackbar.make(view,"当前为最后一题！",Snackbar.LENGTH_SHORT).show();
    }
    /**
     * Stores the answer of the page on screen under index.getPosition(), so it must run before the
     * index moves; type 0 has no branch here.
     */
    private void saveAns(){
        if(index.getType()==1) saveAns1();
        if(index.getType()==2) saveAns2();
    }
    private void saveAns1(){
        //保存当前页面单选题的回答
        if(study_dx!=null) AnswerManager.setAns(study_dx.getAns(),index.getPosition());
    }
    private void saveAns2(){
        //同saveAns1
        if (study_dd!=null) AnswerManager.setAns(study_dd.getAns(),index.getPosition());
    }
    /**
     * Only a positive button is set, so dismissing the dialog keeps the exam running; confirming
     * leads to showResult.
     */
    private void check(){
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("确定提交试卷嘛")
                .positiveText("确定")
                .onPositive((dialog, which) -> showResult())
                .show();
    }
    @SuppressLint("SetTextI18n")
    private void showResult(){
        // Saves the page on screen first; otherwise its answer would be missing from the score,
        // because pre and next are the only other callers of saveAns.
        saveAns();
        // The five-letter code names both this exam's wrong-answer table and its fileName entry in
        // LINE.
        String code = generateRandomCode();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        String nowTime = sdf.format(new Date(System.currentTimeMillis()));
        // This local dataBase opens testHistory.db and hides the field, which stays on the
        // question bank; the cursors used below still read the bank.
        DataBase dataBase = new DataBase(this,"testHistory.db",null,2);
        dataBase.createTable("create table LINE(fileName text,time text,grade tinyint,Subject text);");
        String sql1 = "create table "+code+"(QST int,QID text,UserAnswer text);";
        dataBase.createTable(sql1);
        // Questions where the user's answer or the correct answer is null are neither scored nor
        // recorded. A right answer adds its type's score from setting 3, read as three
        // colon-separated numbers in type order 0:1:2. With "1:2:3", two right type 0 answers and
        // one right type 2 answer give 1+1+3 = 5.0; an empty setting counts 1 per question.
        float grade=0;
        for(int i=0;i<index.getSize();i++){
            if (AnswerManager.getAns(i)!=null && AnswerManager.getTrueAns(i)!=null){
                if(AnswerManager.getTrueAns(i).equals(AnswerManager.getAns(i))){
                    if (index.getType(i)==0){
                        grade +=SettingManager.getStringById(3).equals("")?1:Float.parseFloat(SettingManager.getStringById(3).split(":")[0]);
                    }else if (index.getType(i)==1){
                        grade +=SettingManager.getStringById(3).equals("")?1:Float.parseFloat(SettingManager.getStringById(3).split(":")[1]);
                    } else if (index.getType(i)==2){
                        grade +=SettingManager.getStringById(3).equals("")?1:Float.parseFloat(SettingManager.getStringById(3).split(":")[2]);
                    }
                } else {
                    // 错题按其在题库中的行号记录
                    if (index.getType(i)==0){
                        // Moving the type's cursor to index.get(i) gives the QID of the missed
                        // question; the type, that QID and the user's answer are passed in the
                        // order of the QST, QID, UserAnswer columns.
                        cursor_pd.moveToPosition(index.get(i));
                        dataBase.insert(code,index.getType(i),quote(cursor_pd.getString(cursor_pd.getColumnIndex("QID")))+","+quote(AnswerManager.getAns(i)),"");
                    } else if (index.getType(i)==1){
                        cursor_dx.moveToPosition(index.get(i));
                        dataBase.insert(code,index.getType(i),quote(cursor_dx.getString(cursor_dx.getColumnIndex("QID")))+","+quote(AnswerManager.getAns(i)),"");
                    } else if (index.getType(i)==2){
                        cursor_dd.moveToPosition(index.get(i));
                        dataBase.insert(code,index.getType(i),quote(cursor_dd.getString(cursor_dd.getColumnIndex("QID")))+","+quote(AnswerManager.getAns(i)),"");
                    }
                }
            }
        }
        // One summary row per submitted exam: the code as fileName, the formatted time, the grade
        // quoted as text (e.g. '5.0') and the current subject name.
        dataBase.insert("LINE",code,quote(nowTime)+","+quote(grade)+","+quote(SettingManager.getStringById(Tag.SETTING_SUBJECT_NAME)),"time");
        @SuppressLint("InflateParams")
        View show_result = LayoutInflater.from(this).inflate(R.layout.show_result,null);
        ((TextView)show_result.findViewById(R.id.test_activity_result)).setText(grade+"分");
        // Not cancelable, so a button must be chosen; both paths end in finish, the second after
        // showing the code in another dialog.
        new AlertDialog.Builder(this)
                .setTitle("您的考试成绩为")
                .setView(show_result)
                .setPositiveButton("好的", (dialog, which) -> finish())
                .setNegativeButton("去看错题", (dialog, which) -> new MaterialDialog.Builder(this)
                .title("编号@"+code)
                .content("您的考试信息已记录,但错题本功能尚未上线(预计两三天内上线)。错题本上线后您可以看到本次考试的错题。祝您使用愉快。")
                .positiveText("好的")
                .onPositive((dialog2, action) -> finish())
                .show())
                .setCancelable(false)
                .show();
    }
    /**
     * Wraps the text form of value in single quotes with inner quotes doubled, as sqlEscapeString
     * does, so times, grades and answers can be put straight into SQL values.
     */
    private static String quote(Object value){
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    /**
     * Math.random()*26 lies in [0, 26), so the cast gives 0 to 25, always a valid index into the
     * 26 letters.
     */
    private String generateRandomCode(){
        String letters = "QWERTYUIOPLKJHGFDSAZXCVBNM";
        StringBuilder code = new StringBuilder();
        for(int i =0;i<5;i++){
            int rd = (int)(Math.random()*26);
            code.append(letters.charAt(rd));
        }
        return code.toString();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The theme is set before setContentView so the inflated layout uses it; the light status
        // bar flag is only applied from API 23 (M) on.
        if (SettingManager.getBooleanById(Tag.SETTING_THEME_DARK)){
            setTheme(R.style.Dark);
        }else {
            setTheme(R.style.Light);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.activity_study);
        panel = findViewById(R.id.panel);
        title = findViewById(R.id.study_bar);
        findViewById(R.id.check).setVisibility(View.VISIBLE);
        findViewById(R.id.check).setOnClickListener(v -> check());
        // params holds the counts as strings in type order 0, 1, 2; a non-number shows a Toast and
        // leaves that count at 0.
        String[] params = getIntent().getStringArrayExtra("param");
        //代码容错
        for (int i =0;i<params.length;i++){
            try {
                questionCounts[i] = Integer.parseInt(params[i]);
            }catch (NumberFormatException e){
                Toast.makeText(this,"输入的题目数量非数字！",Toast.LENGTH_LONG).show();
            }
        }
        // With nothing to ask, the return skips init, so the bank is never opened.
        if(questionCounts[0]+questionCounts[1]+questionCounts[2] == 0){
            Toast.makeText(this,"题目总数为0！",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Snackbar.make(panel,questionCounts[0]+","+questionCounts[1]+","+questionCounts[2],Snackbar.LENGTH_SHORT).show();
        init();
        // Each count must fit its table, because chooseQuestionSystem redraws until it has that
        // many distinct rows and would never finish otherwise; e.g. 5 asked from a 4-row table is
        // refused here.
        if(cursor_pd.getCount()>=questionCounts[0] && cursor_dx.getCount()>=questionCounts[1] && cursor_dd.getCount()>=questionCounts[2] ){
            //指定的数量足够则不报错
            index = new Index();
            // One answer slot per drawn question, matching index's size once chooseQuestionSystem
            // is done.
            AnswerManager.init(questionCounts[0] + questionCounts[1] + questionCounts[2]);
            // The counts are also stored as setting 6 in the same a:b:c form used for scores.
            SettingManager.setDataById(6,questionCounts[0]+":"+questionCounts[1]+":"+questionCounts[2]);
            chooseQuestionSystem();
            update();
        }else {
            //否则会报错
            Toast.makeText(this,"指定的数量超过题目的数量",Toast.LENGTH_LONG).show();
            finish();
        }
    }
    @SuppressLint("DefaultLocale")
    private void update(){
        // Clears the previous question, then builds the view for the current position from the
        // Topic and Result columns, plus OptionList for types 1 and 2.
        panel.removeAllViews();
        if (index.getType()==0){
            if (cursor_pd.moveToPosition(index.get())){
                study_pd p = new study_pd(this,
                        cursor_pd.getString(cursor_pd.getColumnIndex("Topic")),
                        cursor_pd.getString(cursor_pd.getColumnIndex("Result")),true,index.getPosition());
                panel.addView(p.getView());
            }else Snackbar.make(panel,"error",Snackbar.LENGTH_SHORT).show();
        } else if (index.getType()==1){
            // Keeping the type 1 and 2 views in fields lets saveAns read their answer later.
            if (cursor_dx.moveToPosition(index.get())){
                study_dx = new study_dx(this,
                        cursor_dx.getString(cursor_dx.getColumnIndex("Topic")),
                        cursor_dx.getString(cursor_dx.getColumnIndex("Result")),
                        cursor_dx.getString(cursor_dx.getColumnIndex("OptionList")),true,index.getPosition());
                panel.addView(study_dx.getView());
            }
        }else {
            if (cursor_dd.moveToPosition(index.get())){
                study_dd = new study_dd(this,
                        cursor_dd.getString(cursor_dd.getColumnIndex("Topic")),
                        cursor_dd.getString(cursor_dd.getColumnIndex("Result")),
                        cursor_dd.getString(cursor_dd.getColumnIndex("OptionList")),true,index.getPosition());
                panel.addView(study_dd.getView());
            }
        }
        // Positions start at 0, so position 0 is shown as question 1 through the study_title
        // format.
        title.setText(String.format(getString(R.string.study_title),index.getPosition()+1));
    }
    private void init(){
        dataBase = new DataBase(this, SettingManager.getStringById(Tag.SETTING_SUBJECT_NAME),null,1);
        cursor_pd = dataBase.getAllData("PD");
        cursor_dx = dataBase.getAllData("DX");
        cursor_dd = dataBase.getAllData("DD");
    }
    /**
     * Draws rows for type 0, then 1, then 2, adding them to index in that order. Each draw is a
     * random row in [0, count). If the same row of the same type was drawn before, i-- and the
     * labelled continue repeat that iteration, so each type gets exactly its count of distinct
     * rows. Rows of different types may share numbers, because the check also compares types. E.g.
     * picking 2 of 3 rows, drawing 1 twice redraws until 0 or 2 comes up.
     */
    private void chooseQuestionSystem(){
        //pd
        LPD:for(int i=0;i<questionCounts[0];i++){
            int p = (int)(cursor_pd.getCount()*Math.random());
            Log.v("选题i="+i,p);
            for (int n = 0;n<index.getSize();n++){
                if(p == index.get(n) && index.getType(n)==0){
                    Log.v("选题i="+i+"与i="+n,p+"重复");
                    i--;
                    continue LPD;
                }
            }
            index.add(p,0);
        }
        //dx
        LDX:for(int i=0;i<questionCounts[1];i++){
            int p = (int)(cursor_dx.getCount()*Math.random());
            Log.v("选题i="+i,p);
            for (int n = 0;n<index.getSize();n++){
                if(p == index.get(n) && 1 == index.getType(n)){
                    Log.v("选题i="+i+"与i="+n,p+"重复");
                    i--;
                    continue LDX;
                }
            }
            index.add(p,1);
        }
        //dd
        LDD:for(int i=0;i<questionCounts[2];i++){
            int p = (int)(cursor_dd.getCount()*Math.random());
            Log.v("选题i="+i,p);
            for (int n = 0;n<index.getSize();n++){
                if(p == index.get(n) && 2 == index.getType(n)){
                    Log.v("选题i="+i+"与i="+n,p+"重复");
                    i--;
                    continue LDD;
                }
            }
            index.add(p,2);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // "继续答题" has no listener, so it only closes the dialog; "溜了" finishes without
            // showResult, so nothing is written to testHistory.db.
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setIcon(R.drawable.navigation_ic_cm)
                    .setTitle("确定要逃跑吗？")
                    .setMessage("退出后试卷作废，不会保存进度及成绩，再次考试时从头开始。需要暂时退出可以按“桌面键”,长时间后台运行可能被系统杀掉导致试卷作废")
                    .setPositiveButton("继续答题",null)
                    .setNegativeButton("溜了", (dialog, which) -> finish())
                    .show();
        }
        // Back only opens the dialog; every other key gets the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every exit, submitted or not, and before the null check, so also when init never
        // ran.
        AnswerManager.destroy();
        // dataBase stays null when onCreate finished before init.
        if (dataBase != null) {
            cursor_pd.close();
            cursor_dx.close();
            cursor_dd.close();
            dataBase.close();
        }
    }
}
