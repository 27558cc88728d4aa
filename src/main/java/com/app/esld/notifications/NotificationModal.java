package com.app.esld.notifications;

/**
 * One stored notification, as SQL.getNotifications reads it. optionType 0 opens linkUrl in the
 * browser; any other value opens the screen numbered screenType, on item targetId (the stored
 * screen id), where -1 means the screen's list.
 */
public class NotificationModal {
    private int id;
    private String title;
    private String date;
    private String image;
    private String content;
    private int optionType;
    private int screenType;
    private String linkUrl;
    private int targetId;

    public NotificationModal(int id, String title, String date, String image, String content, int optionType, int screenType, String linkUrl, int targetId) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.image = image;
        this.content = content;
        this.optionType = optionType;
        this.screenType = screenType;
        this.linkUrl = linkUrl;
        this.targetId = targetId;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public int getOptionType() {
        return optionType;
    }

    public int getScreenType() {
        return screenType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getTargetId() {
        return targetId;
    }
}
