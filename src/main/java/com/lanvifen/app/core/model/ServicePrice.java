/*
 * Pairs a service name with its list of TrafficPrice entries. The two-argument constructor stores
 * the given list as is, and there are no setters.
 */
package com.lanvifen.app.core.model;

import java.util.List;

public class ServicePrice {

    private String serviceName;

    private List<TrafficPrice> prices;

    public ServicePrice() {

    }

    public ServicePrice(String serviceName, List<TrafficPrice> prices) {
        this.serviceName = serviceName;
        this.prices = prices;
    }

    public String getServiceName() {
        return serviceName;
    }

    public List<TrafficPrice> getPrices() {
        return prices;
    }

}
