/*
 * Parcelable pair of a payback amount and a tariff name, built directly or rebuilt from a Parcel
 * through CREATOR.
 */
package com.lanvifen.app.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckPaybackResult implements Parcelable {
    private Double payback;
    private String tariffName;

    public CheckPaybackResult() {
    }

    public CheckPaybackResult(Double payback, String tariffName) {
        this.payback = payback;
        this.tariffName = tariffName;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, payback as a double and then the
     * tariff name; changing the order on one side only would misalign the data.
     */
    public CheckPaybackResult(Parcel in) {
        payback = in.readDouble();
        tariffName = in.readString();
    }

    public Double getPayback() {
        return payback;
    }

    public String getTariffName() {
        return tariffName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(payback);
        dest.writeString(tariffName);
    }

    public static final Creator<CheckPaybackResult> CREATOR = new Creator<CheckPaybackResult>() {
        @Override
        public CheckPaybackResult createFromParcel(Parcel source) {
            return new CheckPaybackResult(source);
        }

        @Override
        public CheckPaybackResult[] newArray(int size) {
            return new CheckPaybackResult[size];
        }
    };
}
