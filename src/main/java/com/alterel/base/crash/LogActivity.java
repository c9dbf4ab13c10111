package com.alterel.base.crash;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.aw;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

/**
 * Lists the files found in the crash controller's log directory.
 */
public class LogActivity extends Activity {
	
	  private ListView listView = null;
	  File[] logFiles = null;
	  EditText filterInput = null;

	  @Override
	  protected void onCreate(Bundle bundle)
	  {
	    super.onCreate(bundle);
	    setContentView(android.support.v4.content.a.a.aY);
	    
	    String xx = CrashController.getInstance().getLogDirPath();
	    File file = new File(xx);
	    // A missing directory gives an empty array, so the length check below applies.
	    if (file.exists())
	    	logFiles = file.listFiles();
	    else
	    	logFiles = new File[]{};
	    
	    // This view is shown only when there are no log files.
	    if (logFiles.length <= 0) 
	    	findViewById(aw.d).setVisibility(View.VISIBLE);
	    else
	    	findViewById(aw.d).setVisibility(View.GONE);
	    
	    
	    listView = (ListView)findViewById(aw.c);
	    filterInput = ((EditText)findViewById(aw.b));
	    
	    listView.setOnItemClickListener(new LogItemClickListener(this));
	    
	    listView.setOnItemLongClickListener(new LogItemLongClickListener(this));
	    
	    listView.setAdapter(new LogListAdapter(this));
	  }

	  @Override
	  public void onBackPressed()
	  {
	    // Back first hides a visible filter input. Only a second press leaves the activity.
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
