/*
 * Accordion section whose children are tariff tables: getChildCount and getChild delegate to the
 * tariffInfo list, so each TariffDetailsList is one child. The list comes from Jackson, the
 * three-argument constructor or setTariffInfo; the other constructors leave it null.
 */
package com.lanvifen.app.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.lanvifen.app.core.model.wrapper.TariffDetailsList;

import java.util.List;

/**
 * Section contains tariff information, excluding description
 *
 */
public class SectionPrice extends Section {
    /**
     * List of tariffs tables
     */
    @JsonProperty("tariffInfo")
    private List<TariffDetailsList> tariffInfo;

    public SectionPrice() {
    }

    public SectionPrice(Long id, String title) {
        super(id, title);
    }

    /**
     * Copies only the id and title of the given section, not its children.
     */
    public SectionPrice(Section section) {
        super(section.id, section.title);
    }

    public SectionPrice(Long id, String title, List<TariffDetailsList> tariffInfo) {
        this(id, title);
        this.tariffInfo = tariffInfo;
    }

    @Override
    public int getChildCount() {
        return tariffInfo.size();
    }

    @Override
    public Object getChild(int position) {
        return tariffInfo.get(position);
    }

    /**
     * Returns list of tariff information
     */
    public List<TariffDetailsList> getTariffInfo() {
        return tariffInfo;
    }

    /**
     * Appends to the current list, so a list must have been set first and it must accept
     * additions.
     */
    public void addTarriffDetailsList(TariffDetailsList tariffDetailsList) {
        tariffInfo.add(tariffDetailsList);
    }

    public void setTariffInfo(List<TariffDetailsList> tariffInfo) {
        this.tariffInfo = tariffInfo;
    }
}
