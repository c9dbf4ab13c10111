package com.cmcm.osvideo.sdk.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Keeps track of the most recently created dialog so that it can be
 * dismissed statically.
 */
public class SingletonDialog extends Dialog {

	/**
	 * Only the most recently constructed dialog is held.
	 */
	private static SingletonDialog instance;

	public SingletonDialog(Context context, int theme) {
		super(context, theme);
		SingletonDialog.instance = this;
	}

	public static void dismissInstance() {
		if (instance != null) {
			instance.dismiss();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Cleared when the held dialog is dismissed, so dismissInstance does nothing until another
		// dialog is built.
		if (SingletonDialog.instance == this) {
			SingletonDialog.instance = null;
		}
	}
}
