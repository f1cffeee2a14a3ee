/*
 * Gives JacksonRespConverter a List<ContactListWrapper> TypeReference, so the inherited get() maps
 * a JSON array into ContactListWrapper items.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.wrapper.ContactListWrapper;

import java.util.List;

public class ContactRespConverter extends JacksonRespConverter<List<ContactListWrapper>> {

    @Override
    public TypeReference<List<ContactListWrapper>> getType() {
        return new TypeReference<List<ContactListWrapper>>() {
        };
    }
}
