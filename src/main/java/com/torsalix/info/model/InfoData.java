/*
 * Holds one live item, parsed by Gson from the public snake_case fields, and can be passed between
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order: id, content, publish_time, created_at, highlight_color, then isTag as one byte.
 * Reordering either side alone would shift every value read back.
 */
package com.torsalix.info.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One live item of lives_list and get_live_by_ids. The lists also hold date rows made
 * locally, which carry the date in content and publish_time and have isTag set.
 */
public class InfoData implements Parcelable {
    public String id;
    public String content;
    public String publish_time;
    public String created_at;
    public String highlight_color;
    public boolean isTag;

    public InfoData() {
    }

    protected InfoData(Parcel in) {
        id = in.readString();
        content = in.readString();
        publish_time = in.readString();
        created_at = in.readString();
        highlight_color = in.readString();
        // isTag travels as a byte, 1 for true and 0 for false. Any non-zero byte reads back as
        // true.
        isTag = in.readByte() != 0;
    }

    public static final Creator<InfoData> CREATOR = new Creator<InfoData>() {
        @Override
        public InfoData createFromParcel(Parcel in) {
            return new InfoData(in);
        }

        @Override
        public InfoData[] newArray(int size) {
            return new InfoData[size];
        }
    };

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(publish_time);
        dest.writeString(created_at);
        dest.writeString(highlight_color);
        dest.writeByte((byte) (isTag ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getHighlight_color() {
        return highlight_color;
    }

    public boolean isTag() {
        return isTag;
    }

    /**
     * setTag, setContent and setPublish_time are what make it possible to build date rows locally.
     */
    public void setTag(boolean tag) {
        isTag = tag;
    }
}
