package com.zalbera.sdk.updater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

/**
 * Reads the channel's version file (verc, vern, upds) from the repertory and tells the user when
 * verc is above the current code. A failed read changes nothing on screen.
 */
public class Updater {
    private Context context;
    private String repertory;
    private Channel channel;
    private int currentCode;

    private void check() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Network access runs off the main thread; the dialog is posted back to it.
        new Thread() {
            @Override
            public void run() {
                try (Scanner scanner = new Scanner(new URL(repertory + channel.name() + ".json").openStream(), "UTF-8")) {
                    JSONObject version = new JSONObject(scanner.useDelimiter("\\A").next());
                    if (Integer.parseInt(version.getString("verc")) > currentCode)
                        handler.post(() -> new AlertDialog.Builder(context)
                                .setTitle("发现新版本 " + version.optString("vern"))
                                .setMessage(version.optString("upds"))
                                .setPositiveButton("好的", null)
                                .show());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static class Builder {
        private Updater updater = new Updater();

        public Builder(Context context) {
            updater.context = context;
        }

        /**
         * The folder that holds the version files, ending in "/".
         */
        public Builder setRepertory(String repertory) {
            updater.repertory = repertory;
            return this;
        }

        public Builder setChanel(Channel channel) {
            updater.channel = channel;
            return this;
        }

        public Builder setCurrentCode(int currentCode) {
            updater.currentCode = currentCode;
            return this;
        }

        public void check() {
            updater.check();
        }
    }
}
