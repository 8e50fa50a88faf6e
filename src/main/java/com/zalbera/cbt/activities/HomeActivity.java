/*
 * Main screen of the app. It applies the theme from settings, builds a two-page study/test pager
 * with tabs in a font from assets, runs the login auto-check and update check, and asks for a QQ
 * number the first time so the avatar can load. Tapping the avatar stores its bitmap in
 * SettingManager and opens SettingActivity with a shared-element transition. A theme change
 * reported back from settings recreates the activity. Result 1 for request 908 refreshes the study
 * fragment, whether it arrives through the fragment's listener or through onActivityResult. Pause,
 * resume and destroy events are written to Logger.
 */
package com.zalbera.cbt.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.flyco.tablayout.SlidingTabLayout;
import com.zalbera.cbt.Fragment.StudyFragment;
import com.zalbera.cbt.Fragment.TestFragment;
import com.zalbera.cbt.Manager.SettingManager;
import com.zalbera.cbt.Methods.Log;
import com.zalbera.cbt.Methods.Logger;
import com.zalbera.cbt.Methods.Tag;
import com.zalbera.cbt.R;
import com.zalbera.newlogin.Login;
import com.zalbera.newlogin.PaymentActivity;
import com.zalbera.newlogin.ProKeyManager;
import com.zalbera.qqmode.QQHeadImageView;
import com.zalbera.sdk.updater.Channel;
import com.zalbera.sdk.updater.Updater;

import java.util.ArrayList;
import java.util.Objects;

public class HomeActivity extends AppCompatActivity {
    /**
     * The page order here must match mTitles, because the adapter and the tab titles both index by
     * position.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    String[] mTitles = {"刷题", "考试"};
    private ConstraintLayout constraintLayout;
    private StudyFragment studyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any settings read, including the theme check just below.
        SettingManager.init(this);
        if (SettingManager.getBooleanById(Tag.SETTING_THEME_DARK)) {
            this.setTheme(R.style.Dark);
        } else {
            this.setTheme(R.style.Light);
            // The light status-bar flag exists only from API 23 (M) onward, so older devices keep
            // the default icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        constraintLayout = findViewById(R.id.container);
        findViewById(R.id.QQHeadImage).setOnClickListener(view -> {
            Intent intent = new Intent(this, SettingActivity.class);
            QQHeadImageView imageView = findViewById(R.id.QQHeadImage);
            // Stores the current avatar image for the settings screen to read.
            SettingManager.setBitmap(drawableToBitmap(imageView.getDrawable()));
            // Pairs the avatar view with the transition name user_image for the shared-element
            // animation.
            startActivityForResult(intent, Tag.ACTIVITY_SETTING, ActivityOptionsCompat.makeSceneTransitionAnimation(this, new Pair<View, String>(imageView, "user_image")).toBundle());
        });
        // Sets SettingManager.userSettingExist when a subject name has already been saved.
        readSubject();
        studyFragment = new StudyFragment();
        // Handles results routed through the study fragment; it uses the same check as
        // onActivityResult.
        studyFragment.setOnActivityResultListener((requestCode, resultCode, data) -> {
            if (resultCode == 1 && requestCode == 908) {
                Snackbar.make(constraintLayout, "ok", Snackbar.LENGTH_SHORT).show();
                studyFragment.refreshUI();
            }
        });
        TestFragment testFragment = new TestFragment();
        View decorView = getWindow().getDecorView();
        ViewPager vp = decorView.findViewById(R.id.vp);
        mFragments.add(studyFragment);
        mFragments.add(testFragment);
        // Both fragments are added before the adapter is attached, because the adapter reads
        // mFragments for its count and pages.
        vp.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        SlidingTabLayout tabLayout = decorView.findViewById(R.id.slidingTabLayout);
        tabLayout.setViewPager(vp, mTitles);
        // Runs after setViewPager, once the tab views exist as children of the layout.
        changeFontFamily(tabLayout);
        Login login = new Login();
        login.autoCheck(this);
        // Passes 121 as the current version code for the update check.
        new Updater.Builder(this).setRepertory(getString(R.string.Repertory) + getPackageName() + "/").setChanel(Channel.release).setCurrentCode(121).check();
        if (!ProKeyManager.isPro())
            Snackbar.make(vp, "开发不易,望支持", Snackbar.LENGTH_LONG).setAction("支持", v -> startActivity(new Intent(this, PaymentActivity.class))).show();
        // An empty stored number means none was saved, so the prompt appears again on the next
        // onCreate until the user saves one.
        if (SettingManager.getStringById(Tag.SETTING_QQ_NUMBER).equals("")) {
            new MaterialDialog.Builder(this)
                    .title("使用QQ头像")
                    .customView(R.layout.dialog_qq_input, false)
                    .positiveText("保存")
                    .onPositive((dialog, which) -> {
                        SettingManager.setDataById(Tag.SETTING_QQ_NUMBER, ((EditText) Objects.requireNonNull(dialog.getCustomView()).findViewById(R.id.editText)).getText().toString());
                        ((QQHeadImageView) findViewById(R.id.QQHeadImage)).setNumber(SettingManager.getStringById(Tag.SETTING_QQ_NUMBER));
                    })
                    .show();
        } else {
            ((QQHeadImageView) findViewById(R.id.QQHeadImage)).setNumber(SettingManager.getStringById(Tag.SETTING_QQ_NUMBER));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && requestCode == 908) {
            Snackbar.make(constraintLayout, "ok", Snackbar.LENGTH_SHORT).show();
            studyFragment.refreshUI();
        }
        // THEME_CHANGED recreates the activity so onCreate applies the new theme; THEME_UNCHANGED
        // only logs.
        if (requestCode == Tag.ACTIVITY_SETTING) {
            switch (resultCode) {
                case Tag.THEME_CHANGED:
                    Log.v("Activity", "recreate");
                    recreate();
                    break;
                case Tag.THEME_UNCHANGED:
                    Log.v("Activity", "resume");
                    break;
            }
        }
    }

    /**
     * Drawable转换成Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable needs a positive intrinsic size, because createBitmap rejects a width or
        // height of zero or less.
        int width = drawable.getIntrinsicWidth();   //取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565, with 16 bits and no alpha; any other opacity keeps alpha
        // with ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;  //取drawable的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     //建立对应bitmap
        Canvas canvas = new Canvas(bitmap);         //建立对应bitmap的画布
        // Sizing the bounds to the bitmap makes the draw fill the whole canvas.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      //把drawable内容画到画布中
        return bitmap;
    }

    private void changeFontFamily(@NonNull SlidingTabLayout mTabLayout) {
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "yzerjv.ttf");
        // Treats the layout's first child as the tab strip holding one ViewGroup per tab, and
        // gives the font to every TextView directly inside each tab.
        ViewGroup mTabStrip = (ViewGroup) mTabLayout.getChildAt(0);
        int tabsCount = mTabStrip.getChildCount();
        for (int i = 0; i < tabsCount; i++) {
            ViewGroup mTabView = (ViewGroup) mTabStrip.getChildAt(i);
            int tabChildCount = mTabView.getChildCount();
            for (int j = 0; j < tabChildCount; j++) {
                View mTabViewChild = mTabView.getChildAt(j);
                if (mTabViewChild instanceof TextView) {
                    ((TextView) mTabViewChild).setTypeface(mTypeface);
                }
            }
        }
    }

    /**
     * 读取选定题库
     */
    private void readSubject() {
        // Returns without setting the flag when no subject has been stored yet.
        if (SettingManager.getStringById(Tag.SETTING_SUBJECT_NAME).equals("")) return;
        SettingManager.userSettingExist = true;
    }

    /**
     * getItem returns the fragments already built in onCreate rather than creating new instances.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause, resume and destroy each add one line to Logger with the activity's class name.
        Logger.Add("离开:" + getLocalClassName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.Add("进入:" + getLocalClassName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.Add("销毁:" + getLocalClassName());
    }
}
