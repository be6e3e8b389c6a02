package app.data.json;

import com.google.gson.Gson;

/**
 * Reads JSON into objects (Gson).
 */
public class JsonParser {
    public final Gson gson = new Gson();

    /**
     * Gson returns null for null input and throws JsonSyntaxException on malformed text.
     */
    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
