/*
 * Gives JacksonRespConverter a List<ServiceWrapper> TypeReference, so the inherited get() parses
 * the response body as an array of ServiceWrapper items.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.wrapper.ServiceWrapper;

import java.util.List;

public class ServiceRespConverter extends JacksonRespConverter<List<ServiceWrapper>> {

    @Override
    public TypeReference<List<ServiceWrapper>> getType() {
        return new TypeReference<List<ServiceWrapper>>() {
        };
    }
}
