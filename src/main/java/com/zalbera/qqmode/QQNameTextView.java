package com.zalbera.qqmode;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

/**
 * Text view that loads the nickname of a QQ number from a server and shows it.
 */
public class QQNameTextView extends AppCompatTextView {

    public QQNameTextView(Context context) {
        super(context);
    }

    public QQNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QQNameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*设置QQ,同步服务器*/
    public void setNumber(int qq_number) {
        // Fetched off the main thread like the head image; a failure leaves the text as it is.
        new Thread() {
            @Override
            public void run() {
                try (Scanner scanner = new Scanner(new URL("http://users.qzone.qq.com/fcg-bin/cgi_get_portrait.fcg?uins=" + qq_number).openStream(), "GBK")) {
                    // The answer is a callback call around a JSON object: number -> [head, ..., nickname at 6, ...].
                    String body = scanner.useDelimiter("\\A").next();
                    String name = new JSONObject(body.substring(body.indexOf("{"), body.lastIndexOf("}") + 1))
                            .getJSONArray(String.valueOf(qq_number)).getString(6);
                    QQNameTextView.super.post(() -> setText(name));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
