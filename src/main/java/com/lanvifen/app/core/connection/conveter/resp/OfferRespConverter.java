/*
 * Gives JacksonRespConverter the OfferWrapper type, so the response body is parsed as a single
 * OfferWrapper object.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.wrapper.OfferWrapper;

public class OfferRespConverter extends JacksonRespConverter<OfferWrapper> {

    @Override
    public TypeReference<OfferWrapper> getType() {
        return new TypeReference<OfferWrapper>() {
        };
    }
}
