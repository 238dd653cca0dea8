package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for AllenVersionChecker v2 (com.allenliu.versionchecklib.v2): executeMission shows a plain
 * dialog with the update's title and text; its button opens the download link (the browser or the
 * system downloads it, so the notification settings are only kept).
 */
public class DownloadBuilder {

    private final UIData uiData;
    private NotificationBuilder notificationBuilder;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setNotificationBuilder(NotificationBuilder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
        return this;
    }

    public void executeMission(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(uiData.title)
                .setMessage(uiData.content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uiData.downloadUrl)));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
