/*
 * Wraps the tips array. getTips returns null, not an empty list, when the key is absent.
 */
package com.ixrevo.services.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DailyTipsDTO {
    @SerializedName("tips")
    private List<DailyTipDTO> tips = null;

    public List<DailyTipDTO> getTips() {
        return tips;
    }

    public void setTips(List<DailyTipDTO> tips) {
        this.tips = tips;
    }
}
