/*
 * Combines service prices, the available services and an oldSim flag for one roaming country.
 * Values are fixed at construction because there are no setters; the empty constructor leaves both
 * lists null and oldSim false.
 */
package com.lanvifen.app.core.model.wrapper;

import com.lanvifen.app.core.model.Service;
import com.lanvifen.app.core.model.ServicePrice;

import java.util.List;

public class RoamingCountryInfo {

    private List<ServicePrice> servicePrices;

    private List<Service> services;

    private boolean oldSim;

    public RoamingCountryInfo() {

    }

    public RoamingCountryInfo(List<ServicePrice> servicePrices, List<Service> services, boolean oldSim) {
        this.servicePrices = servicePrices;
        this.services = services;
        this.oldSim = oldSim;
    }

    public List<ServicePrice> getServicePrices() {
        return servicePrices;
    }

    public List<Service> getServices() {
        return services;
    }

    public boolean isOldSim() {
        return oldSim;
    }

}
