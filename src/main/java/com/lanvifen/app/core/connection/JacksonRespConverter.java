/*
 * Base for the typed response converters: get() reads the whole response stream as text, then maps
 * it with the shared ObjectMapper to the type each subclass returns from getType().
 */
package com.lanvifen.app.core.connection;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.utils.T2Log;

import connection.converter.abstr.AResponseConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Data converter
 */
public abstract class JacksonRespConverter<T> extends AResponseConverter<T> {

    private T t;

    @Override
    public T get() {
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String line;
            // Line breaks are dropped while joining lines, which JSON tolerates because they only
            // separate tokens.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            t = ObjectMapperSingletone.getMapper().readValue(sb.toString(), getType());
        } catch (IOException e) {
            T2Log.e("Error", e);
        }
        return t;
    }

    public abstract TypeReference<T> getType();
}
