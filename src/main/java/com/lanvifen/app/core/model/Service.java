/*
 * Carries a service across Android parcels, such as intents or saved state. The Parcel constructor
 * and writeToParcel must handle the seven fields in the same order with matching read and write
 * calls, or every later field is read as the wrong type.
 */
package com.lanvifen.app.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lanvifen.app.core.type.FrequencyType;

import java.math.BigDecimal;

/**
 * An optional service the subscriber can turn on or off.
 * JSON fields: id, title, desc, enabled, onPrice, nextPrice, freqType (FrequencyType name).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Service implements Parcelable {

    private Long id;
    private String title;
    private String desc;
    private boolean enabled;
    /**
     * Paid when the service is turned on.
     */
    private BigDecimal onPrice;
    /**
     * Paid at each period of freqType.
     */
    private BigDecimal nextPrice;
    private FrequencyType freqType;

    public Service() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public Service(Parcel in) {
        // readValue pairs with writeValue, which records a null too, so a missing id comes back as
        // null.
        id = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        desc = in.readString();
        // Only 1 maps to true, matching writeInt(enabled ? 1 : 0) on the writing side.
        enabled = in.readInt() == 1;
        // Serialization keeps a BigDecimal's scale and a null, e.g. 10.50 comes back as 10.50, not
        // 10.5.
        onPrice = (BigDecimal) in.readSerializable();
        nextPrice = (BigDecimal) in.readSerializable();
        freqType = (FrequencyType) in.readSerializable();
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public BigDecimal getOnPrice() {
        return onPrice;
    }

    public BigDecimal getNextPrice() {
        return nextPrice;
    }

    public FrequencyType getFreqType() {
        return freqType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeSerializable(onPrice);
        dest.writeSerializable(nextPrice);
        dest.writeSerializable(freqType);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild single Service
     * objects and arrays from parcels.
     */
    public static final Creator<Service> CREATOR = new Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };
}
