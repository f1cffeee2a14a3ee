/*
 * Gives JacksonRespConverter a List<Country> TypeReference; the empty anonymous subclass keeps the
 * element type available to Jackson at runtime.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.Country;

import java.util.List;

public class CountryListConverter extends JacksonRespConverter<List<Country>> {

    @Override
    public TypeReference<List<Country>> getType() {
        return new TypeReference<List<Country>>() {
        };
    }
}
