package com.app.esld.about;

import java.util.List;

/**
 * One section 2 entry: an HTML title and the numbered sub-items shown under it.
 */
public class LineListModal {
    private String title;
    private List<String> lists;

    public LineListModal(String title, List<String> lists) {
        this.title = title;
        this.lists = lists;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getLists() {
        return lists;
    }
}
