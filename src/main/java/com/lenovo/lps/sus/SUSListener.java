package com.lenovo.lps.sus;

/**
 * Receives SUS events. SUS calls the four-argument form; listeners written for the older
 * two-argument form (event and its text parameter) get that call through the default.
 */
public interface SUSListener {

    /**
     * @param param for SUS_QUERY_RESP the server's JSON answer, for download events the file name
     * @param data for SUS_QUERY_RESP the QueryResult, for SUS_DOWNLOADPROGRESS a Bundle with
     *            "rate" (percent) and "filesize" (bytes so far)
     */
    default void onUpdateNotification(EventType eventType, String param, Object data, long time) {
        // Forwards to the two-argument form, so a listener that overrides only that form still
        // gets every event; data and time are dropped.
        onUpdateNotification(eventType, param);
    }

    /**
     * Empty by default, so a listener may override either form alone.
     */
    default void onUpdateNotification(EventType eventType, String param) {
    }
}
