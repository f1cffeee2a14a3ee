package com.lanvifen.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lanvifen.app.core.type.ResourceType;
import com.lanvifen.app.core.type.TrafficType;

import java.math.BigDecimal;

/**
 * Base class for {@link ResourcePrepaid}, {@link com.lanvifen.app.core.model.ResourceAccumulator},
 * {@link com.lanvifen.app.core.model.ResourceDiscount}
 * Classes above corresponds to {@link com.lanvifen.app.core.type.ResourceType#PREPAID},
 * {@link com.lanvifen.app.core.type.ResourceType#ACCUMULATOR} ,{@link com.lanvifen.app.core.type.ResourceType#PACKAGE}
 * resource types. Model can be specified by
 * its {@link ResourceType} field
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Resource {
    /**
     * Resource type (prepaid, package, accumulator
     * {@link com.lanvifen.app.core.type.ResourceType#PREPAID},
     * {@link com.lanvifen.app.core.type.ResourceType#ACCUMULATOR},
     * {@link com.lanvifen.app.core.type.ResourceType#PACKAGE})
     */
    protected ResourceType resourceType;

    /**
     * Resource identificator
     */
    protected Long id;

    /**
     * Resource title
     */
    protected String title;

    /**
     * Resource traffic type (voice, sms, data, specialSms, other)
     */
    protected TrafficType trafficType;

    /**
     * The amount of the resource. It may be null, and both value getters pass that null through.
     */
    protected BigDecimal value;

    /**
     * Unit of measurement represented (min, mb, sms)*
     */
    protected String unit;

    /**
     * A constructor for required fields
     *
     * @param id          Resource id
     * @param title       Resource title
     * @param trafficType Resource traffic type
     * @param resourceType Resource type
     */
    public Resource(Long id, String title, TrafficType trafficType, ResourceType resourceType) {
        // Sets only the four required fields. value and unit stay null until a subclass assigns
        // them.
        this.resourceType = resourceType;
        this.id = id;
        this.title = title;
        this.trafficType = trafficType;
    }

    /**
     * Constructor to parse JSON object with Jackson
     */
    public Resource() {

    }

    /**
     * Constructor that sets only the resource type
     *
     * @param resourceType {@link #resourceType}
     */
    public Resource(ResourceType resourceType) {
        // id, title, trafficType, value and unit all stay null.
        this.resourceType = resourceType;
    }

    /**
     * Getter for {@link #resourceType}
     *
     * @return Resource type
     */
    public ResourceType getResourceType() {
        return resourceType;
    }

    /**
     * Getter for {@link #id}
     *
     * @return Resource id
     */

    public Long getId() {
        return id;
    }

    /**
     * Getter for {@link #title}
     *
     * @return Resource title
     */

    public String getTitle() {
        return title;
    }

    /**
     * Getter for {@link #trafficType}
     *
     * @return Resource traffic type
     */
    public TrafficType getTrafficType() {
        return trafficType;
    }

    /**
     * Getter for {@link #unit}
     *
     * @return Resource unit of measurement represented (min, mb, sms)*
     */
    public String getUnit() {
        return unit;
    }

    /**
     * Returns null, not 0, when value is missing. doubleValue may round digits beyond double
     * precision.
     */
    public Double getValueAsDouble() {
        return value == null ? null : value.doubleValue();
    }

    /**
     * The exact form; use it for arithmetic instead of the double getter.
     */
    public BigDecimal getValue() {
        return value;
    }


    @Override
    public String toString() {
        // Leaves out value and unit. The trailing super.toString() appends the class name and hash
        // from Object.
        return "Resource{" +
                "resourceType=" + resourceType +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", trafficType=" + trafficType +
                "} " + super.toString();
    }

}
