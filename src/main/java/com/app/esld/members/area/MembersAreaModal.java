/*
 * Holds the name, two address lines and country of one member as plain strings for
 * MembersAreaAdapter to display. The constructor is the only place they are set, so a result does
 * not change once built.
 */
package com.app.esld.members.area;

/**
 * One member of the directory search results.
 */
public class MembersAreaModal {
    private String name;
    private String address;
    private String address2;
    private String country;

    public MembersAreaModal(String name, String address, String address2, String country) {
        this.name = name;
        this.address = address;
        this.address2 = address2;
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCountry() {
        return country;
    }
}
