/*
 * Supplies JacksonRespConverter with the TypeReference for a JSON array of MarkerPoint objects,
 * which the inherited get() uses to parse the response.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.MarkerPoint;

import java.util.List;

public class AddressRespConverter extends JacksonRespConverter<List<MarkerPoint>> {

    @Override
    public TypeReference<List<MarkerPoint>> getType() {
        return new TypeReference<List<MarkerPoint>>() {
        };
    }

}
