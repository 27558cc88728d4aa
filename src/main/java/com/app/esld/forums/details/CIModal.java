package com.app.esld.forums.details;

/**
 * One image slot of the picker: the compressed file's path and its name. Both are "" while the
 * slot is empty.
 */
public class CIModal {
    private String path;
    private String name;

    public CIModal(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
