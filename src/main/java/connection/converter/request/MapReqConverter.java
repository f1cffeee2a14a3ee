/*
 * Serializes a map of strings into JSON object text for a request body.
 */
package connection.converter.request;

import connection.converter.abstr.ARequestConverter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MapReqConverter extends ARequestConverter<HashMap<String, String>> {


    public MapReqConverter(HashMap<String, String> genericValue) {
        super(genericValue);
    }

    @Override
    public byte[] toBytes(HashMap<String, String> genericValue) {

        StringBuilder sb=new StringBuilder("{");
        String del="";
        for (Map.Entry<String, String> entry : genericValue.entrySet())
        {
            // Null values are left out entirely, so {a=1, b=null} becomes {"a" : "1"}, and an
            // empty or all-null map gives {}.
            if (entry.getValue()==null) continue;

            // The comma goes before each written entry except the first, even when skipped entries
            // come first; entry order follows HashMap iteration.
            sb.append(del);
            // quote escapes quotes, backslashes and control characters, so values stay strings.
            sb.append(JSONObject.quote(entry.getKey())+" : "+JSONObject.quote(entry.getValue()));
            del=",";
        }
        sb.append("}");

       // Encoded with the platform default charset.
       return sb.toString().getBytes();
    }

}
