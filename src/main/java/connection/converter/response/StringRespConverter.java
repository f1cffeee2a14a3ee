/*
 * Reads the whole response body as UTF-8 text and returns it.
 */
package connection.converter.response;

import connection.converter.abstr.AResponseConverter;
import connection.exception.ConnectionException;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class StringRespConverter extends AResponseConverter<String>
{
    @Override
    public String get() throws ConnectionException
    {
        StringBuilder sb=new StringBuilder("");

        try{
            BufferedReader sr;
            sr = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String line;
            // Lines are joined with no separator, so line breaks are dropped from the result.
            while ((line = sr.readLine()) != null) {
                sb.append(line);
            }

            return sb.toString();

        }
        catch(Exception e){
        }
        return null;
    }


}
