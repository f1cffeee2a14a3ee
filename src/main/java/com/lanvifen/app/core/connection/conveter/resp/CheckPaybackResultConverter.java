/*
 * Gives JacksonRespConverter the CheckPaybackResult type, so the response body is parsed as a
 * single JSON object of that class.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.CheckPaybackResult;

public class CheckPaybackResultConverter extends JacksonRespConverter<CheckPaybackResult> {

    @Override
    public TypeReference<CheckPaybackResult> getType() {
        return new TypeReference<CheckPaybackResult>() {
        };
    }
}
