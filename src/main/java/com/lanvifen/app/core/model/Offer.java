/*
 * Parcelable offer with an id, a title, and image URLs and texts for a mini image, a header and a
 * footer. Parcelling writes the id as a long and then six strings in a fixed order, and
 * readFromParcel reads them back in that same order. The Parcel constructor, used by CREATOR,
 * delegates to readFromParcel.
 */
package com.lanvifen.app.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Offer implements Parcelable {

    public static final Creator<Offer> CREATOR = new Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel parcel) {
            return new Offer(parcel);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    private Long id;
    private String miniImageUrl;
    private String title;
    private String headerImageUrl;
    private String headerText;
    private String footerText;
    private String footerImageUrl;

    public Offer() {
    }

    public Offer(Parcel parcel) {
        readFromParcel(parcel);
    }

    public Offer(Long id, String miniImageUrl, String title, String headerImageUrl, String headerText, String footerText, String footerImageUrl) {
        this.id = id;
        this.miniImageUrl = miniImageUrl;
        this.title = title;
        this.headerImageUrl = headerImageUrl;
        this.headerText = headerText;
        this.footerText = footerText;
        this.footerImageUrl = footerImageUrl;
    }

    public Long getId() {
        return id;
    }

    public String getMiniImageUrl() {
        return miniImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getFooterText() {
        return footerText;
    }

    public String getFooterImageUrl() {
        return footerImageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the id first and then the six strings; the order must match readFromParcel exactly,
     * since a Parcel carries no field names.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(miniImageUrl);
        parcel.writeString(title);
        parcel.writeString(headerImageUrl);
        parcel.writeString(headerText);
        parcel.writeString(footerText);
        parcel.writeString(footerImageUrl);
    }

    /**
     * Public, so an existing instance can also be refilled from a Parcel, overwriting every field.
     */
    public void readFromParcel(Parcel in) {
        id = in.readLong();
        miniImageUrl = in.readString();
        title = in.readString();
        headerImageUrl = in.readString();
        headerText = in.readString();
        footerText = in.readString();
        footerImageUrl = in.readString();
    }
}
