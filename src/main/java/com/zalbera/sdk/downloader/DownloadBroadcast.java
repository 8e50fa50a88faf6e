/*
 * Receiver tied to one download id. On a completion broadcast for that id, it queries the
 * DownloadManager row, shows a toast with the reason and calls the matching finish callback. After
 * a success or failure it also calls the uninstall callback, which Downloader uses to unregister
 * it. Both listeners must be set before a broadcast arrives, because they are called without null
 * checks.
 */
package com.zalbera.sdk.downloader;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

public class DownloadBroadcast extends BroadcastReceiver {

    /**
     * Compared with the broadcast's id extra; a broadcast without that extra reads as -1.
     */
    private long id;
    private OnDownloadFinishListener onDownloadFinishListener;
    private OnBroadcastUninstallListener onBroadcastUninstallListener;

    /*下载结束时监听*/
    public void setOnDownloadFinishListener(OnDownloadFinishListener onDownloadFinishListener) {
        this.onDownloadFinishListener = onDownloadFinishListener;
    }

    /*卸载广播！*/
    public void setOnBroadcastUninstallListener(OnBroadcastUninstallListener onBroadcastUninstallListener) {
        this.onBroadcastUninstallListener = onBroadcastUninstallListener;
    }

    public DownloadBroadcast(long id) {
        this.id = id;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onReceive(Context context, Intent intent) {
        // The other actions Downloader registers fail this test and are ignored.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())//这是下载完成动作
                && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == id) {//这是本次的下载
            // Same value that just matched id.
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // 获取下载管理器
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // 构建下载查询
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downId);
            Cursor cursor = downloadManager.query(query);
            // A missing row, such as a removed download, calls no callback and leaves the receiver
            // registered.
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Each callback receives this reason value, not the status code.
                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        Toast.makeText(context, "下载暂停:" + reason, Toast.LENGTH_SHORT).show();
                        // Paused, pending and running states keep the receiver registered for a
                        // later broadcast.
                        onDownloadFinishListener.OnDownloadPaused(reason);
                        break;
                    case DownloadManager.STATUS_PENDING:
                        Toast.makeText(context, "等待下载:" + reason, Toast.LENGTH_SHORT).show();
                        onDownloadFinishListener.OnDownloadPending(reason);
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        Toast.makeText(context, "下载中:" + reason, Toast.LENGTH_SHORT).show();
                        onDownloadFinishListener.OnDownloadRunning(reason);
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        Toast.makeText(context, "下载完成:" + reason, Toast.LENGTH_SHORT).show();
                        onDownloadFinishListener.OnDownloadSuccessful(reason);
                        // Success and failure are the end states, so the receiver unregisters
                        // itself here.
                        onBroadcastUninstallListener.OnUninstall();
                        break;
                    case DownloadManager.STATUS_FAILED:
                        Toast.makeText(context, "下载失败:" + reason, Toast.LENGTH_SHORT).show();
                        onDownloadFinishListener.OnDownloadFailed(reason);
                        onBroadcastUninstallListener.OnUninstall();
                        break;
                }
            }
            // The cursor is closed whether or not a row was found.
            if (cursor != null) cursor.close();
        }
    }

    /*下载完成接口回调*/
    public interface OnDownloadFinishListener {
        /*下载等待*/
        void OnDownloadPending(int status);

        /*下载中*/
        void OnDownloadRunning(int status);

        /*下载成功*/
        void OnDownloadSuccessful(int status);

        /*下载失败*/
        void OnDownloadFailed(int status);

        /*下载暂停*/
        void OnDownloadPaused(int status);
    }

    /*广播自身卸载*/
    public interface OnBroadcastUninstallListener {
        void OnUninstall();
    }
}
