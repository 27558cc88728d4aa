package com.app.esld.confsummary;

/**
 * One conference of the list. The details screen loads the rest by id.
 */
public class ConfSummaryModal {
    private String id;
    private String date;
    private String title;
    private String description;

    public ConfSummaryModal(String id, String date, String title, String description) {
        this.id = id;
        this.date = date;
        this.title = title;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
