/*
 * Holds one upcoming event's image, title, subtitle, description, date and download details, all
 * set once in the constructor. The id is stored but has no getter, so the "-1" the list passes is
 * never read back through this class.
 */
package com.app.esld.upcoming;

/**
 * One upcoming event. The list passes "-1" as the id, since events have no details screen.
 */
public class UpcomingEventsModal {
    private String id;
    private String image;
    private String title;
    private String subTitle;
    private String description;
    private String date;
    private String downloadUrl;
    private boolean canDownload;

    public UpcomingEventsModal(String id, String image, String title, String subTitle, String description, String date, String downloadUrl, boolean canDownload) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.subTitle = subTitle;
        this.description = description;
        this.date = date;
        this.downloadUrl = downloadUrl;
        this.canDownload = canDownload;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * The flag is stored apart from downloadUrl, and this class does not check that the flag and
     * the address agree.
     */
    public boolean isCanDownload() {
        return canDownload;
    }
}
