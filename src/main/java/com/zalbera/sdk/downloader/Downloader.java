/*
 * Enqueues a DownloadManager request that saves url into file, then registers a DownloadBroadcast
 * for the returned id. That receiver calls back into uninstall when the download succeeds or
 * fails. Each download call registers a new receiver, and the field keeps only the latest one.
 */
package com.zalbera.sdk.downloader;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.util.Objects;

public class Downloader {
    private Context context;
    private File file;
    private String url;
    private long downloadId;
    private DownloadBroadcast.OnDownloadFinishListener onDownloadFinishListener;
    private DownloadBroadcast mDownloadBroadcast;

    /*构造函数，本类的回调仅对本次下载有效*/
    @SuppressLint({"SimpleDateFormat", "InflateParams"})
    public Downloader(Context context, File file, String url, DownloadBroadcast.OnDownloadFinishListener downloadFinishListener) {
        this.context = context;
        this.file = file;
        this.url = url;
        this.onDownloadFinishListener = downloadFinishListener;
    }

    @SuppressLint("SimpleDateFormat")
    public void download() {
        DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // 构建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(this.url));
        // The system notification shows during the download and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置下载完成后的存放地
        request.setDestinationUri(Uri.fromFile(this.file));
        //开始下载并获取下载id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            downloadId = Objects.requireNonNull(mDownloadManager).enqueue(request);
        }
        //广播监听下载结果
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // These actions reach the receiver but fail its completion check.
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        intentFilter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        mDownloadBroadcast = new DownloadBroadcast(downloadId);
        mDownloadBroadcast.setOnDownloadFinishListener(this.onDownloadFinishListener);
        // Lets the receiver unregister itself through this Downloader's context.
        mDownloadBroadcast.setOnBroadcastUninstallListener(() -> Downloader.this.uninstall());
        context.registerReceiver(mDownloadBroadcast, intentFilter);//非黏性广播
    }

    @SuppressLint("SimpleDateFormat")
    private void uninstall() {
        // Unregisters from the same context used to register it in download.
        context.unregisterReceiver(this.mDownloadBroadcast);
    }
}
