/*
 * Holds a forum topic's list fields, set once by the constructor and read through getters. Every
 * field is a string, including the date and the comment count.
 */
package com.app.esld.forums;

/**
 * One forum topic of the list. The comment count arrives as text.
 */
public class ForumsModal {
    private String id;
    private String title;
    private String category;
    private String username;
    private String date;
    /**
     * The server's text is kept as is, so it must be parsed before it is used as a number.
     */
    private String totalComments;

    public ForumsModal(String id, String title, String category, String username, String date, String totalComments) {
        this.id = id;
        this.title = title;
        this.category = category;
        this.username = username;
        this.date = date;
        this.totalComments = totalComments;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getUsername() {
        return username;
    }

    public String getDate() {
        return date;
    }

    public String getTotalComments() {
        return totalComments;
    }
}
