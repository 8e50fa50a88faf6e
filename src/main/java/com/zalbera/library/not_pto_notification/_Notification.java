/*
 * Shows a dialog titled "Hi" with the hi layout as its body; the positive button starts the given
 * activity class from the same context, and the negative button only closes the dialog.
 */
package com.zalbera.library.not_pto_notification;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

public class _Notification {
    public static void _Show(Context context, final Class<?> activity) {
        new AlertDialog.Builder(context)
                .setTitle("Hi")
                .setView(R.layout.hi)
                .setPositiveButton("没问题", (dialog, which) -> context.startActivity(new Intent(context, activity)))
                .setNegativeButton("打扰了",null)
                .show();
    }
}
