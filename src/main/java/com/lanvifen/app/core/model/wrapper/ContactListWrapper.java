package com.lanvifen.app.core.model.wrapper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lanvifen.app.core.model.Contact;

import java.util.List;

/**
 * A titled group of contacts. JSON fields: group, contacts [Contact {inIcon, outIcon, text}].
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactListWrapper {

    private String group;

    private List<Contact> contacts;

    public String getGroup() {
        return group;
    }

    public List<Contact> getContacts() {
        return contacts;
    }
}
