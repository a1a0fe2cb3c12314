/*
 * Holds one ad entry filled by Gson: display text, image, url and action, an enable flag, the
 * containers it belongs to, and named conditions combined by a formula that AdHelper evaluates.
 */
package com.selletra.pro.monetization;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class Advertising {
    private String action;
    private String img;
    private String url;
    private Boolean enable;
    private String subtitle;
    private String key;

    @NonNull
    public Map<String, Map<String, Boolean>> getConditions() {
        if(conditions == null){
            conditions =  new HashMap<>();
        }
        return conditions;
    }

    /**
     * Maps a condition name to the data-layer values that satisfy it; a value counts only when
     * mapped to true.
     */
    private Map<String, Map<String, Boolean>> conditions;
    private String title;

    @NonNull
    public Map<String, Boolean> getContainerID() {
        return containerID == null ? new HashMap<String, Boolean>() : containerID;
    }
    private String conditionFormula;
    private Map<String, Boolean> containerID;

    @Nullable
    public String getSubtitle() {
        return subtitle;
    }

    @Nullable
    public String getConditionFormula() {
        return conditionFormula;
    }

    @Nullable
    public String getTitle() {
        return title;
    }


    @Nullable
    public String getUrl() {
        return url;
    }
    @Nullable
    public Boolean getEnable() {
        return enable;
    }
    /**
     * Treats a null flag as disabled.
     */
    protected boolean isEnable() {
        return Boolean.TRUE.equals(enable);
    }
    @Nullable
    public String getAction() {
        return action;
    }

    @Nullable
    public String getImg() {
        return img;
    }

    @Override
    public String toString() {
        return "Advertising{" +
                "action='" + action + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", enable=" + enable +
                ", conditions=" + conditions +
                ", img='" + img + '\'' +
                '}';
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
