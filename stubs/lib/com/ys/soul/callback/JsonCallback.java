// Stand-in for the SDK's HTTP client library (an outside library no registry serves under this name):
// parses the body with Gson into the token's type; a String token gives the raw body.
package com.ys.soul.callback;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class JsonCallback<T> extends Callback<T> {
    private final Type type;

    public JsonCallback(TypeToken<T> typeToken) {
        this.type = typeToken.getType();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T convertResponse(okhttp3.Response response) throws Exception {
        String text = response.body().string();
        if (type == String.class) {
            return (T) text;
        }
        T result = new Gson().fromJson(text, type);
        if (result == null) {
            throw new JsonParseException("empty body");
        }
        return result;
    }
}
