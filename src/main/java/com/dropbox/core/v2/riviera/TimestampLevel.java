/*
 * Converts timestamp granularity values to and from JSON tag strings. The nested Serializer writes
 * each constant as a bare lowercase string. On reading, it accepts either that bare string or an
 * object carrying a tag, and maps any unrecognized tag to OTHER, so newer server values still
 * parse.
 */
package com.dropbox.core.v2.riviera;

import com.dropbox.core.stone.UnionSerializer;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Granularity of timestamps.
 */
public enum TimestampLevel {

    /**
     * Unknown granularity.
     */
    UNKNOWN,
    /**
     * The granularity of a sentence.
     */
    SENTENCE,
    /**
     * The granularity of a word.
     */
    WORD,
    /**
     * Any value not recognized by this client.
     */
    OTHER;

    static class Serializer extends UnionSerializer<TimestampLevel> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void serialize(TimestampLevel value, JsonGenerator g) throws IOException, JsonGenerationException {
            switch (value) {
                case UNKNOWN:
                    g.writeString("unknown");
                    break;
                case SENTENCE:
                    g.writeString("sentence");
                    break;
                case WORD:
                    g.writeString("word");
                    break;
                // OTHER falls through to this default and is written as "other".
                default:
                    g.writeString("other");
                    break;
            }
        }

        @Override
        public TimestampLevel deserialize(JsonParser p) throws IOException, JsonParseException {
            TimestampLevel value;
            boolean collapsed;
            String tag;
            // The bare-string form consumes only that token. Any other form must be an object
            // whose tag is read by readTag, and a missing tag raises a parse error.
            if (p.getCurrentToken() == JsonToken.VALUE_STRING) {
                collapsed = true;
                tag = getStringValue(p);
                p.nextToken();
            }
            else {
                collapsed = false;
                expectStartObject(p);
                tag = readTag(p);
            }
            if (tag == null) {
                throw new JsonParseException(p, "Required field missing: .tag");
            }
            if ("unknown".equals(tag)) {
                value = TimestampLevel.UNKNOWN;
            }
            else if ("sentence".equals(tag)) {
                value = TimestampLevel.SENTENCE;
            }
            else if ("word".equals(tag)) {
                value = TimestampLevel.WORD;
            }
            else {
                value = TimestampLevel.OTHER;
            }
            // Only the object form has trailing fields to discard and a closing brace to consume.
            if (!collapsed) {
                skipFields(p);
                expectEndObject(p);
            }
            return value;
        }
    }
}
