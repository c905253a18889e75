/*
 * Wraps one "Please wait..." progress dialog that the user cannot cancel; show and dismiss check
 * isShowing first, so repeated calls do nothing extra.
 */
package com.jaltabex.dgppeshi.utilis;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDailog {
    private final ProgressDialog dialog;

    public ProgressDailog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
    }

    public void showDailog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDailog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
