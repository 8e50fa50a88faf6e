/*
 * Validates an Excel 97-2003 sheet of questions and imports it into a newly named SQLite database,
 * then copies that database to external storage as Generate.db. The first button press runs
 * validateExcelFile on the UI thread, which checks the extension and header row and creates three
 * tables. A worker thread then reads each data row, sorts it by its Result cell into one of the
 * tables, and posts progress lines back through handler into the panel via ProgressLog. Only after
 * a successful copy does the button switch to an arrow; the next press opens Step3, whose result
 * code 1 is passed back up.
 */
package com.zalbera.cbt.produce;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.DataBase;
import com.zalbera.cbt.Methods.Log;
import com.zalbera.cbt.Methods.Tag;
import com.zalbera.cbt.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import jxl.Sheet;
import jxl.Workbook;

import org.json.JSONArray;

public class Step2 extends AppCompatActivity {
    /**
     * Created on the UI thread, so runnables posted from the import thread run there, where views
     * may be touched.
     */
    Handler handler = new Handler();
    private LinearLayout panel;
    FloatingActionButton fab;
    ProgressLog progressLog;
    /**
     * Labels indexed by question type: 0 for Y/N answers, 1 for single-character answers, 2 for
     * longer answers.
     */
    String[] typeNames = {"判断题", "单选题", "多选题"};
    private String path;
    /**
     * Set only by the import thread's final post after the copy succeeds; while it is false, every
     * press repeats validation and import.
     */
    boolean selected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SettingManager.getBooleanById(Tag.SETTING_THEME_DARK))
            setTheme(R.style.Dark);
        else {
            setTheme(R.style.Light);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.activity_step2);

        panel = findViewById(R.id.panel);

        fab = findViewById(R.id.fab);

        progressLog = new ProgressLog(this);

        path = getIntent().getStringExtra("file");

        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void onActionClick(View view) {
        if (!selected)
            validateExcelFile(view);
        else
            openStep3();
    }

    /**
     * 验证Excel文件
     */
    public void validateExcelFile(View view) {
        progressLog.add("判断Excel版本");
        String typesuffix;
        try {
            // Takes everything from the last dot, so "/sdcard/q.xls" gives ".xls". With no dot,
            // lastIndexOf is -1 and substring(-1) throws, which is caught below.
            typesuffix = path.substring(path.lastIndexOf("."));
        } catch (StringIndexOutOfBoundsException e) {
            progressLog.set("判断Excel版本:失败");
            progressLog.err();
            progressLog.add(e.getMessage() + e.getLocalizedMessage());
            progressLog.err();
            return;
        }
        // The match is case-sensitive, so ".XLS" falls to the default branch.
        switch (typesuffix) {
            case ".xls": {//Excel 97-2003
                progressLog.set("判断Excel版本:成功");
                progressLog.add("启动:jxl.jar");
                progressLog.add("开始校验Excel规范性");
                Workbook wb;
                try {
                    // Given the file, jxl closes its own stream once the workbook is read.
                    wb = Workbook.getWorkbook(new File(path));
                    // Only the first sheet is read. Row 0 must be the header, and cells are
                    // addressed as getCell(column, row).
                    final Sheet sheet = wb.getSheet(0);
                    final int rows = sheet.getRows();
                    Log.v("rows", rows + "");
                    final int columns = sheet.getColumns();
                    // Needs a header plus at least one data row, and at least the Topic,
                    // OptionList and Result columns.
                    if (rows <= 1 || columns < 3) {
                        progressLog.set("开始校验Excel规范性:行数或列数小于最小值");
                        progressLog.err();
                        return;
                    }
                    if (!sheet.getCell(0, 0).getContents().equals("Topic")) {
                        progressLog.add("表头第一项应为Topic,请检查您的Excel文件并参考上图修改");
                        progressLog.err();
                        return;
                    }
                    if (!sheet.getCell(1, 0).getContents().equals("OptionList")) {
                        progressLog.add("表头第二应为OptionList,请检查您的Excel文件并参考上图修改");
                        progressLog.err();
                        return;
                    }
                    if (!sheet.getCell(2, 0).getContents().equals("Result")) {
                        progressLog.add("表头第三项应为Result,请检查您的Excel文件并参考上图修改");
                        progressLog.err();
                        return;
                    }
                    // A fourth column is optional, but if present its header must be Chapter;
                    // columns beyond it are not checked.
                    if (columns > 3 && !sheet.getCell(3, 0).getContents().equals("Chapter")) {
                        progressLog.add("表头第四项应为Chapter,请检查您的Excel文件并参考上图修改");
                        progressLog.err();
                        return;
                    }
                    progressLog.set("开始校验Excel规范性:通过");
                    progressLog.add("开始导入Excel数据");
                    progressLog.add("进程");
                    // Captured before the worker starts so each progress line can show seconds
                    // since the import began.
                    final long startMillis = System.currentTimeMillis();
                    //打开或创建数据库
                    String DB_NAME = getRandomName() + ".db";
                    // Each import writes to a fresh database whose file name comes from
                    // getRandomName.
                    DataBase base = new DataBase(Step2.this, DB_NAME, null, 1);
                    // Table order matches typeNames: PD holds type 0, DX type 1, DD type 2.
                    base.createTable("create table PD(QID int PRIMARY KEY,Topic text,OptionList text,Result text,Chapter text);");
                    base.createTable("create table DX(QID int PRIMARY KEY,Topic text,OptionList text,Result text,Chapter text);");
                    base.createTable("create table DD(QID int PRIMARY KEY,Topic text,OptionList text,Result text,Chapter text);");
                    //循环读取表
                    new Thread() {
                        // Runs off the UI thread, so every view update below goes through
                        // handler.post. The surrounding catch does not see exceptions thrown in
                        // here.
                        public void run() {
                            // Starts at 1 to skip the header row.
                            for (int i = 1; i < rows; i++) {
                                int elapsedSeconds = (int) ((System.currentTimeMillis() - startMillis) / 1000);
                                int type;
                                String s = sheet.getCell(2, i).getContents();
                                // Classifies by the Result cell. Text containing Y or N is type 0;
                                // a single other character such as "B" is type 1; two or more such
                                // as "ACD" is type 2; an empty cell skips the row. The Y/N test
                                // comes first, so "N" is type 0 even though it is one character.
                                if (s.contains("Y") || s.contains("N")) type = 0;
                                else if (s.length() == 1) type = 1;
                                else if (s.length() > 1) type = 2;
                                else continue;
                                final int finalI = i;
                                final int finalType = type;
                                handler.post(() -> progressLog.set(String.format(getString(R.string.produce_step2_process),
                                        finalI, typeNames[finalType], elapsedSeconds)));
                                for (int j = 0; j < columns - 1; j++) {
                                    // OptionList entries are separated by ";;", so "a;;b;;c"
                                    // becomes the JSON array ["a","b","c"].
                                    String[] r = sheet.getCell(1, i).getContents().split(";;");
                                    JSONArray option = new JSONArray();
                                    for (String option_ : r) option.put(option_);
                                    switch (type) {
                                        case 0: {
                                            // Type 0 rows store an empty OptionList. Topic, and
                                            // for types 1 and 2 the option array, are
                                            // Base64-encoded, while Result and Chapter are
                                            // embedded as quoted SQL literals with each ' doubled.
                                            // Without a Chapter column the Chapter is "0", and the
                                            // row index i is passed as the QID.
                                            base.insert("PD", i, "'" + Base64.encodeToString(sheet.getCell(0, i).getContents().getBytes(), Base64.DEFAULT) + "','','" + sheet.getCell(2, i).getContents().replace("'", "''") + "','" + ((columns > 3) ? sheet.getCell(3, i).getContents().replace("'", "''") : "0") + "'", "QID");
                                            break;
                                        }
                                        case 1: {
                                            base.insert("DX", i, "'" + Base64.encodeToString(sheet.getCell(0, i).getContents().getBytes(), Base64.DEFAULT) + "','" + Base64.encodeToString(option.toString().getBytes(), Base64.DEFAULT) + "','" + sheet.getCell(2, i).getContents().replace("'", "''") + "','" + ((columns > 3) ? sheet.getCell(3, i).getContents().replace("'", "''") : "0") + "'", "QID");
                                            break;
                                        }
                                        case 2: {
                                            base.insert("DD", i, "'" + Base64.encodeToString(sheet.getCell(0, i).getContents().getBytes(), Base64.DEFAULT) + "','" + Base64.encodeToString(option.toString().getBytes(), Base64.DEFAULT) + "','" + sheet.getCell(2, i).getContents().replace("'", "''") + "','" + ((columns > 3) ? sheet.getCell(3, i).getContents().replace("'", "''") : "0") + "'", "QID");
                                            break;
                                        }
                                    }
                                }
                            }
                            // Posted only after every row has been processed.
                            handler.post(() -> progressLog.add("完成"));

                            //复制数据库文件到sd卡
                            File db1 = getDatabasePath(DB_NAME);
                            // Fixed name at the storage root, so each import overwrites the
                            // previous copy.
                            String path = Environment.getExternalStorageDirectory() + "/Generate.db";
                            // A failed copy is shown in red, and the arrow below stays away.
                            if (!copyFile(db1, path)) {
                                handler.post(() -> {
                                    progressLog.add("复制数据库失败");
                                    progressLog.err();
                                });
                                return;
                            }

                            //显示向右箭头,可以进行下一步了
                            handler.post(() -> {
                                // The icon swap and the flag change both run on the UI thread, so
                                // onActionClick sees selected only once the arrow shows.
                                fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right));
                                selected = true;
                            });

                        }
                    }.start();
                } catch (Exception e) {
                    // Reached when the workbook cannot be opened or the tables cannot be created;
                    // the exception message becomes a second red line.
                    progressLog.set("启动引擎:失败");
                    progressLog.err();
                    progressLog.add(e.getLocalizedMessage());
                    progressLog.err();
                    e.printStackTrace();

                }
                break;
            }
            // An .xlsx file is recognised but rejected, since only the jxl reader for the older
            // format is used here.
            case ".xlsx": {//Excel 2007
                progressLog.set("判断Excel版本:成功");
                progressLog.add("该版本Excel不支持,请使用.xls(Excel 97-2003)");
                progressLog.err();
                break;
            }
            // Any other suffix ends here, with the current line marked red.
            default: {
                progressLog.set("判断Excel版本:失败");
                progressLog.err();
            }
        }
    }

    private void openStep3() {
        startActivityForResult(new Intent(this, Step3.class), 0xAAAD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from Step3 (request 0xAAAD) is passed up unchanged and this screen closes.
        if (resultCode == 1 && requestCode == 0xAAAD) {
            setResult(1);
            finish();
        }
    }

    /**
     * Writes progress as a growing list of lines in panel. textView is the most recent line, which
     * set rewrites and err colours red. set and err therefore need a prior add, or textView is
     * still null.
     */
    class ProgressLog {
        Context context;
        TextView textView;

        /**
         * Clears any lines left in panel, so this must be built after panel is found in onCreate.
         */
        ProgressLog(Context context) {
            this.context = context;
            panel.removeAllViews();
        }

        void add(String text) {
            Log.v("add", text);
            textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(Color.parseColor("#33b5e5"));
            panel.addView(textView);
        }

        void set(String text) {
            Log.v("set", text);
            textView.setText(text);
        }

        void err() {
            textView.setTextColor(Color.rgb(255, 0, 0));
        }
    }

    /**
     * Builds six letters, each picked by Math.random()*26 truncated to 0..25, so the name is one
     * of 26^6 strings such as "kqzabm".
     */
    private static String getRandomName() {//获取随机名字
        //可选字符（a-z）共26位
        String str = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder();
        //长度为几就循环几次
        for (int i = 0; i < 6; ++i) {
            //产生0-25的数字
            int number = (int) (Math.random() * 26);
            sb.append(str.charAt(number));
        }
        //将承载的字符转换成字符串
        System.out.println(sb.toString());
        return sb.toString();
    }

    /**
     * toPath is the full destination file path. A missing, non-regular or unreadable source is
     * skipped silently. False when nothing or only part was copied.
     */
    public boolean copyFile(File fromFile, String toPath) {
        try {
            if (!fromFile.exists()) {
                return false;
            }
            if (!fromFile.isFile()) {
                return false;
            }
            if (!fromFile.canRead()) {
                return false;
            }

            try (FileInputStream fosfrom = new FileInputStream(fromFile);
                 FileOutputStream fosto = new FileOutputStream(toPath)) {
                byte bt[] = new byte[1024];
                int c;
                // Copies in 1024-byte chunks until read returns -1. try-with-resources closes both
                // streams even if a write fails, and the outer catch turns that failure into
                // false.
                while ((c = fosfrom.read(bt)) > 0) {
                    fosto.write(bt, 0, c);
                }
                fosto.flush();
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
