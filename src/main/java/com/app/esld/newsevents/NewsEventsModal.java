/*
 * Carries one news item's id, image, title, description, date and members-only flag. Every field
 * is set only in the constructor and exposed through a getter with no matching setter, so an item
 * keeps the values it was built with for as long as it exists.
 */
package com.app.esld.newsevents;

/**
 * One news item. The home screens pass "" for the date and false for membersOnly.
 */
public class NewsEventsModal {
    private String id;
    private String image;
    private String title;
    private String description;
    private String date;
    private boolean membersOnly;

    public NewsEventsModal(String id, String image, String title, String description, String date, boolean membersOnly) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.description = description;
        this.date = date;
        this.membersOnly = membersOnly;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public boolean isMembersOnly() {
        return membersOnly;
    }
}
