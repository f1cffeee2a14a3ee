/*
 * Groups TariffDetails rows under an integer category, with index-based access that copes with a
 * null or empty list in the same way as FaqListWrapper.
 */
package com.lanvifen.app.core.model.wrapper;

import com.lanvifen.app.core.model.TariffDetails;

import java.util.List;

public class TariffDetailsList {

    private int cat;

    private List<TariffDetails> dtls;

    public int getCat() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    public List<TariffDetails> getDtls() {
        return dtls;
    }

    public void setDtls(List<TariffDetails> dtls) {
        this.dtls = dtls;
    }

    /**
     * Returns null for a null or empty list, or for a childId at or past the size. With two rows,
     * childId 1 gives the second row and childId 2 gives null.
     */
    public TariffDetails getChild(final int childId) {
        TariffDetails result = null;
        if ((dtls != null) && (!dtls.isEmpty())) {
            if (dtls.size() > childId) {
                result = dtls.get(childId);
            }
        }
        return result;
    }

    /**
     * Zero when dtls is null or empty; otherwise its size.
     */
    public int getChildCount() {
        int result = 0;
        if ((dtls != null) && (!dtls.isEmpty())) {
            result = dtls.size();
        }
        return result;
    }
}
