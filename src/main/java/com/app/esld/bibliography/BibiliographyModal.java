/*
 * Holds one entry's seven fields, set only by the constructor. toJson writes them under fixed
 * keys, and fromJson rebuilds a new instance from such a string. When fromJson gets text that is
 * not valid JSON, it logs the error and reads an empty object instead, so every field comes back
 * as "" and hasImage as false rather than throwing.
 */
package com.app.esld.bibliography;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bibliography entry. toJson and fromJson carry it to the details screen as a string extra.
 */
public class BibiliographyModal {
    private String title;
    private boolean hasImage;
    private String image;
    private String authors;
    private String date;
    private String description;
    private String link;

    public BibiliographyModal(String title, boolean hasImage, String image, String authors, String date, String description, String link) {
        this.title = title;
        this.hasImage = hasImage;
        this.image = image;
        this.authors = authors;
        this.date = date;
        this.description = description;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public String getImage() {
        return image;
    }

    public String getAuthors() {
        return authors;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    /**
     * Uses the same keys as the server's bibliography items, so fromJson reads it back.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null field here comes back
            // from fromJson as "".
            object.put("title", title);
            // Stored as a JSON boolean, which fromJson reads back with optBoolean.
            object.put("has_image", hasImage);
            object.put("image", image);
            object.put("authors", authors);
            object.put("date", date);
            object.put("description", description);
            object.put("link", link);
        } catch (JSONException e) {
            // If put throws, the keys added before it stay and that partly filled object is
            // returned.
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Missing keys read as "" and a missing has_image as false.
     */
    public static BibiliographyModal fromJson(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // The empty object makes every opt call below fall back to its default instead of
            // failing.
            object = new JSONObject();
        }
        return new BibiliographyModal(
                object.optString("title"),
                object.optBoolean("has_image"),
                object.optString("image"),
                object.optString("authors"),
                object.optString("date"),
                object.optString("description"),
                object.optString("link"));
    }
}
