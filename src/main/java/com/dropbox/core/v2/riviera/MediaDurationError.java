/*
 * Maps the duration-limit error between Java and JSON. It holds a single int limit. The nested
 * Serializer writes it as a "limit" field and reads it back from that field, while toString and
 * toStringMultiline render through the same serializer. Equality and hashing both depend on limit
 * alone.
 */
package com.dropbox.core.v2.riviera;

import com.dropbox.core.stone.StoneDeserializerLogger;
import com.dropbox.core.stone.StoneSerializers;
import com.dropbox.core.stone.StructSerializer;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Arrays;

/**
 * The media attachment's duration exceeds the limit allowed
 */
public class MediaDurationError {

    protected final int limit;

    /**
     * The maximum allowed duration of the media attachment.
     */
    public int getLimit() {
        return limit;
    }

    /**
     * @param limit  The maximum allowed duration of the media attachment.
     */
    public MediaDurationError(int limit) {
        this.limit = limit;
    }

    /**
     * Creates an instance with a limit of 0.
     */
    public MediaDurationError() {
        this(0);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new Object [] {this.limit});
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        else if (obj == null) {
            return false;
        }
        else if (obj.getClass().equals(this.getClass())) {
            MediaDurationError other = (MediaDurationError) obj;
            return (this.limit == other.limit);
        }
        else {
            return false;
        }
    }

    @Override
    public String toString() {
        return Serializer.INSTANCE.serialize(this, false);
    }

    public String toStringMultiline() {
        return Serializer.INSTANCE.serialize(this, true);
    }

    static class Serializer extends StructSerializer<MediaDurationError> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void serialize(MediaDurationError value, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            // When collapse is true, the caller has already opened the enclosing object, so only
            // the field is written here.
            if (!collapse) {
                g.writeStartObject();
            }
            g.writeFieldName("limit");
            StoneSerializers.int32().serialize(value.limit, g);
            if (!collapse) {
                g.writeEndObject();
            }
        }

        @Override
        public MediaDurationError deserialize(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            // A nested (collapsed) read starts inside an object the caller opened, so neither the
            // opening brace nor a tag is consumed here.
            if (!collapsed) {
                expectStartObject(p);
                tag = readTag(p);
            }
            // This struct declares no subtypes, so any non-null tag returned by readTag is
            // rejected instead of dispatched.
            if (tag != null) {
                throw new JsonParseException(p, "No subtype found that matches tag: \"" + tag + "\"");
            }
            // If "limit" never appears, the value stays 0. For example, {} yields limit 0, the
            // same as the no-argument constructor.
            Integer limit = 0;
            while (p.getCurrentToken() == JsonToken.FIELD_NAME) {
                String field = p.getCurrentName();
                p.nextToken();

                if ("limit".equals(field)) {
                    limit = StoneSerializers.int32().deserialize(p);
                } else {
                    // Unknown fields are skipped rather than rejected. For example, {"limit": 30,
                    // "x": 1} yields limit 30.
                    skipValue(p);
                }
            }
            MediaDurationError value = new MediaDurationError(limit);
            if (!collapsed) {
                expectEndObject(p);
            }
            // The multiline rendering is computed on every deserialization and handed to the
            // logger together with the parsed value.
            StoneDeserializerLogger.log(value, value.toStringMultiline());
            return value;
        }
    }
}
