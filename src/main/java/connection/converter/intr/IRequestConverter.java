/*
 * Body source for a request: its bytes and their count.
 */
package connection.converter.intr;

public interface IRequestConverter<T> {
    byte[] get();
    long getLength();
}
