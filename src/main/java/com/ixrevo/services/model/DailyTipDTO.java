/*
 * One tip, holding a title and a description string read from the keys title and description. It
 * is the element type of the tips list in DailyTipsDTO.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

public class DailyTipDTO {
    @SerializedName("title")
    private String title = null;

    @SerializedName("description")
    private String description = null;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
