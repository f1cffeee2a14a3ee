/*
 * Reports success from the status code alone and ignores the body.
 */
package connection.converter.response;

import connection.converter.abstr.AResponseConverter;

public class BooleanRespConverter extends AResponseConverter<Boolean>
{
    @Override
    public Boolean get() {
        // Integer division: 204 gives 2, so true; 302 gives 3, so false.
        return this.code / 100 == 2;
    }
}
