/*
 * Filled from JSON and read-only afterwards. MapFragment lists title and city, shows phone and
 * snippet in a popup, and matches id against broadcast requests.
 */
package com.lanvifen.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A branch office. JSON fields: id, title, city, phoneNumber, snippet (HTML).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarkerPoint {
    /**
     * Boxed, so a missing id stays null, and MapFragment then skips the branch when matching.
     */
    private Long id;
    private String title;
    private String city;
    private String phoneNumber;
    private String snippet;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCity() {
        return city;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSnippet() {
        return snippet;
    }
}
