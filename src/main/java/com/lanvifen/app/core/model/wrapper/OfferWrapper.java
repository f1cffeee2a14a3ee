/*
 * Carries an Offer together with its OfferLine list across Android components as a Parcelable.
 * writeToParcel writes the offer and then the list, and readFromParcel reads them back in that
 * order. Each element is rebuilt with its own class's loader.
 */
package com.lanvifen.app.core.model.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvifen.app.core.model.Offer;
import com.lanvifen.app.core.model.OfferLine;

import java.util.ArrayList;
import java.util.List;

public class OfferWrapper implements Parcelable {

    private Offer offer;

    private List<OfferLine> lines;

    public OfferWrapper() {
    }

    public OfferWrapper(Parcel parcel) {
        readFromParcel(parcel);
    }

    public OfferWrapper(Offer offer, List<OfferLine> lines) {
        this.offer = offer;
        this.lines = lines;
    }

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public List<OfferLine> getLines() {
        return lines;
    }

    public void setLines(List<OfferLine> lines) {
        this.lines = lines;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The caller's flags are forwarded to the nested offer.
        parcel.writeParcelable(offer, flags);
        parcel.writeList(lines);
    }

    /**
     * Lines read from the parcel are appended to the existing list. A fresh list is created only
     * when lines is null, as it is when this is called from the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        offer = in.readParcelable(Offer.class.getClassLoader());
        if (lines == null) {
            lines = new ArrayList<OfferLine>();
        }
        in.readList(lines, OfferLine.class.getClassLoader());
    }

    public static final Parcelable.Creator<OfferWrapper> CREATOR
            = new Parcelable.Creator<OfferWrapper>() {
        public OfferWrapper createFromParcel(Parcel parcel) {
            return new OfferWrapper(parcel);
        }

        public OfferWrapper[] newArray(int size) {
            return new OfferWrapper[size];
        }
    };


}
