/*
 * Describes one available update: version name and description, a download URL, a force flag and a
 * size. It implements Parcelable, so it can travel between Android components; writeToParcel
 * writes the five fields in a fixed order and the Parcel constructor reads them back in that same
 * order. validity depends only on the URL being non-empty.
 */
package com.quaviro.sdk.inner.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 更新
 *
 */
public class UpdateBean implements Parcelable {
    private String versionName;
    private String versionDesc;
    private String downloadUrl;  //跳转地址
    private boolean forceUpdate;
    /**
     * A double, so fractional sizes are kept; toString leaves it out.
     */
    private double size;

    /**
     * The reads must follow the exact order of writeToParcel; swapping two lines would put values
     * into the wrong fields.
     */
    protected UpdateBean(Parcel in) {
        versionName = in.readString();
        versionDesc = in.readString();
        downloadUrl = in.readString();
        // A Parcel has no boolean slot here, so the flag goes through an int: 1 for true and 0 for
        // false, and any non-zero value reads back as true.
        forceUpdate = in.readInt() != 0;
        size = in.readDouble();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild objects and arrays from a
     * Parcel.
     */
    public static final Creator<UpdateBean> CREATOR = new Creator<UpdateBean>() {
        @Override
        public UpdateBean createFromParcel(Parcel in) {
            return new UpdateBean(in);
        }

        @Override
        public UpdateBean[] newArray(int size) {
            return new UpdateBean[size];
        }
    };

    /**
     * No-argument constructor for building an instance with the chained setters instead of from a
     * Parcel.
     */
    public UpdateBean() {

    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public double getSize() {
        return size;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so an unset URL makes the object
     * invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(downloadUrl);
    }

    public UpdateBean setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public UpdateBean setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    public UpdateBean setSize(double size) {
        this.size = size;
        return this;
    }

    public UpdateBean setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
        return this;
    }

    public UpdateBean setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    @Override
    public String toString() {
        return "UpdateBean{" +
                "versionName='" + versionName + '\'' +
                ", versionDesc='" + versionDesc + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", forceUpdate=" + forceUpdate +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionName);
        dest.writeString(versionDesc);
        dest.writeString(downloadUrl);
        // Written as 1 or 0 to match the int read in the Parcel constructor.
        dest.writeInt(forceUpdate ? 1 : 0);
        dest.writeDouble(size);
    }
}
