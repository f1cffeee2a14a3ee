/*
 * Accumulator resource that adds an active flag, an expiry date and a zone id to the base resource
 * fields; the full constructor fixes the type as ACCUMULATOR.
 */
package com.lanvifen.app.core.model;

import com.lanvifen.app.core.type.ResourceType;
import com.lanvifen.app.core.type.TrafficType;

import java.math.BigDecimal;
import java.util.Date;

public class ResourceAccumulator extends Resource {
    private boolean active;
    private Date expDate;
    private Integer zoneId;

    public ResourceAccumulator() {
    }

    /**
     * The base constructor does not take value or unit, so they are assigned here onto the
     * inherited protected fields.
     */
    public ResourceAccumulator(Long id, String title, BigDecimal value, Date expDate, String unit, TrafficType trafficType, boolean active, Integer zone_id) {
        super(id, title, trafficType, ResourceType.ACCUMULATOR);
        this.expDate = expDate;
        this.unit = unit;
        this.value = value;
        this.active = active;
        this.zoneId = zone_id;
    }

    /**
     * setId and setTitle write the inherited fields, which Resource itself exposes only through
     * getters.
     */
    public void setId(Long id) {
        super.id = id;
    }

    public void setTitle(String title) {
        super.title = title;
    }

    public Date getExpDate() {
        return expDate;
    }

    public void setExpDate(Date expDate) {
        this.expDate = expDate;
    }

    public boolean isActive() {
        return active;
    }

    public Integer getZoneId() {
        return zoneId;
    }

    @Override
    public String toString() {
        return "ResourceAccumulator{" +
                "resourceType=" + resourceType +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", trafficType=" + trafficType +
                ", title='" + title + '\'' +
                ", value=" + value +
                ", expDate=" + expDate +
                ", unit='" + unit + '\'' +
                "} ";
    }
}
