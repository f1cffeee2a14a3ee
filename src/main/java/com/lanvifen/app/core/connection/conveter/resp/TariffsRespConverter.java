/*
 * Gives JacksonRespConverter a List<Tariff> TypeReference, so the inherited get() parses the
 * response body as a JSON array of Tariff.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.Tariff;

import java.util.List;

public class TariffsRespConverter extends JacksonRespConverter<List<Tariff>> {

    @Override
    public TypeReference<List<Tariff>> getType() {
        return new TypeReference<List<Tariff>>() {
        };
    }
}
