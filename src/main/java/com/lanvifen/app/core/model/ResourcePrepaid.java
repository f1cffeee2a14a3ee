/*
 * Prepaid resource carrying a refillable flag; the full constructor fixes the type as PREPAID.
 */
package com.lanvifen.app.core.model;

import com.lanvifen.app.core.type.ResourceType;
import com.lanvifen.app.core.type.TrafficType;

import java.math.BigDecimal;

public class ResourcePrepaid extends Resource {

    /**
     * Id of the main balance resource, kept as an int constant while getId returns a Long.
     */
    public static final int MAIN_BALANCE_ID = 1;

    private String usrLocName;
    private Boolean refillable;

    public ResourcePrepaid() {
    }

    /**
     * Sets only title, value and unit; resourceType, id and trafficType stay null, so
     * getResourceType returns null for such instances.
     */
    public ResourcePrepaid(String title, BigDecimal value, String unit) {
        this.title = title;
        this.value = value;
        this.unit = unit;
    }

    public ResourcePrepaid(Long id, String title, BigDecimal value, TrafficType trafficType, String unit, Boolean refillable) {
        super(id, title, trafficType, ResourceType.PREPAID);
        this.value = value;
        this.unit = unit;
        this.refillable = refillable;
    }

    /**
     * Boxed Boolean, so it returns null when the value was never set; unboxing it directly would
     * then throw.
     */
    public Boolean isRefillable() {
        return refillable;
    }

    public void setRefillable(Boolean refillable) {
        this.refillable = refillable;
    }

    @Override
    public String toString() {
        return "ResourcePrepaid{" +
                "resourceType=" + resourceType +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", trafficType=" + trafficType +
                ", value=" + value +
                ", unit='" + unit + '\'' +
                ", refillable=" + refillable +
                ", usrLocName='" + usrLocName + '\'' +
                '}';
    }
}
