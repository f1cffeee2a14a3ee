/*
 * User holds a subscriber's name parts, phone, tariff, balance, last amount and date, language,
 * zone, country and session. It is read from JSON with unknown properties skipped and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must list
 * the fields in the same order. The nullable Long fields use Long.MIN_VALUE as a null marker, and
 * upDate uses -1. getSessionForRequest wraps the session for request parameters.
 */
package com.lanvifen.app.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lanvifen.app.core.utils.FormatUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Parcelable {

    private String name;

    private String surname;

    private String midlename;

    private Tariff tariff;

    private String phone;

    private BigDecimal lastAmount;

    private BigDecimal balance;

    private Date lastDate;

    @JsonIgnore
    private Date upDate;

    private String session;

    private Long lang;

    private boolean individ;

    private Long zone;

    private Country country;


    /**
     * Builds a fresh map whose single key "session" holds the current session, which may be null.
     */
    public HashMap<String, Object> getSessionForRequest() {
        HashMap<String, Object> sessionInfo = new HashMap<String, Object>();
        sessionInfo.put("session", session);
        return sessionInfo;
    }


    public User() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * shifts every later read.
     */
    public User(Parcel parcel) {
        session = parcel.readString();
        name = parcel.readString();
        surname = parcel.readString();
        midlename = parcel.readString();
        phone = parcel.readString();
        individ = parcel.readInt() == 1;
        lang = parcel.readLong();
        // Long.MIN_VALUE is the marker writeToParcel uses for a null lang, so it turns back into
        // null here.
        lang = (lang.equals(Long.MIN_VALUE)) ? null : lang;
        lastAmount = FormatUtils.stringToBigDecimal(parcel.readString());
        // Both nested Parcelables, Tariff here and Country below, are rebuilt using this class's
        // loader.
        tariff = parcel.readParcelable(User.class.getClassLoader());
        lastDate = FormatUtils.dateParse_dd_mm_yyyy(parcel.readString());
        zone = parcel.readLong();
        zone = (zone.equals(Long.MIN_VALUE)) ? null : zone;
        balance = FormatUtils.stringToBigDecimal(parcel.readString());
        // writeToParcel stores -1 for a null upDate, so only a positive time restores a Date. Zero
        // or a negative value leaves it null.
        long time = parcel.readLong();
        if (time > 0) {
            upDate = new Date(time);
        }
        country = parcel.readParcelable(User.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getMidlename() {
        return midlename;
    }

    public void setMidlename(String midlename) {
        this.midlename = midlename;
    }

    public Tariff getTariff() {
        return tariff;
    }

    public void setTariff(Tariff tariff) {
        this.tariff = tariff;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public BigDecimal getLastAmount() {
        return lastAmount;
    }

    public void setLastAmount(BigDecimal lastAmount) {
        this.lastAmount = lastAmount;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public Long getLang() {
        return lang;
    }

    public void setLang(Long lang) {
        this.lang = lang;
    }

    public Date getLastDate() {
        return lastDate;
    }

    public void setLastDate(Date lastDate) {
        this.lastDate = lastDate;
    }

    public boolean isIndivid() {
        return individ;
    }

    public void setIndivid(boolean individ) {
        this.individ = individ;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    /**
     * A null argument is ignored, so the previous balance stays. For example, a balance of 10.50
     * followed by setBalance(null) still reads 10.50.
     */
    public void setBalance(BigDecimal balance) {
        if (balance != null) {
            this.balance = balance;
        }
    }

    public Date getUpDate() {
        return upDate;
    }

    public void setUpDate(Date upDate) {
        this.upDate = upDate;
    }

    @Override
    public String toString() {
        // Lists only the name parts, tariff, phone, last amount and last date. Session, balance,
        // lang, zone, country and upDate are left out.
        return "User{" +
                "name='" + name + '\'' +
                ", surname='" + surname + '\'' +
                ", midlename='" + midlename + '\'' +
                ", tariff=" + tariff +
                ", phone='" + phone + '\'' +
                ", lastAmount=" + lastAmount +
                ", lastDate=" + lastDate +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor: session first, country
        // last.
        dest.writeString(session);
        dest.writeString(name);
        dest.writeString(surname);
        dest.writeString(midlename);
        dest.writeString(phone);
        dest.writeInt((individ) ? 1 : 0);
        dest.writeLong((lang != null) ? lang : Long.MIN_VALUE);
        // Both amounts go out as text through String.valueOf and are parsed back by
        // FormatUtils.stringToBigDecimal.
        dest.writeString(String.valueOf(lastAmount));
        dest.writeParcelable(tariff, 0);
        dest.writeString(FormatUtils.formatDate_dd_mm_yyyy(lastDate));
        dest.writeLong((zone != null) ? zone : Long.MIN_VALUE);
        dest.writeString(String.valueOf(balance));
        // -1 stands for a null upDate, and the reader treats any value not above 0 as null.
        dest.writeLong((upDate != null) ? upDate.getTime() : -1);
        dest.writeParcelable(country, 0);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public Long getZone() {
        return zone;
    }

    public void setZone(Long zone) {
        this.zone = zone;
    }
}
