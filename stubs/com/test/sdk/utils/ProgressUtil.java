/*
 * Replacement of the 360 SDK demo's progress helper, in plain Android: a cancelable progress
 * dialog whose title, message and cancel listener can be changed while it shows.
 */
package com.test.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {
	public static ProgressDialog show(Context context, int titleRes, int messageRes,
			DialogInterface.OnCancelListener listener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(titleRes);
		dialog.setMessage(context.getString(messageRes));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(listener);
		dialog.show();
		return dialog;
	}

	public static void setText(ProgressDialog dialog, String title, String message,
			DialogInterface.OnCancelListener listener) {
		if (dialog == null) {
			return;
		}
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setOnCancelListener(listener);
	}

	public static void dismiss(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
