/*
 * Image view that fetches the avatar for a number on a background thread, crops it round on the UI
 * thread and shows it. init reads the number and size from XML attributes and then calls Sync, and
 * setNumber stores a number and calls Sync again. setLayoutSize only stores the size, which takes
 * effect at the next Sync. Each rounded result is kept in the bitmap field for getRawBitmap.
 */
package com.zalbera.qqmode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.io.InputStream;
import java.net.URL;

public class QQHeadImageView extends AppCompatImageView {
    /**
     * The size requested from the avatar service; Sync accepts only 100 or 640.
     */
    private int imageSize = 100;
    private String qq_number;
    /**
     * Last rounded avatar, written on the UI thread by bimapRound; null until the first download
     * has been shown.
     */
    private Bitmap bitmap;

    /**
     * This constructor skips init, so nothing is fetched until setNumber is called.
     */
    public QQHeadImageView(Context context) {
        super(context);
    }

    public QQHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public QQHeadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /*获取自定义属性*/
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QQHeadImageView);
        qq_number=typedArray.getString(R.styleable.QQHeadImageView_iv_number);
        imageSize=typedArray.getInt(R.styleable.QQHeadImageView_Size,100);
        typedArray.recycle();
        // Runs during inflation, so a Size attribute other than 100 or 640 makes inflation throw.
        Sync();
    }

    /*圆形Bitmap裁剪*/
    private Bitmap bimapRound(Bitmap bitmap) {
        // A recycled input yields null, and setImageBitmap(null) then clears the view.
        if (bitmap.isRecycled()) {
            return null;
        }
        Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        /*圆形Paint*/
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF ovalRect = new RectF(bitmapRect);
        Canvas canvas = new Canvas(roundBitmap);
        canvas.drawARGB(0,0,0,0);
        // Radius is half the height: a 100x100 avatar gets radius 50 and becomes a full circle,
        // while a wider image becomes a rounded-end pill.
        canvas.drawRoundRect(ovalRect, bitmap.getHeight() >> 1, bitmap.getHeight() >> 1, paint);
        // SRC_IN keeps the photo's pixels only where the round shape was drawn, so the corners
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //源
        canvas.drawBitmap(bitmap, bitmapRect, bitmapRect, paint);
        this.bitmap=roundBitmap;
        return roundBitmap;
    }

    /*QQ头像获取，同步服务器*/
    private void Sync() {
        // Checked before the thread starts, so a size set through setLayoutSize is rejected here
        // at the next setNumber.
        if (!(imageSize == 100 || imageSize == 640))
            throw new IllegalStateException("接口要求,图片大小只能为100px或者640px,其他值服务器获取不了");
        new Thread() {
            @Override
            public void run() {
                // The number is joined into the query as text; a null number becomes the word
                // "null".
                try (InputStream stream = new URL("http://q2.qlogo.cn/headimg_dl?dst_uin=" +
                                    qq_number +
                                    "&spec=" +
                                    imageSize)
                                    .openStream()) {
                    final Bitmap downloaded = BitmapFactory.decodeStream(stream);

                    // A response that cannot be decoded leaves the current image unchanged.
                    if (downloaded == null || downloaded.isRecycled())
                        return;

                    // The view may only be changed on the UI thread, so the crop and
                    // setImageBitmap are posted there.
                    QQHeadImageView.super.post(new Runnable() {
                        @Override
                        public void run() {
                            QQHeadImageView.super.setImageBitmap(bimapRound(downloaded));
                        }
                    });

                } catch (Exception e) {
                    // Network and decode failures are only printed; the view keeps its old image.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /*设置QQ*/
    public void setNumber(String qq_number) {
        this.qq_number = qq_number;
        Sync();
    }

    /*与服务器交互，图片大小只能为100或者640*/
    public void setLayoutSize(int size) {
        // No check and no new fetch here; the value is validated and used only by the next Sync.
        this.imageSize = size;
    }

    /*获取圆形图片*/
    public Bitmap getRawBitmap(){
        return this.bitmap;
    }
}
