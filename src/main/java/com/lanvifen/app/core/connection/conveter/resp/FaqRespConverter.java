/*
 * Gives JacksonRespConverter the Faq type, so the response body is parsed as a single Faq object.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.Faq;

public class FaqRespConverter extends JacksonRespConverter<Faq> {

    @Override
    public TypeReference<Faq> getType() {
        return new TypeReference<Faq>() {
        };
    }
}
