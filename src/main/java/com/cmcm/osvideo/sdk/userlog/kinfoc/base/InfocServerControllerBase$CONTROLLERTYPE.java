package com.cmcm.osvideo.sdk.userlog.kinfoc.base;

/**
 * Controller kinds; UNKNOWTYPE is the first constant, ordinal 0.
 */
public enum InfocServerControllerBase$CONTROLLERTYPE {
    UNKNOWTYPE,
    MAINRECOMMEND,
    FUNCRECOMMEND,
    REP_PRIVATE_DATA
}
