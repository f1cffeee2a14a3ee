/*
 * Gives JacksonRespConverter the RoamingCountryInfo type, so the response is parsed as one JSON
 * object into that wrapper class.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.wrapper.RoamingCountryInfo;

public class CountryInfoConverter extends JacksonRespConverter<RoamingCountryInfo> {

    @Override
    public TypeReference<RoamingCountryInfo> getType() {
        return new TypeReference<RoamingCountryInfo>() {
        };
    }
}
