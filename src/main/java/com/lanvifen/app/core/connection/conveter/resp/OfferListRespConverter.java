/*
 * Gives JacksonRespConverter a List<OfferWrapper> TypeReference, so the inherited get() parses a
 * JSON array of offers into OfferWrapper items.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.wrapper.OfferWrapper;

import java.util.List;

public class OfferListRespConverter extends JacksonRespConverter<List<OfferWrapper>> {

    @Override
    public TypeReference<List<OfferWrapper>> getType() {
        return new TypeReference<List<OfferWrapper>>() {
        };
    }
}
