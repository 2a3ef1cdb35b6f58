/*
 * Carries a feedback entry between screens as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same seven fields in the same order, so any field that is added or moved
 * must change in both.
 */
package com.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * 意见反馈。新建时发送 title、description、categoryId；
 * 列表中服务器另给 categoryName、createTime，isHandle 为 "1" 表示已回复，回复内容为 handleMsg
 */
public class Feedback implements Parcelable {
    private String title;
    private String description;
    private int categoryId;
    private String categoryName;
    private Date createTime;
    private String isHandle;
    private String handleMsg;

    public Feedback() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; a mismatch shifts every later field.
     */
    protected Feedback(Parcel in) {
        title = in.readString();
        description = in.readString();
        categoryId = in.readInt();
        categoryName = in.readString();
        // -1 marks a missing createTime, matching the value writeToParcel writes for null.
        long time = in.readLong();
        createTime = time == -1 ? null : new Date(time);
        isHandle = in.readString();
        handleMsg = in.readString();
    }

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

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * The value is a string, not a boolean, so compare it with equals("1").
     */
    public String getIsHandle() {
        return isHandle;
    }

    public String getHandleMsg() {
        return handleMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
        // A long cannot be null, so a null date is written as -1.
        dest.writeLong(createTime == null ? -1 : createTime.getTime());
        dest.writeString(isHandle);
        dest.writeString(handleMsg);
    }

    /**
     * Android uses this to rebuild Feedback objects from a Parcel, including arrays through
     * newArray.
     */
    public static final Creator<Feedback> CREATOR = new Creator<Feedback>() {
        @Override
        public Feedback createFromParcel(Parcel in) {
            return new Feedback(in);
        }

        @Override
        public Feedback[] newArray(int size) {
            return new Feedback[size];
        }
    };
}
