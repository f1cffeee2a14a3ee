/*
 * Collects accumulators, discounts, prepaid resources, the current tariff and a menu in one
 * holder, with a getter and setter for each. Nothing is computed here.
 */
package com.lanvifen.app.core.model.wrapper;

import com.lanvifen.app.core.model.Menu;
import com.lanvifen.app.core.model.ResourceAccumulator;
import com.lanvifen.app.core.model.ResourceDiscount;
import com.lanvifen.app.core.model.ResourcePrepaid;
import com.lanvifen.app.core.model.Tariff;

import java.util.List;

public class ResourceWrapper {

    /**
     * The fields have package access, so classes in this wrapper package can read and write them
     * directly, bypassing the accessors.
     */
    List<ResourceAccumulator> accumulators;

    List<ResourceDiscount> discounts;

    List<ResourcePrepaid> prepaids;

    Tariff currentTariff;

    Menu menu;

    public List<ResourceAccumulator> getAccumulators() {
        return accumulators;
    }

    public void setAccumulators(List<ResourceAccumulator> accumulators) {
        this.accumulators = accumulators;
    }

    public List<ResourceDiscount> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<ResourceDiscount> discounts) {
        this.discounts = discounts;
    }

    public List<ResourcePrepaid> getPrepaids() {
        return prepaids;
    }

    public void setPrepaids(List<ResourcePrepaid> prepaids) {
        this.prepaids = prepaids;
    }

    public Tariff getCurrentTariff() {
        return currentTariff;
    }

    /**
     * Stores the given tariff as currentTariff; the parameter name differs from the field name.
     */
    public void setCurrentTariff(Tariff tariff) {
        this.currentTariff = tariff;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }
}
