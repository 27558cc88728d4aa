/*
 * Holds a clinical case's summary fields as strings, set once by the constructor and read through
 * getters. The id is what the home-screen adapter passes to ActivityClinicalCases.start when a row
 * is tapped.
 */
package com.app.esld.clinical;

/**
 * Summary of one clinical case. The details screen loads the rest by id.
 */
public class ClinicalCasesModal {
    private String id;
    private String title;
    private String subTitle;
    /**
     * A URL string that the adapter hands to AppController.loadImage.
     */
    private String image;
    private String date;
    private String description;

    public ClinicalCasesModal(String id, String title, String subTitle, String image, String date, String description) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.image = image;
        this.date = date;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImage() {
        return image;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }
}
