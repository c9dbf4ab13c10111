/*
 * Supplies the id, type, display, cpack and refer values that V3Reporter puts in each event, plus
 * a watched flag that can be changed.
 */
package com.cmcm.osvideo.sdk.report;

public interface Reportable {

    String getReportId();

    String getReportCType();

    String getReportDisplay();

    String getReportCPack();

    String getReferId();

    boolean watched();

    void setWatched(boolean watched);
}
