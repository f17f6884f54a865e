/*
 * Converts java.util.Date to and from JSON strings for Gson, always in GMT. Writing uses the
 * pattern "yyyy-MM-dd HH:mm:ss Z" in Locale.US. Reading tries that pattern, then a 12-hour pattern
 * with an AM/PM marker, and finally swaps one localized day-half marker for AM or PM before a last
 * attempt. Both methods are synchronized because they share one SimpleDateFormat, and that class
 * keeps mutable state while parsing and formatting.
 */
package com.pelromex.babytracker_android.utility;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private final DateFormat dateFormat;

    public DateTypeAdapter() {
        // The pattern uses a 24-hour clock and a numeric zone offset such as "+0000"; because the
        // zone is fixed to GMT, output is the same on every device.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(dateFormat.format(date));
    }

    @Override
    public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        try {
            return dateFormat.parse(jsonElement.getAsString());
        } catch (ParseException e) {
            // This fallback reads strings that use a 12-hour clock and a day-half marker. With
            // Locale.US, the "a" field accepts only AM or PM, which is why the localized markers
            // below are rewritten first.
            DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a Z", Locale.US);
            dateFormat2.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                return dateFormat2.parse(jsonElement.getAsString());
            } catch (ParseException e1) {
                // handle time a.m./p.m./上午/下午/vorm./nachm. in different languages
                boolean convert = false;
                String jsonString = jsonElement.getAsString();
                // The markers are checked in the order listed and only the first one found is
                // replaced, with every occurrence of that marker rewritten. For example, "...
                // 3:15:00 nachm. +0000" becomes "... 3:15:00 PM +0000" and is then parsed with
                // dateFormat2.
                if (jsonString.contains("a.m.")) {
                    convert = true;
                    jsonString = jsonString.replace("a.m.", "AM");
                } else if (jsonString.contains("p.m.")) {
                    convert = true;
                    jsonString = jsonString.replace("p.m.", "PM");
                } else if (jsonString.contains("vorm.")) {
                    convert = true;
                    jsonString = jsonString.replace("vorm.", "AM");
                } else if (jsonString.contains("nachm.")) {
                    convert = true;
                    jsonString = jsonString.replace("nachm.", "PM");
                } else if (jsonString.contains("午前")) {
                    convert = true;
                    jsonString = jsonString.replace("午前", "AM");
                } else if (jsonString.contains("午後")) {
                    convert = true;
                    jsonString = jsonString.replace("午後", "PM");
                } else if (jsonString.contains("上午")) {
                    convert = true;
                    jsonString = jsonString.replace("上午", "AM");
                } else if (jsonString.contains("下午")) {
                    convert = true;
                    jsonString = jsonString.replace("下午", "PM");
                } else if (jsonString.contains("a. m.")) {
                    convert = true;
                    jsonString = jsonString.replace("a. m.", "AM");
                } else if (jsonString.contains("p. m.")) {
                    convert = true;
                    jsonString = jsonString.replace("p. m.", "PM");
                } else if (jsonString.contains("fm")) {
                    convert = true;
                    jsonString = jsonString.replace("fm", "AM");
                } else if (jsonString.contains("em")) {
                    convert = true;
                    jsonString = jsonString.replace("em", "PM");
                } else if (jsonString.contains("오전")) {
                    convert = true;
                    jsonString = jsonString.replace("오전", "AM");
                } else if (jsonString.contains("오후")) {
                    convert = true;
                    jsonString = jsonString.replace("오후", "PM");
                }
                // If no marker matched, the second parse's error is rethrown. If a marker was
                // replaced but parsing still fails, that last error is rethrown instead; either
                // way it comes out as a JsonParseException.
                if (convert) {
                    try {
                        return dateFormat2.parse(jsonString);
                    } catch (ParseException e2) {
                        throw new JsonParseException(e2);
                    }
                } else {
                    throw new JsonParseException(e1);
                }
            }
        }

    }
}
