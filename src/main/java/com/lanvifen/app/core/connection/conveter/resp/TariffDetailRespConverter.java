/*
 * Gives JacksonRespConverter the TariffDetailWrapper type, so the inherited get() parses the
 * response body as a single TariffDetailWrapper object.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.wrapper.TariffDetailWrapper;

public class TariffDetailRespConverter extends JacksonRespConverter<TariffDetailWrapper> {

    @Override
    public TypeReference<TariffDetailWrapper> getType() {
        return new TypeReference<TariffDetailWrapper>() {
        };
    }
}
