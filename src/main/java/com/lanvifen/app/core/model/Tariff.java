/*
 * Tariff is a plan record read from JSON, with unknown properties skipped, and passed between
 * Android components as a Parcelable. writeToParcel writes id, zone, title and reusable in that
 * order, and the Parcel constructor reads the same four fields back in the same order, so the two
 * must change together. Equality and hash code depend on id alone.
 */
package com.lanvifen.app.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tariff implements Parcelable {

    private Long id;

    private Long zone;

    private String title;

    private boolean reusable;

    private Date nextFeeDate;

    private BigDecimal fee;

    private String imageUrl;

    public Tariff() {

    }

    public Tariff(Long id, String title, Long zone) {
        this.id = id;
        this.zone = zone;
        this.title = title;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getZone() {
        return zone;
    }

    public void setZone(Long zone) {
        this.zone = zone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isReusable() {
        return reusable;
    }

    public void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    public Date getNextFeeDate() {
        return nextFeeDate;
    }

    public BigDecimal getFee() {
        return fee;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Rebuilds a Tariff from a parcel produced by writeToParcel; nextFeeDate, fee and imageUrl are
     * not in the parcel and stay null.
     */
    public Tariff(Parcel in) {
        id = in.readLong();
        zone = in.readLong();
        // -99999 stands for a missing zone
        zone = (zone.equals(-99999L)) ? null : zone;
        title = in.readString();
        // reusable travels as an int, 1 for true and 0 for false.
        reusable = 1 == in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two tariffs are equal when their ids are equal, whatever their titles, zones or other
     * fields.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof Tariff) && getId().equals(((Tariff) o).getId());
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares id alone.
        return getId().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        // A null zone is written as the same sentinel that the Parcel constructor maps back to
        // null.
        if (zone != null) {
            dest.writeLong(zone);
        } else {
            dest.writeLong(-99999L);
        }
        dest.writeString(title);
        dest.writeInt((reusable) ? 1 : 0);
    }

    public static final Parcelable.Creator<Tariff> CREATOR = new Parcelable.Creator<Tariff>() {
        public Tariff createFromParcel(Parcel in) {
            return new Tariff(in);
        }

        public Tariff[] newArray(int size) {
            return new Tariff[size];
        }
    };

}
