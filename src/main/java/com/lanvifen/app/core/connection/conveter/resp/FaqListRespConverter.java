/*
 * Gives JacksonRespConverter a List<FaqListWrapper> TypeReference, so the inherited get() parses
 * the response body as an array of FaqListWrapper.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.wrapper.FaqListWrapper;

import java.util.List;

public class FaqListRespConverter extends JacksonRespConverter<List<FaqListWrapper>> {

    @Override
    public TypeReference<List<FaqListWrapper>> getType() {
        return new TypeReference<List<FaqListWrapper>>() {
        };
    }
}
