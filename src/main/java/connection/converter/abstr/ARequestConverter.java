/*
 * Converts a request value to body bytes once, at construction; get and getLength then serve that
 * same array.
 */
package connection.converter.abstr;

import connection.converter.intr.IRequestConverter;

public abstract class ARequestConverter<T> implements IRequestConverter<T> {
    protected byte[] postData;

    public ARequestConverter(T genericValue)
    {
        // This runs before any subclass constructor body, so toBytes must not read the subclass's
        // own fields.
        postData = toBytes(genericValue);
    }

    public abstract byte[] toBytes(T genericValue);

    @Override
    public byte[] get()
    {
        return postData;
    }

    @Override
    public long getLength() {
        return postData.length;
    }
}
