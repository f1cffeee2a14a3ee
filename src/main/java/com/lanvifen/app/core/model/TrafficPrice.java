/*
 * Names one traffic kind by numeric id and gives its price as a BigDecimal; ServicePrice groups a
 * list of these under a service name. With no setters, values come only from the constructor.
 */
package com.lanvifen.app.core.model;

import java.math.BigDecimal;

public class TrafficPrice {

    private int id;

    private String trafficName;

    private BigDecimal price;

    public TrafficPrice() {

    }

    public TrafficPrice(int id, String trafficName, BigDecimal price) {
        this.id = id;
        this.trafficName = trafficName;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public String getTrafficName() {
        return trafficName;
    }

    public BigDecimal getPrice() {
        return price;
    }

}
