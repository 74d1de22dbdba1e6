package com.melvodor.nakamap.sdk.api;

/**
 * Actions of the broadcasts sent through NakamapBroadcastManager.
 */
public final class Actions {
    private static final String PREFIX = Actions.class.getCanonicalName() + ".";

    /** Shows a MessageDialog built from the extras (NakamapActivity). */
    public static final String SHOW_DIALOG = PREFIX + "SHOW_DIALOG";

    /** An error "message" is shown to the user as a dialog. */
    public static final String ACTION_ERROR = SHOW_DIALOG;

    /** A dialog asked for by the page bridge (its extras name the dialog). */
    public static final String BROADCAST_ACTION = SHOW_DIALOG;

    public static final String CLOSE = PREFIX + "CLOSE";

    public static final String CALL_JS_BRIDGE = PREFIX + "CALL_JS_BRIDGE";

    /** A dialog choice handed back to the web view's bridge (NakamapWebView). */
    public static final String ACTION_JS_CALL = PREFIX + "JS_CALL";

    /** The picture menu's choice goes back to the bridge. */
    public static final String PICTURE_MENU_ACTION = ACTION_JS_CALL;

    public static final String ACTION_DISMISS_ERROR = PREFIX + "DISMISS_ERROR";

    private Actions() {
    }
}
