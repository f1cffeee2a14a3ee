/*
 * Sends a string unchanged as the request body.
 */
package connection.converter.request;

import connection.converter.abstr.ARequestConverter;

public class StringReqConverter extends ARequestConverter<String> {

    public StringReqConverter(String genericValue) {
        super(genericValue);
    }

    @Override
    public byte[] toBytes(String genericValue) {
        // This uses the platform default charset, and a null string fails here, during
        // construction.
        return genericValue.getBytes();
    }

}
