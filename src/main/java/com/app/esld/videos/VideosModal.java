/*
 * Holds what the video list shows for one video: id, title, date, description, thumbnail and
 * members-only flag. All fields are set only in the constructor and read through getters, so an
 * entry keeps the values it was built with.
 */
package com.app.esld.videos;

/**
 * One video of the list. The details screen loads the rest by id.
 */
public class VideosModal {
    private String id;
    private String title;
    private String date;
    private String description;
    private String image;
    private boolean membersOnly;

    public VideosModal(String id, String title, String date, String description, String image, boolean membersOnly) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.description = description;
        this.image = image;
        this.membersOnly = membersOnly;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public boolean isMembersOnly() {
        return membersOnly;
    }
}
