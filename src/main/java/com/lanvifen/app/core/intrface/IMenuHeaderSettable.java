package com.lanvifen.app.core.intrface;

/**
 * IMenuHeaderSettable interface is used for header of side menu view
 */
public interface IMenuHeaderSettable {

    /**
     * Sets phone number in header view
     *
     * @param phoneNumber phone number
     */
    void setPhoneNumber(String phoneNumber);

    /**
     * Sets banner illustration in header view
     *
     * @param bannerUrl image Url of banner illustration
     * @param elementId id of related element
     * @param fragment id of related fragment
     */
    void setBanner(String bannerUrl, Long elementId, Long fragment);

    /**
     * Sets region in header view
     *
     * @param region region
     */
    void setRegion(String region);

    /**
     * Returns the new-message count the header holds; it pairs with setMessageNewCount below.
     */
    int getMessageNewCount();

    /**
     * Sets number of new message in header view.
     *
     * @param count number of new message
     */
    void setMessageNewCount(int count);

}
