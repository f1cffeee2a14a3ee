/*
 * Holds the info sections, the price sections and a tariff change price. Values come only from the
 * three-argument constructor, since there are no setters.
 */
package com.lanvifen.app.core.model.wrapper;

import com.lanvifen.app.core.model.SectionInfo;
import com.lanvifen.app.core.model.SectionPrice;

import java.util.List;

public class TariffDetailWrapper {

    private List<SectionInfo> infoDetails;

    private List<SectionPrice> priceDetails;

    /**
     * This is a boxed Double, so it is null when not supplied, as after the empty constructor.
     * Unboxing it in that state would throw.
     */
    private Double tariffChangePrice;

    public TariffDetailWrapper() {

    }

    public TariffDetailWrapper(List<SectionInfo> infoDetails, List<SectionPrice> priceDetails, Double tariffChangePrice) {
        this.infoDetails = infoDetails;
        this.priceDetails = priceDetails;
        this.tariffChangePrice = tariffChangePrice;
    }

    public List<SectionInfo> getInfoDetails() {
        return infoDetails;
    }

    public List<SectionPrice> getPriceDetails() {
        return priceDetails;
    }

    public Double getTariffChangePrice() {
        return tariffChangePrice;
    }

}
