/*
 * Parses the response stream as a JSON object whose values are strings, and keeps its "time" entry
 * as a Long that get() returns.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.ObjectMapperSingletone;

import connection.converter.abstr.AResponseConverter;
import connection.exception.ConnectionException;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Get lock time
 */
public class LockTimeRespConverter extends AResponseConverter<Long> {

    /**
     * Example: {"time":"1500"} gives 1500. The field keeps its prior value, 0 at first, when the
     * key is missing, the value is not numeric, or reading fails, because every exception is
     * swallowed.
     */
    Long time = 0L;

    @SuppressWarnings("unchecked")
    @Override
    public void setInputStream(InputStream in) {
        try {
            HashMap<String, String> map = ObjectMapperSingletone.getMapper().readValue(in, new TypeReference<HashMap<String, String>>() {
            });
            if (map.containsKey("time")) {
                time = Long.valueOf(map.get("time"));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public Long get() throws ConnectionException {
        return time;
    }
}
