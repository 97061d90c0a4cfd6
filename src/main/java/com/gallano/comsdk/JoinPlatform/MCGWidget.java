/*
 * Lazily created singleton that shows toast messages and a progress dialog on the Unity activity.
 * showError and showLoading post their work to that activity's UI thread, so they can be called
 * from any thread. disLoading dismisses the dialog directly on the calling thread.
 */
package com.gallano.comsdk.JoinPlatform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class MCGWidget {
    private ProgressDialog dialog = null;
    private Context context = null;
    private static MCGWidget widget;

    /**
     * The dialog is created once here and reused by every later showLoading call.
     */
    private MCGWidget(Context context) {
        this.context = context;
        dialog = new ProgressDialog(context);
    }

    public static synchronized MCGWidget getInstance() {
        if (widget == null) {
            // The context is cast to Activity for runOnUiThread and backs the dialog window
            widget = new MCGWidget(UnityPlayer.currentActivity);
        }
        return widget;
    }

    public void showError(final String message) {
        ((Activity) context).runOnUiThread(new Runnable(){

            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }

        });

    }

    public void showLoading(final String message) {
        // Tapping outside the dialog does not close it, so only disLoading hides it.
        dialog.setCanceledOnTouchOutside(false);
        ((Activity) context).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                dialog.setMessage(message);
                dialog.show();
            }
        });
    }

    public void disLoading() {
        // Does nothing when the dialog is not showing, so it can be called after either outcome.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
