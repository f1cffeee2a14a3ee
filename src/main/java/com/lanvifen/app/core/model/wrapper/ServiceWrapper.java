/*
 * Presents a category and its services as one section for SectionedArrayAdapter, which asks it for
 * its row count.
 */
package com.lanvifen.app.core.model.wrapper;

import com.lanvifen.app.application.SectionedArrayAdapter;
import com.lanvifen.app.core.model.Service;

import java.util.List;

public class ServiceWrapper implements SectionedArrayAdapter.Section {

    private String cat;

    private List<Service> srvs;

    public List<Service> getSrvs() {
        return srvs;
    }

    public void setSrvs(List<Service> srvs) {
        this.srvs = srvs;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    /**
     * Unlike the FAQ and tariff detail wrappers, these two methods have no checks. srvs must be
     * set, and any position outside 0 to size minus 1 throws.
     */
    public Service getChild(int childPosition) {
        return srvs.get(childPosition);
    }

    @Override
    public int getNumberOfRows() {
        return srvs.size();
    }
}
