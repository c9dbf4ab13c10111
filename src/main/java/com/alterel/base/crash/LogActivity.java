/*
 * Shows the files found in the crash controller's log directory as a list. An empty-state view
 * appears when there are none. The adapter and both item listeners receive this activity, which
 * exposes `logFiles` and `filterInput` as package-private fields. The back key first hides the
 * filter box if it is visible, and only a later press closes the screen.
 */
package com.alterel.base.crash;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cmcm.videome.R;

import java.io.File;

public class LogActivity extends Activity {
	
	  private ListView listView = null;
	  File[] logFiles = null;
	  EditText filterInput = null;

	  @Override
	  protected void onCreate(Bundle bundle)
	  {
	    super.onCreate(bundle);
	    setContentView(R.layout.crash_log_activity);
	    
	    String logDirPath = CrashController.getInstance().getLogDirPath();
	    File logDir = new File(logDirPath);
	    // A log directory that does not exist is treated as an empty list.
	    if (logDir.exists())
	    	logFiles = logDir.listFiles();
	    else
	    	logFiles = new File[]{};
	    
	    if (logFiles.length <= 0) 
	    	findViewById(R.id.crash_log_empty).setVisibility(View.VISIBLE);
	    else
	    	findViewById(R.id.crash_log_empty).setVisibility(View.GONE);
	    
	    
	    listView = findViewById(R.id.crash_log_list);
	    filterInput = findViewById(R.id.crash_log_filter);
	    
	    listView.setOnItemClickListener(new LogItemClickListener(this));
	    
	    listView.setOnItemLongClickListener(new LogItemLongClickListener(this));
	    
	    listView.setAdapter(new LogListAdapter(this));
	  }

	  @Override
	  public void onBackPressed()
	  {
	    // If the filter box is showing, back only hides it and the activity stays open.
	    if (filterInput.getVisibility() == View.VISIBLE)
	    {
	      filterInput.setVisibility(View.GONE);
	    }
	    else
	    {
	      super.onBackPressed();
	      finish();
	    }
	  }
	  
	  
	  
}
