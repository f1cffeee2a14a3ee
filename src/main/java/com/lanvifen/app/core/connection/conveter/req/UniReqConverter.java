/*
 * Serializes any request object to JSON bytes with the shared ObjectMapper.
 */
package com.lanvifen.app.core.connection.conveter.req;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanvifen.app.core.connection.ObjectMapperSingletone;
import com.lanvifen.app.core.utils.T2Log;

import connection.converter.abstr.ARequestConverter;

public class UniReqConverter extends ARequestConverter<Object> {

    public UniReqConverter(Object t) {
        super(t);
    }

    @Override
    public byte[] toBytes(Object t) {
        byte[] buffer;
        try {
            buffer = ObjectMapperSingletone.getMapper().writeValueAsBytes(t);
        } catch (JsonProcessingException e) {
            T2Log.e("Error", e);
            // When serialization fails, the error is passed to T2Log.e and an empty array is
            // returned instead of null.
            buffer = new byte[0];
        }
        return buffer;
    }
}
