/*
 * Record of one usage entry: traffic type, direction, date, dialed party, duration, price, roaming
 * flag and description, filled either by the constructor or by Jackson through the no-arg
 * constructor and setters.
 */
package com.lanvifen.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lanvifen.app.core.type.InOutType;
import com.lanvifen.app.core.type.TrafficType;

import java.math.BigDecimal;

/**
 * Jackson skips JSON properties that have no matching field instead of failing, so extra fields in
 * the input do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Detalization {
    //Traffic type: voice, data, sms, other..etc
    private TrafficType trafficType;
    private InOutType dir;
    private String date;
    /**
     * Jackson neither reads nor writes desc, so it is only set through the constructor or setDesc.
     */
    @JsonIgnore
    private String desc;

    private String dialed;
    private BigDecimal duration;
    private BigDecimal price;
    /**
     * Defaults to false, so entries whose input has no roaming value count as non-roaming.
     */
    private boolean roaming = false;

    /**
     * Leaves dir null and roaming false; set them afterwards with setDir and setRoaming when
     * needed.
     */
    public Detalization(TrafficType trafficType, String date, String dialed, BigDecimal duration, BigDecimal price, String desc) {
        this.trafficType = trafficType;
        this.date = date;
        this.dialed = dialed;
        this.duration = duration;
        this.price = price;
        this.desc = desc;
    }

    public Detalization() {
    }

    public TrafficType getTrafficType() {
        return trafficType;
    }

    public void setTrafficType(TrafficType trafficType) {
        this.trafficType = trafficType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDialed() {
        return dialed;
    }

    public void setDialed(String dialed) {
        this.dialed = dialed;
    }

    public BigDecimal getDuration() {
        return duration;
    }

    public void setDuration(BigDecimal duration) {
        this.duration = duration;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public InOutType getDir() {
        return dir;
    }

    public void setDir(InOutType dir) {
        this.dir = dir;
    }

    public boolean isRoaming() {
        return roaming;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
