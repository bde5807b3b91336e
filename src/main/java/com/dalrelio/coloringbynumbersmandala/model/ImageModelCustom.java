/*
 * Image model that adds naming, lock/reward/timer flags, a main color and a tag to ImageModel, and
 * can travel between Android components as a Parcelable. writeToParcel writes the fields declared
 * here in a fixed sequence. The Parcel constructor reads them back in exactly that sequence, and
 * CREATOR is what the framework calls to rebuild instances. Any field added, removed or reordered
 * must change both sides in the same way.
 */
package com.dalrelio.coloringbynumbersmandala.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.braveren.coloringlib.model.ImageModel;

public class ImageModelCustom extends ImageModel implements Parcelable {
    private String picName;
    private String pic_colName;
    private String pic_textureName;
    private String pic_mName;
    private String zoneName;
    private int timerDaysCount;
    private boolean online;
    private boolean available;
    private boolean rewarded = false;
    private boolean newPicture = false;
    private boolean timer = false;
    private boolean unlockedAll = false;

    private int mainColor = Color.BLACK;
    /**
     * Starts as a single space rather than null, so reading the tag before any setTag gives a
     * non-null string.
     */
    private String tag = " ";

    public ImageModelCustom() {}

    /**
     * Parcel data has no field names, only position. If this read order drifts from writeToParcel
     * by one step, every later value is read from the wrong slot. For example, a missing readInt
     * would turn the timerDaysCount bytes into booleans.
     */
    protected ImageModelCustom(Parcel in) {
        picName = in.readString();
        pic_colName = in.readString();
        pic_textureName = in.readString();
        pic_mName = in.readString();
        zoneName = in.readString();
        timerDaysCount = in.readInt();
        // Each boolean takes one byte. Any nonzero byte reads back as true, which matches the 1/0
        // written below.
        online = in.readByte() != 0;
        available = in.readByte() != 0;
        rewarded = in.readByte() != 0;
        newPicture = in.readByte() != 0;
        timer = in.readByte() != 0;
        unlockedAll = in.readByte() != 0;
        mainColor = in.readInt();
        tag = in.readString();
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getPic_colName() {
        return pic_colName;
    }

    public void setPic_colName(String pic_colName) {
        this.pic_colName = pic_colName;
    }

    public String getPic_textureName() {
        return pic_textureName;
    }

    public void setPic_textureName(String pic_textureName) {
        this.pic_textureName = pic_textureName;
    }

    public String getPic_mName() {
        return pic_mName;
    }

    public void setPic_mName(String pic_mName) {
        this.pic_mName = pic_mName;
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

    public boolean isNewPicture() {
        return newPicture;
    }

    public void setNewPicture(boolean newPicture) {
        this.newPicture = newPicture;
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

    public boolean isUnlockedAll() {
        return unlockedAll;
    }

    public void setUnlockedAll(boolean unlockedAll) {
        this.unlockedAll = unlockedAll;
    }

    public int getMainColor() {
        return mainColor;
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is five strings, one int, six boolean bytes, one int and one string. The
        // Parcel constructor mirrors it.
        dest.writeString(picName);
        dest.writeString(pic_colName);
        dest.writeString(pic_textureName);
        dest.writeString(pic_mName);
        dest.writeString(zoneName);
        dest.writeInt(timerDaysCount);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeByte((byte) (rewarded ? 1 : 0));
        dest.writeByte((byte) (newPicture ? 1 : 0));
        dest.writeByte((byte) (timer ? 1 : 0));
        dest.writeByte((byte) (unlockedAll ? 1 : 0));
        dest.writeInt(mainColor);
        dest.writeString(tag);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs a public static CREATOR. createFromParcel goes through the protected
     * constructor, and newArray lets the framework size typed arrays.
     */
    public static final Creator<ImageModelCustom> CREATOR = new Creator<ImageModelCustom>() {
        @Override
        public ImageModelCustom createFromParcel(Parcel in) {
            return new ImageModelCustom(in);
        }

        @Override
        public ImageModelCustom[] newArray(int size) {
            return new ImageModelCustom[size];
        }
    };
}
