/*
 * Plain holder for one catalogue picture, set by the app and read by the library through getters.
 * It has no logic of its own: each setter stores its value and each getter returns it. Until a
 * setter is called, the names are null, every flag is false and timerDaysCount is 0. Tags start as
 * an empty list. The list is shared rather than copied, so whatever a caller adds through getTags
 * changes the model.
 */
package com.braveren.coloringlib.model;

import java.util.ArrayList;

/**
 * One picture of the catalogue: its file names (line art, miniature, coloured version, zones),
 * where it comes from and the app's unlock flags. The library reads it through the getters only.
 */
public class ImageModel {
    private String picName;
    private String pic_mName;
    private String pic_colName;
    private String zoneName;
    private boolean online;
    private boolean available;
    private boolean rewarded;
    private boolean unlockedAll;
    private boolean timer;
    private int timerDaysCount;
    /**
     * Starts as an empty list and never as null, though setTags can still store null.
     */
    private ArrayList<String> tags = new ArrayList<>();

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getPic_mName() {
        return pic_mName;
    }

    public void setPic_mName(String pic_mName) {
        this.pic_mName = pic_mName;
    }

    public String getPic_colName() {
        return pic_colName;
    }

    public void setPic_colName(String pic_colName) {
        this.pic_colName = pic_colName;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public boolean isUnlockedAll() {
        return unlockedAll;
    }

    public void setUnlockedAll(boolean unlockedAll) {
        this.unlockedAll = unlockedAll;
    }

    public boolean isTimer() {
        return timer;
    }

    public void setTimer(boolean timer) {
        this.timer = timer;
    }

    public int getTimerDaysCount() {
        return timerDaysCount;
    }

    public void setTimerDaysCount(int timerDaysCount) {
        this.timerDaysCount = timerDaysCount;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * Stores the caller's list as it is, so later changes to that list show here.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}
