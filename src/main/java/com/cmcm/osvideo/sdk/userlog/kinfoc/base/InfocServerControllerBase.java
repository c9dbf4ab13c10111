/*
 * Holds one process-wide controller: getInstance returns null until setInstance is called, and the
 * last call wins. Subclasses implement submitRequest and own requestQueue, which starts null.
 */
package com.cmcm.osvideo.sdk.userlog.kinfoc.base;

public abstract class InfocServerControllerBase {
    private static InfocServerControllerBase instance = null;
    protected AsyncDispatcher<ServerRequest> requestQueue = null;

    public abstract void submitRequest(StatusCallback callback);

    public static InfocServerControllerBase getInstance() {
        return instance;
    }

    public static void setInstance(InfocServerControllerBase controller) {
        instance = controller;
    }

    public enum CONTROLLERTYPE {
        UNKNOWTYPE,
        MAINRECOMMEND,
        FUNCRECOMMEND,
        REP_PRIVATE_DATA
    }
}
