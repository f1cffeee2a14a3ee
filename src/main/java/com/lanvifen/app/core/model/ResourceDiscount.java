package com.lanvifen.app.core.model;

import com.lanvifen.app.core.type.ResourceType;
import com.lanvifen.app.core.type.TrafficType;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Package resource with used and unused amounts, begin and expiry dates, an active flag, a zone id
 * and a drawable id; the full constructor fixes the type as PACKAGE.
 */
public class ResourceDiscount extends Resource {
    private Integer drawable;
    private BigDecimal used;
    private BigDecimal unUsed;
    private Date expDate;
    private Date begDate;
    private boolean active;
    private Integer zoneId;

    public ResourceDiscount() {
    }

    public ResourceDiscount(Long id, String title, BigDecimal value, BigDecimal used, BigDecimal unUsed,
                            TrafficType trafficType, Date expDate, Date begDate, String unit, boolean active, Integer zone_id) {
        super(id, title, trafficType, ResourceType.PACKAGE);
        this.value = value;
        this.used = used;
        this.unUsed = unUsed;
        this.expDate = expDate;
        this.unit = unit;
        this.expDate = expDate;
        this.begDate = begDate;
        this.active = active;
        this.zoneId = zone_id;
    }

    /**
     * Integer percentage of value already used, truncated at each step: intValue drops fractions
     * and the division rounds down, e.g. used 150 and value 300 give 150*100/300 = 50, while used
     * 1.9 and value 3.5 give 1*100/3 = 33. A null or zero value yields 0 instead of dividing.
     */
    public Integer getUsedPercentage() {
        return value == null || value.intValue() == 0 ? 0 : (used.intValue() * 100 / value.intValue());
    }

    /**
     * The Double views of used and unUsed keep null as null; getUnUsedAsBigDecimal returns the
     * exact amount for BigDecimal sums.
     */
    public Double getUsed() {
        return used == null ? null : used.doubleValue();
    }

    public Double getUnUsed() {
        return unUsed == null ? null : unUsed.doubleValue();
    }

    public BigDecimal getUnUsedAsBigDecimal() {
        return unUsed;
    }

    public Date getExpDate() {
        return expDate;
    }

    public Date getBegDate() {
        return begDate;
    }

    public Integer getDrawable() {
        return drawable;
    }

    public boolean isActive() {
        return active;
    }


    public Integer getZoneId() {
        return zoneId;
    }

    @Override
    public String toString() {
        return "ResourceDiscount{" +
                "resourceType=" + resourceType +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", trafficType=" + trafficType +

                ", value=" + value +
                ", used=" + used +
                ", unUsed=" + unUsed +
                ", expDate=" + expDate +
                ", begDate=" + begDate +
                ", unit='" + unit + '\'' +
                "} ";
    }
}
