/*
 * Shows a one-button alert whose title, message and button text come from I18n keys; the instance
 * form stores an activity and passes it to the static form.
 */
package com.briravio.android.noConnexion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import core.lib.i18n.I18n;

public class NoConnexionDialog {
	public Activity activity;
	
	public NoConnexionDialog(final Activity activity){
		this.activity = activity;
	}
	
	public static void showAlertDialog(Activity activity){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
		builder1.setMessage(I18n.getString("NoConnexionDialog.message"))
		   .setTitle(I18n.getString("NoConnexionDialog.title"))
		   .setPositiveButton(I18n.getString("NoConnexionDialog.ok"), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int _id) {
		        }
		    });
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	public void showAlertDialog() {
		showAlertDialog(this.activity);
	}
}
