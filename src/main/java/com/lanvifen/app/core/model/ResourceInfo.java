package com.lanvifen.app.core.model;

import java.math.BigDecimal;

/***
 * This class used to store BigDecimal values to provide opportunity of computation with BigDecimal
 *
 */
public class ResourceInfo {
    private BigDecimal unUsed;
    private BigDecimal value;


    /**
     * Starts at zero so the increase methods can add to the fields without null checks.
     */
    public ResourceInfo() {
        unUsed = BigDecimal.ZERO;
        value = BigDecimal.ZERO;
    }

    /**
     * Arguments should be non-null, because the increase methods call add on these fields.
     */
    public ResourceInfo(BigDecimal unUsed, BigDecimal value) {
        this.unUsed = unUsed;
        this.value = value;
    }

    public void setUnUsed(BigDecimal unUsed) {
        this.unUsed = unUsed;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getUnUsed() {
        return unUsed;
    }

    public BigDecimal getValue() {
        return value;
    }

    /***
     * Reload object initial state
     */
    public void reset() {
        unUsed = BigDecimal.ZERO;
        value = BigDecimal.ZERO;
    }

    /***
     * Increase value
     * @param value
     */
    public void increaseValue(BigDecimal value) {
        // A null amount is ignored, so a missing value adds nothing.
        if (value != null) {
            this.value = this.value.add(value);
        }
    }

    /***
     * Increase unUsed
     * @param value
     */
    public void increaseUnUsed(BigDecimal value) {
        if (value != null) {
            unUsed = unUsed.add(value);
        }
    }

    /***
     * Increase both of values
     * @param value
     * @param unUsed
     */
    public void increase(BigDecimal value, BigDecimal unUsed) {
        increaseValue(value);
        increaseUnUsed(unUsed);
    }
}
