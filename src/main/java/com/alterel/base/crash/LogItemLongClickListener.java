package com.alterel.base.crash;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press shows the filter input; back hides it again.
 */
final class LogItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private LogActivity activity;

	LogItemLongClickListener(LogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		activity.filterInput.setVisibility(View.VISIBLE);
		// Focused so that typing filters the list at once.
		activity.filterInput.requestFocus();
		// Returning true consumes the press, so no item click follows it.
		return true;
	}
}
