/*
 * Keeps one static reference to a modal, indeterminate loading dialog. show creates and displays
 * it, and hide dismisses it and clears the reference.
 */
package com.tallerix.enswitch.client.android.ui.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

import com.tallerix.enswitch.client.android.R;

public class LoadingIndicator {

	private static ProgressDialog progressDialog;

	public static void hide() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * A second show replaces the stored reference without dismissing the first dialog, so pair
	 * each show with a hide.
	 */
	public static void show(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.loading));
		progressDialog.setIndeterminate(true);
		// The back key can't close it, so it stays until hide runs.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

}
