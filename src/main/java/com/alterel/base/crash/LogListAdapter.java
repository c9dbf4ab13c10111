/*
 * Keeps a filtered copy of the activity's logFiles and shows each file by its name. The adapter
 * listens to the filter input itself, so every edit reruns the filter and refreshes the list.
 */
package com.alterel.base.crash;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The log screen's list: the names of the log files that contain the filter text.
 */
final class LogListAdapter extends BaseAdapter implements TextWatcher {

	private LogActivity activity;
	private List<File> shownFiles = new ArrayList<File>();

	LogListAdapter(LogActivity activity) {
		this.activity = activity;
		// The listener is registered before the first filter, and that first call fills the list
		// from whatever text the input already holds.
		activity.filterInput.addTextChangedListener(this);
		applyFilter();
	}

	private void applyFilter() {
		String filter = activity.filterInput.getText().toString();
		shownFiles.clear();
		for (File file : activity.logFiles) {
			// This is a case-sensitive substring match, and an empty filter matches every name.
			// For example, "cr" keeps "crash.log" but drops "Crash.log".
			if (file.getName().contains(filter)) {
				shownFiles.add(file);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shownFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return shownFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the filter changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(shownFiles.get(position).getName());
		return convertView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		applyFilter();
	}
}
