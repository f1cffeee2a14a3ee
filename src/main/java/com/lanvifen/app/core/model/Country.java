package com.lanvifen.app.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Country model
 *
 */
public class Country implements Parcelable {

    /**
     * Country identificator
     */
    private Integer id;

    /**
     * Country name
     */
    private String name;

    /**
     * Country phone code
     */
    private String code;

    /**
     * Country zone id
     */
    private Integer zoneId;

    /**
     * Constructor for JSON deserialization
     */
    public Country() {
    }

    /**
     * Constructor from {@link BigDecimal} values; null values stay null
     *
     * @param id     Country id
     * @param name   Country name
     * @param code   Country code
     * @param zoneId Country zone id
     */
    public Country(BigDecimal id, String name, String code, BigDecimal zoneId) {
        // intValue drops any fraction and keeps only the low 32 bits. For example, 7.9 becomes 7.
        this.id = id != null ? id.intValue() : null;
        this.name = name;
        this.code = code;
        this.zoneId = zoneId != null ? zoneId.intValue() : null;
    }

    /**
     * Standard constructor for programming calls
     *
     * @param id
     * @param name
     * @param code
     * @param zoneId
     */
    public Country(Integer id, String name, String code, Integer zoneId) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.zoneId = zoneId;
    }

    /**
     * Reads in the order writeToParcel writes: id, name, code, then zone.
     */
    public Country(Parcel in) {
        id = in.readInt();
        name = in.readString();
        code = in.readString();
        int zone = in.readInt();
        // -1 marks a missing zone id
        zoneId = zone == -1 ? null : zone;
    }

    /**
     * Getter of id
     *
     * @return Country id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Getter of name
     *
     * @return Country name
     */
    public String getName() {
        return name;
    }

    /**
     * Getter of code
     *
     * @return Country code. Returns number as String. Not static constant!
     */
    public String getCode() {
        return code;
    }

    /**
     * Getter of zoneId
     *
     * @return Country zone id
     */
    public Integer getZoneId() {
        return zoneId;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Method to compare {@link Country} comparing {@link Country#id} field
     *
     * @param object
     * @return {@code true} when {@link Country#getId()} of current and input {@link Country} equals
     */
    @Override
    public boolean equals(Object object) {
        // Equality uses id alone; name, code and zone are ignored. instanceof also turns away
        // null.
        if (!(object instanceof Country)) {
            return false;
        }
        Country country = (Country) object;
        return getId() == null ? country.getId() == null : getId().equals(country.getId());
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares id alone.
        return getId() == null ? 0 : getId().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes id, so id must be set before parcelling. Unlike zoneId, it has no -1
        // fallback.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(code);
        // A null zone is written as -1, so a real zone id of -1 would read back as null.
        dest.writeInt(zoneId == null ? -1 : zoneId);
    }


    /**
     * Returns only the name, so anything that renders through toString shows the country name.
     */
    @Override
    public String toString() {
        return name;
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
