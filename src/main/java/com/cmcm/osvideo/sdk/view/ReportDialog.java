/*
 * Shows a report dialog with three reasons, picked one at a time like radio buttons, and sends the
 * choice as a video dislike. The constructor wires every reason row and the close and send buttons
 * to onClick. A reason click goes to selectReason, which moves the on icon and highlight color
 * from the previous row to the new one and remembers the index. Send puts the chosen reason name
 * under "other" in a JSON object, reports it through V3Reporter with the source and target given
 * at construction, logs the click and dismisses.
 */
package com.cmcm.osvideo.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.report.V3Reporter;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.videome.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReportDialog	extends SingletonDialog	implements View.OnClickListener
{
  private String source;
  private String target;
  private OVideo video;
  /**
   * The four arrays are parallel: index i gives the row, icon, text and report name of one reason.
   */
  private int[] reasonItemIds = { R.id.report_nudity, R.id.report_violence, R.id.report_spam };
  private int[] reasonIconIds = { R.id.report_nudity_icon, R.id.report_violence_icon, R.id.report_spam_icon };
  private int[] reasonTextIds = { R.id.report_nudity_text, R.id.report_violence_text, R.id.report_spam_text };
  private String[] reasonNames = { "Nudity", "Violence", "Spam" };
  /**
   * Stays -1 until a reason row is clicked.
   */
  private int selectedIndex = -1;
  
  public ReportDialog(Context context, String target, OVideo video, String source)
  {
    super(context, R.style.OsReportDialog);
    this.source = source;
    this.target = target;
    this.video = video;
    setContentView(R.layout.os_report_dialog);
    int[] itemIds = this.reasonItemIds;
    int count = itemIds.length;
    int i = 0;
    while (i < count)
    {
      int itemId = itemIds[i];
      findViewById(itemId).setOnClickListener(this);
      i += 1;
    }
    findViewById(R.id.report_close).setOnClickListener(this);
    findViewById(R.id.send_button).setOnClickListener(this);
  }
  
  @Override
  public final void onClick(View view)
  {
    if (view.getId() == R.id.report_close) {
      dismiss();
    } else if (view.getId() == R.id.send_button)
    {
      JSONObject reason = new JSONObject();
      try
      {
        reason.put("source", "");
        reason.put("categories", new JSONArray());
        reason.put("keywords", new JSONArray());
        reason.put("other", this.reasonNames[this.selectedIndex]);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      V3Reporter.reportVideoDislike(this.source, this.target, this.video, reason);
      UserLog.onClick(false, "videogb_click_report", new String[] { "cmsid", this.video.getContentId(), "videoid", this.video.getVideoId(), "origin", "" + this.video.getOrigin() });
      dismiss();
    }
    // Reached on every click, including close and send; their ids match no reason row, so
    // selectReason then changes nothing.
    selectReason(view.getId());
  }
  
  private void selectReason(int viewId)
  {
    int index = -1;
    int i = 0;
    while (i < this.reasonItemIds.length)
    {
      if (viewId == this.reasonItemIds[i]) {
        index = i;
        break;
      }
      i += 1;
    }
    // Clicking the row that is already selected changes nothing; otherwise the old row is switched
    // off before the new one is switched on.
    if ((index >= 0) && (index != this.selectedIndex))
    {
      if (this.selectedIndex >= 0)
      {
        ((ImageView)findViewById(this.reasonIconIds[this.selectedIndex])).setImageResource(R.drawable.ic_radio_off);
        ((TextView)findViewById(this.reasonTextIds[this.selectedIndex])).setTextColor(-8026747);
      }
      this.selectedIndex = index;
      ((ImageView)findViewById(this.reasonIconIds[index])).setImageResource(R.drawable.ic_radio_on);
      ((TextView)findViewById(this.reasonTextIds[index])).setTextColor(-120495);
    }
  }
}
