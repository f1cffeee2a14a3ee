/*
 * Immutable data for the menu: a banner URL with the element and fragment ids tied to it, plus a
 * count of new messages.
 */
package com.lanvifen.app.core.model;

/***
 * Model for MenuFragment view.
 *
 */
public class Menu {
    /**
     * These three banner fields match the parameters of IMenuHeaderSettable.setBanner.
     */
    private String bannerUrl;
    private Long elementId;
    private Long fragment;
    private int numberOfNewMessages;

    public Menu() {
    }

    public Menu(String bannerUrl, Long elementId, Long fragment, int numberOfNewMessages) {
        this.bannerUrl = bannerUrl;
        this.elementId = elementId;
        this.fragment = fragment;
        this.numberOfNewMessages = numberOfNewMessages;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public int getNumberOfNewMessages() {
        return numberOfNewMessages;
    }

    public Long getElementId() {
        return elementId;
    }

    public Long getFragment() {
        return fragment;
    }
}
