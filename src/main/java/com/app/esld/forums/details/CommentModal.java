/*
 * Holds one comment's fields, all strings, set once by the constructor with no setters. The three
 * attachments are separate fields rather than a list, so a reader checks each of image1, image2
 * and image3 for "" on its own.
 */
package com.app.esld.forums.details;

/**
 * One forum comment. image is the author's picture, and image1 to image3 are attachments, each ""
 * when absent.
 */
public class CommentModal {
    private String id;
    private String image;
    private String commentBy;
    private String date;
    private String quotes;
    private String comment;
    private String image1;
    private String image2;
    private String image3;

    public CommentModal(String id, String image, String commentBy, String date, String quotes, String comment, String image1, String image2, String image3) {
        this.id = id;
        this.image = image;
        this.commentBy = commentBy;
        this.date = date;
        this.quotes = quotes;
        this.comment = comment;
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getCommentBy() {
        return commentBy;
    }

    public String getDate() {
        return date;
    }

    public String getQuotes() {
        return quotes;
    }

    public String getComment() {
        return comment;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }
}
