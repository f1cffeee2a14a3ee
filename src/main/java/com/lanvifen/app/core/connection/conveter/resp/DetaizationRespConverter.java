/*
 * Gives JacksonRespConverter a List<Detalization> TypeReference, so the inherited get() parses the
 * response body as an array of Detalization objects.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.Detalization;

import java.util.List;

public class DetaizationRespConverter extends JacksonRespConverter<List<Detalization>> {

    @Override
    public TypeReference<List<Detalization>> getType() {
        return new TypeReference<List<Detalization>>() {
        };
    }
}
