/*
 * Holds one person's name, picture URL, designation and address. They are set once by the
 * constructor, with no setters, and PersonAdapter reads them to fill a cell.
 */
package com.app.esld.about;

/**
 * One person of the about screen's member and committee grids.
 */
public class PersonModal {
    private String name;
    private String image;
    private String designation;
    private String address;

    public PersonModal(String name, String image, String designation, String address) {
        this.name = name;
        this.image = image;
        this.designation = designation;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDesignation() {
        return designation;
    }

    public String getAddress() {
        return address;
    }
}
