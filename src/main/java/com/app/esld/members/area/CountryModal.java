package com.app.esld.members.area;

import java.io.Serializable;

/**
 * Serializable because CountryPicker returns the chosen country as an Intent extra.
 */
public class CountryModal implements Serializable {
    private String id;
    private String name;

    public CountryModal(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
