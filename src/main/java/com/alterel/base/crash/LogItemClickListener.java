/*
 * Shows a log file's text when its row is tapped. The row's File comes from LogListAdapter and is
 * read through LogFile. Its bytes become the dialog's message, under the file's name.
 */
package com.alterel.base.crash;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.cmcm.osvideo.sdk.userlog.LogFile;

import java.io.File;

/**
 * Shows the content of the tapped log file.
 */
final class LogItemClickListener implements AdapterView.OnItemClickListener {

	private LogActivity activity;

	LogItemClickListener(LogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogFile logFile = new LogFile();
		logFile.setFile((File) parent.getItemAtPosition(position));
		// A failed read gives null, which is shown as an empty message. The bytes are decoded with
		// the platform default charset.
		byte[] data = logFile.readBytes();
		new AlertDialog.Builder(activity)
				.setTitle(logFile.getFileName())
				.setMessage(data == null ? "" : new String(data))
				.show();
	}
}
