/*
 * Builds the menus' alert dialog: for type "about" it takes the title and a "Version " message
 * from the Main instance, and every type gets an OK button that only dismisses it.
 */
package com.garsatro.thisdayinhistory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's message box, opened from the menus. Its type picks what it shows: "about" gives the
 * app's name and version.
 */
public class MyDialog extends AlertDialog {

	public MyDialog(Context context, String type, String title, String text, String button) {
		super(context);
		// A null type throws NullPointerException here.
		if (type.equals("about")) {
			Main main = Main.getInstance();
			setTitle(main.appname);
			setMessage("Version " + main.getAppVersion());
		}
		setButton(BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
	}
}
