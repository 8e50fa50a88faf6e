/*
 * Downloads each subject's question bank as JSON and stores every question in a local per-subject
 * database, while showing progress in a console-style screen. onCreate writes the banner, creates
 * five databases that each hold PD, DX and DD tables, and asks for confirmation. Confirming starts
 * two background threads. updateDatabase fetches and upserts each subject in turn and appends one
 * status line per subject to banner. runTimer samples total once a second until updateDatabase
 * clears state. Both threads change the views only by posting the update and updateT runnables to
 * handler, so the text is set on the main thread.
 */
package com.zalbera.cbt.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalbera.cbt.Methods.DataBase;
import com.zalbera.cbt.Methods.Log;
import com.zalbera.cbt.R;
import com.zalbera.newlogin.Http;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrawlerActivity extends AppCompatActivity {

    /**
     * cmd shows the accumulated banner text; bar shows the running count, rate and elapsed
     * seconds.
     */
    TextView cmd, bar;
    /**
     * Grows by one line per subject as updateDatabase finishes or fails it; update copies the
     * whole string into cmd.
     */
    String banner = "";
    /**
     * Built while the activity is constructed on the main thread, so everything posted to it from
     * the worker threads runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * total counts rows written across all subjects. currentNum is total at the start of a timer
     * tick, speed is how much total grew during that tick, and time counts ticks. For example,
     * total going from 340 to 395 in one tick gives speed 55.
     */
    int total = 0, currentNum = 0, time = 0, speed = 0;
    /**
     * runTimer keeps looping while this is true; the crawl's end and onDestroy clear it.
     */
    boolean state = true;
    boolean Proceed = true;
    /**
     * Kept in the same order as the subjects array in updateDatabase, which pairs them by index.
     */
    DataBase winDb, sxDb, mztDb, jdsDb, mksDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crawler);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        cmd = findViewById(R.id.cmd);
        bar = findViewById(R.id.bar);
        banner = "Google Android [版本 10.0.17134.112]\n" +
                "(c) 2018 Google Corporation。保留所有权利。";
        // Shows the initial banner before any subject has been processed.
        handler.post(update);
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("确定继续嘛？");
        normalDialog.setMessage("更新题库只能等到官方题库开放时才能进行，并且算法可能会消耗一部分电量以及流量费用,并且有一定几率被官方服务器锁IP.\n" +
                "我们并不建议你更新!!!\n" +
                "我们并不建议你更新!!!\n" +
                "我们并不建议你更新!!!。");
        normalDialog.setPositiveButton("继续",
                (dialog, which) -> {
                    // Both workers start together; updateDatabase clears state when it ends, and
                    // runTimer then exits after its current one-second sleep.
                    new Thread() {
                        public void run() {
                            updateDatabase();
                        }
                    }.start();
                    new Thread() {
                        public void run() {
                            runTimer();
                        }
                    }.start();
                });
        // With cancelling disabled below, the user must pick either continue or leave.
        normalDialog.setNegativeButton("打扰了",
                (dialog, which) -> finish());
        normalDialog.setCancelable(false);
        normalDialog.show();
        // show() does not block, and a button click can only be handled after onCreate returns, so
        // the database fields are already set when updateDatabase reads them.
        initDatabase();
    }

    @Override
    protected void onDestroy() {
        state = false;
        super.onDestroy();
    }

    /**
     * 指令显示界面
     */
    Runnable update = new Runnable() {
        @Override
        public void run() {
            // Replaces the whole text each time rather than appending, so posts can repeat without
            // duplicating lines.
            cmd.setText(banner);
        }
    };
    /**
     * 进度条计时器
     */
    Runnable updateT = new Runnable() {
        @Override
        public void run() {
            // Placeholders are filled by plain string replacement, not String.format. With total
            // 120, speed 15 and time 8 the text reads 总共:120题 速度:15个/秒 用时8秒.
            bar.setText("总共:%d题     速度:%s个/秒     用时%a秒".replace("%d", String.valueOf(total)).replace("%s", String.valueOf(speed)).replace("%a", String.valueOf(time)));
        }
    };

    /**
     * Gives each subject database the same schema: three tables keyed by QID, one per question
     * kind chosen in updateDatabase.
     */
    private void initDatabase() {
        winDb = new DataBase(this, "WIN.db", null, 1);
        winDb.createTable("create table PD(QID int PRIMARY KEY," +
                "Topic text," +
                "OptionList text," +
                "Result text," +
                "ResultList text," +
                "Chapter text," +
                "Difficulty text," +
                "UpdateTime text);");
        winDb.createTable("create table DX(QID int PRIMARY KEY," +
                "Topic text," +
                "OptionList text," +
                "Result text," +
                "ResultList text," +
                "Chapter text," +
                "Difficulty text," +
                "UpdateTime text);");
        winDb.createTable("create table DD(QID int PRIMARY KEY," +
                "Topic text," +
                "OptionList text," +
                "Result text," +
                "ResultList text," +
                "Chapter text," +
                "Difficulty text," +
                "UpdateTime text);");
        sxDb = new DataBase(this, "SX.db", null, 1);
        sxDb.createTable("create table PD(QID int PRIMARY KEY," +
                "Topic text," +
                "OptionList text," +
                "Result text," +
                "ResultList text," +
                "Chapter text," +
                "Difficulty text," +
                "UpdateTime text);");
        sxDb.createTable("create table DX(QID int PRIMARY KEY," +
                "Topic text," +
                "OptionList text," +
                "Result text," +
                "ResultList text," +
                "Chapter text," +
                "Difficulty text," +
                "UpdateTime text);");
        sxDb.createTable("create table DD(QID int PRIMARY KEY," +
                "Topic text," +
                "OptionList text," +
                "Result text," +
                "ResultList text," +
                "Chapter text," +
                "Difficulty text," +
                "UpdateTime text);");
        mztDb = new DataBase(this, "MZT.db", null, 1);
        mztDb.createTable("create table PD(QID int PRIMARY KEY," +
                "Topic text," +
                "OptionList text," +
                "Result text," +
                "ResultList text," +
                "Chapter text," +
                "Difficulty text," +
                "UpdateTime text);");
        mztDb.createTable("create table DX(QID int PRIMARY KEY," +
                "Topic text," +
                "OptionList text," +
                "Result text," +
                "ResultList text," +
                "Chapter text," +
                "Difficulty text," +
                "UpdateTime text);");
        mztDb.createTable("create table DD(QID int PRIMARY KEY," +
                "Topic text," +
                "OptionList text," +
                "Result text," +
                "ResultList text," +
                "Chapter text," +
                "Difficulty text," +
                "UpdateTime text);");

        jdsDb = new DataBase(this, "JDS.db", null, 1);
        jdsDb.createTable("create table PD(QID int PRIMARY KEY," +
                "Topic text," +
                "OptionList text," +
                "Result text," +
                "ResultList text," +
                "Chapter text," +
                "Difficulty text," +
                "UpdateTime text);");
        jdsDb.createTable("create table DX(QID int PRIMARY KEY," +
                "Topic text," +
                "OptionList text," +
                "Result text," +
                "ResultList text," +
                "Chapter text," +
                "Difficulty text," +
                "UpdateTime text);");
        jdsDb.createTable("create table DD(QID int PRIMARY KEY," +
                "Topic text," +
                "OptionList text," +
                "Result text," +
                "ResultList text," +
                "Chapter text," +
                "Difficulty text," +
                "UpdateTime text);");

        mksDb = new DataBase(this, "MKS.db", null, 1);
        mksDb.createTable("create table PD(QID int PRIMARY KEY," +
                "Topic text," +
                "OptionList text," +
                "Result text," +
                "ResultList text," +
                "Chapter text," +
                "Difficulty text," +
                "UpdateTime text);");
        mksDb.createTable("create table DX(QID int PRIMARY KEY," +
                "Topic text," +
                "OptionList text," +
                "Result text," +
                "ResultList text," +
                "Chapter text," +
                "Difficulty text," +
                "UpdateTime text);");
        mksDb.createTable("create table DD(QID int PRIMARY KEY," +
                "Topic text," +
                "OptionList text," +
                "Result text," +
                "ResultList text," +
                "Chapter text," +
                "Difficulty text," +
                "UpdateTime text);");
    }


    /**
     * 截取JSON
     */
    private String param(String body) {
        // Logs the raw response before trimming.
        Log.v("body", body);
        int start, end;
        // Keeps the text from the first opening brace through the last closing brace, dropping any
        // wrapper around the JSON. For example, cb({"data":[]}); becomes {"data":[]}. A body
        // without braces ends in an exception, which updateDatabase's per-subject catch handles.
        start = body.indexOf("{");
        end = body.lastIndexOf("}");
        return body.substring(start, end + 1);
    }

    final void updateDatabase() {
        // Each subject name is appended with .json to the base address in R.string.Official, and
        // its rows go to the database at the same index.
        String[] subjects = {"WIN", "SX", "MZT", "JDS", "MKS"};
        DataBase[] dataBases = {winDb, sxDb, mztDb, jdsDb, mksDb};
        for (int s = 0; s < subjects.length; s++) {
            // The try wraps one subject only, so a failed download or parse marks that subject as
            // failed and the loop moves on to the next.
            try {
                Http http = new Http();
                http.setGet(getString(R.string.Official) + subjects[s] + ".json").run();
                JSONArray questions = new JSONObject(param(http.getBody())).getJSONArray("data");
                for (int i = 0; i < questions.length(); i++) {
                    JSONObject q = questions.getJSONObject(i);
                    // For example, Y goes to PD, C to DX and AB to DD.
                    String result = q.getString("Result");
                    // Y or N is true/false, one letter single choice, more letters multiple choice.
                    String table = result.contains("Y") || result.contains("N") ? "PD" : result.length() == 1 ? "DX" : "DD";
                    // Topic and OptionList are stored as Base64, as the study cards decode them.
                    dataBases[s].execSQL("insert or replace into " + table + " values(?,?,?,?,?,?,?,?)", new Object[]{
                            q.getInt("QID"),
                            Base64.encodeToString(q.getString("Topic").getBytes(), Base64.DEFAULT),
                            Base64.encodeToString(q.getJSONArray("OptionList").toString().getBytes(), Base64.DEFAULT),
                            result, q.optString("ResultList"), q.optString("Chapter"), q.optString("Difficulty"), q.optString("UpdateTime")});
                    // Rows are insert-or-replace on the QID primary key, so a rerun overwrites
                    // questions instead of duplicating them. total still counts every row written,
                    // and that feeds the timer's rate.
                    total++;
                }
                // Reached only when every question of the subject was written. An error partway
                // leaves the earlier rows stored and reports the subject as failed instead.
                banner += "\n" + subjects[s] + ":更新" + questions.length() + "题";
            } catch (Exception e) {
                e.printStackTrace();
                banner += "\n" + subjects[s] + ":失败 " + e.getLocalizedMessage();
            }
            // Refreshes the console after each subject, whether it succeeded or failed.
            handler.post(update);
        }
        // Stops runTimer's loop once all subjects are done.
        state = false;
    }

    /**
     * 计时器
     */
    final void runTimer() {
        // Each pass records total, sleeps one second, then counts the growth as that second's
        // rate, so time is close to elapsed seconds.
        while (state) {
            currentNum = total;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            speed = total - currentNum;
            time++;
            handler.post(updateT);
        }
    }

}
