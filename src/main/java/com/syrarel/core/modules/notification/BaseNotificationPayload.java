package com.syrarel.core.modules.notification;

/**
 * A push payload as the JPush extra carries it (JSON with title and content).
 */
public class BaseNotificationPayload {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
