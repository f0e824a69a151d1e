/*
 * Wraps one shared Gson instance for all JSON conversion. Dates are read and written as
 * "yyyy-MM-dd", so any time of day is dropped on output.
 */
package netclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class JsonHelper {

    private final static Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd")
            .create();

    /**
     * Takes a Type rather than a Class so generic envelopes such as NetResult<Data> keep their
     * payload type; Gson returns null for empty input, which ResponseCallback treats as a parse
     * error.
     */
    public static <T> T fromJson(String json, Type type) throws JsonSyntaxException {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object data) {
        return gson.toJson(data);
    }
}
