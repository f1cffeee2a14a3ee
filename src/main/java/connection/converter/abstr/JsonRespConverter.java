/*
 * Reads a response body as UTF-8 text and hands it to the subclass's parce method, which builds
 * the result. The get* helpers let parce pull typed fields from a JSONObject. Each returns null
 * when the key is missing, JSON null or unreadable as that type, so parce handles absent and bad
 * fields the same way. Dates go through the shared yyyy-MM-dd format by way of dateParse.
 */
package connection.converter.abstr;

import connection.exception.ConnectionException;
import connection.logging.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public abstract class JsonRespConverter<T> extends AResponseConverter<T> {

    /**
     * Builds the result from the whole body text; anything it throws is logged by get, which then
     * returns null.
     */
    public abstract T parce(String data);

    @Override
    public T get() throws ConnectionException
    {
        StringBuilder sb=new StringBuilder("");
        try{
            BufferedReader sr;
            sr = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String line;
            // Lines are joined without separators, so a body of lines a and b reaches parce as ab.
            while ((line = sr.readLine()) != null) {
                sb.append(line);
            }
            in.close();

            return parce(sb.toString());

        }
        catch(Exception e){
            // Every failure ends here, including one thrown by parce, and get then returns null
            // instead of throwing.
            Log.e("",e);
        }
        finally {
            // Closed also when reading fails partway.
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    protected String getString(JSONObject jO, String key) {
        String res = null;
        try {
            // isNull is true both for a missing key and for an explicit JSON null, so both give
            // null without a log entry; only a failing read is logged.
            if (!jO.isNull(key)) {
                res = jO.getString(key);
            }
        } catch (Exception e) {
            Log.e("Value for key = " + key + ".");
        }
        return res;
    }

    protected Long getLong(JSONObject jO, String key) {
        Long res = null;
        try {
            if (!jO.isNull(key)) {
                res = jO.getLong(key);
            }
        } catch (Exception e) {
            Log.e("Value for key = " + key + ".");
        }
        return res;
    }

    protected Integer getInt(JSONObject jO, String key) {
        Integer res = null;
        try {
            if (!jO.isNull(key)) {
                res = jO.getInt(key);
            }
        } catch (Exception e) {
            Log.e("Value for key = " + key + ".");
        }
        return res;
    }

    protected BigDecimal getBigDecimal(JSONObject jO, String key) {
        BigDecimal res = null;
        try {
            if (!jO.isNull(key)) {
                // The value is built from text, so its scale is kept: "12.50" gives 12.50, and
                // text BigDecimal cannot read is logged and gives null.
                res = new BigDecimal(jO.getString(key));
            }
        } catch (Exception e) {
            Log.e("Value for key = " + key + ".");
        }
        return res;
    }

    protected Date getDate(JSONObject jO, String key) {
        Date res = null;
        try {
            if (!jO.isNull(key)) {
                // A string that is not yyyy-MM-dd gives null here without a log entry, because
                // dateParse swallows the parse error.
                res = dateParse(jO.getString(key));
            }
        } catch (Exception e) {
            Log.e("Value for key = " + key + ".");
        }
        return res;
    }

    protected Boolean getBoolean(JSONObject jO, String key) {
        Boolean res = null;
        try {
            if (!jO.isNull(key)) {
                res = jO.getBoolean(key);
            }
        } catch (Exception e) {
            Log.e("Value for key = " + key + ".");
        }
        return res;
    }


    /**
     * Dates are expected as yyyy-MM-dd; text that does not parse makes dateParse return null.
     * The format is not thread-safe, so dateParse uses it under its lock.
     */
    public static SimpleDateFormat DATA_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public static Date dateParse(String date) {
        Date parsed = null;
        // A null date gives null without touching the shared format.
        if (date != null) {
            try {
                synchronized (DATA_FORMAT) {
                    parsed = DATA_FORMAT.parse(date);
                }
            } catch (ParseException e) {

            }
        }
        return parsed;
    }
}
