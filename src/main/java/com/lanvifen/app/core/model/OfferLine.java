/*
 * Parcelable pair of an image URL and a line of text, written to and read from a Parcel as two
 * strings in the same order.
 */
package com.lanvifen.app.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OfferLine implements Parcelable {
    public static final Creator<OfferLine> CREATOR = new Creator<OfferLine>() {
        @Override
        public OfferLine createFromParcel(Parcel parcel) {
            return new OfferLine(parcel);
        }

        @Override
        public OfferLine[] newArray(int size) {
            return new OfferLine[size];
        }
    };

    private String imageUrl;
    private String line;

    public OfferLine() {
    }

    public OfferLine(Parcel parcel) {
        readFromParcel(parcel);
    }

    public OfferLine(String imageUrl, String line) {
        this.imageUrl = imageUrl;
        this.line = line;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLine() {
        return line;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(imageUrl);
        parcel.writeString(line);
    }

    /**
     * Reads imageUrl before line, mirroring writeToParcel; reordering one side alone would swap
     * the two values.
     */
    public void readFromParcel(Parcel in) {
        imageUrl = in.readString();
        line = in.readString();
    }
}
