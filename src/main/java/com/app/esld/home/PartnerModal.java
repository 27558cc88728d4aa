package com.app.esld.home;

/**
 * One partner of the public home carousel. link is "" when hasLink is false.
 */
public class PartnerModal {
    private String name;
    private String image;
    private boolean hasLink;
    private String link;

    public PartnerModal(String name, String image, boolean hasLink, String link) {
        this.name = name;
        this.image = image;
        this.hasLink = hasLink;
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public boolean getHasLink() {
        return hasLink;
    }

    public String getLink() {
        return link;
    }
}
