package com.app.esld.usefullinks;

/**
 * One useful link: the text shown and the address it opens.
 */
public class UsefulLinksModal {
    private String title;
    private String url;

    public UsefulLinksModal(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
