/*
 * Gson adapter for Long that writes normally but reads every token as text, so numbers, numeric
 * strings and decimals all parse.
 */
package com.evterel.component.network;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads longs leniently: null, "" or text that is no number become 0.
 */
public class LongDefaultAdapter extends TypeAdapter<Long> {

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return 0L;
        }
        // nextString also accepts number tokens, so 12 and "12" both arrive as text.
        String text = in.nextString();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                // Decimal text such as "3.7" is truncated toward zero, to 3.
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return 0L;
            }
        }
    }
}
