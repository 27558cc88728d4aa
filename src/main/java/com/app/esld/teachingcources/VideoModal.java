package com.app.esld.teachingcources;

/**
 * One teaching course video: its thumbnail and the link it opens.
 */
public class VideoModal {
    private String image;
    private String link;

    public VideoModal(String image, String link) {
        this.image = image;
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
