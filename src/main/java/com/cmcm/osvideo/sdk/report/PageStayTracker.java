/*
 * Measures how long a page stays on screen and reports it. onShowFromUser stamps the start time,
 * and onHideToUser turns the elapsed time into whole seconds, sends dwell, scenario and user-log
 * events, then clears the stamp. Subclasses supply the log tag, scenario and page id used in those
 * events.
 */
package com.cmcm.osvideo.sdk.report;

import android.os.Bundle;

import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.utilities.AppUtils;

public abstract class PageStayTracker {

    /**
     * A value of 0 means no visit is in progress, so a hide with no show before it, or a second
     * hide, reports nothing.
     */
    private long startTime = 0;

    public abstract String getTag();

    public abstract String getScenario();

    public abstract String getPageId();

    public final long getStartTime() {
        return startTime;
    }

    public final void onHideToUser(Bundle arguments) {
        if (startTime != 0) {
            String from = null;
            if (arguments != null) {
                from = arguments.getString("from");
            }
            Logger2.logDebug(getTag(), "V3ReportPageHelper onHideToUser");
            // Integer division truncates: 1,999 ms counts as 1 second, and 999 ms counts as 0 and
            // reports nothing.
            long staytime = (System.currentTimeMillis() - startTime) / 1000L;
            if (staytime > 0) {
                // Dwell is skipped when the page was left from "DETAIL" or "ALBUM_DETAIL", but the
                // scenario-once event is still sent.
                if (!"DETAIL".equals(from)
                        && !"ALBUM_DETAIL".equals(from)) {
                    V3Reporter.reportListDwell(getScenario(), getPageId(), staytime);
                }
                V3Reporter.reportScenarioOnce(getScenario(), getPageId());
                String location = AppUtils.getLocation(getScenario(), from);
                // The user-log event is sent only when AppUtils maps the scenario and origin to a
                // location.
                if (location != null) {
                    UserLog.onClick(true, "videogb_page_staytime",
                            "staytime",
                            String.valueOf(staytime),
                            "location",
                            location);
                    Logger2.logDebug("InfocTrace",
                            "MODEL_PAGE_STAYTIME"
                                    + "/staytime:" + staytime + ", locaion:" + location);
                }
            }
            // The reset sits outside the staytime check, so visits shorter than a second also end
            // here.
            startTime = 0;
        }
    }

    public final void onShowFromUser() {
        startTime = System.currentTimeMillis();
    }

}
