package app.json;

import com.google.gson.Gson;

/**
 * Writes objects as JSON (Gson).
 */
public class JsonMapper {
    public final Gson gson = new Gson();

    /**
     * A null value comes out as the text "null".
     */
    public String serialize(Object value) {
        return gson.toJson(value);
    }
}
