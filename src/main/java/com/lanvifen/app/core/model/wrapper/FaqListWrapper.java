/*
 * Groups FAQ entries under a category string and gives index-based access that tolerates a null or
 * empty list.
 */
package com.lanvifen.app.core.model.wrapper;

import com.lanvifen.app.core.model.Faq;

import java.util.List;

public class FaqListWrapper {

    private String cat;

    private List<Faq> faqs;

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public List<Faq> getFaqs() {
        return faqs;
    }

    public void setFaqs(List<Faq> faqs) {
        this.faqs = faqs;
    }

    /**
     * Returns null instead of throwing when the list is null, empty or too short. With three
     * entries, childId 2 gives the last entry and childId 3 gives null.
     */
    public Faq getChild(final int childId) {
        Faq result = null;
        if ((faqs != null) && (!faqs.isEmpty())) {
            if (faqs.size() > childId) {
                result = faqs.get(childId);
            }
        }
        return result;
    }

    /**
     * Zero for a null or empty list; otherwise the list size.
     */
    public int getChildCount() {
        int result = 0;
        if ((faqs != null) && (!faqs.isEmpty())) {
            result = faqs.size();
        }
        return result;
    }

}
