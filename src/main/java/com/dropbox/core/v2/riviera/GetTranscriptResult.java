/*
 * Carries the payload of a completed transcript job, which is one optional structured transcript,
 * with JSON conversion through the nested Serializer. The type has no required fields, so every
 * constructor path and any JSON object, including {}, yields a valid instance, and a missing
 * transcript is simply null. GetTranscriptAsyncCheckResult embeds it as the payload of its
 * complete variant.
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

import javax.annotation.Nullable;

public class GetTranscriptResult {
    @Nullable
    protected final ApiStructuredTranscript structuredTranscript;

    /**
     * Performs no checks: null means there is no transcript.
     */
    public GetTranscriptResult(@Nullable ApiStructuredTranscript structuredTranscript) {
        this.structuredTranscript = structuredTranscript;
    }

    public GetTranscriptResult() {
        this((ApiStructuredTranscript)null);
    }

    @Nullable
    public ApiStructuredTranscript getStructuredTranscript() {
        return this.structuredTranscript;
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.structuredTranscript});
    }

    /**
     * Equal only for the exact same class and a matching transcript, where two nulls count as
     * matching. Any other path out of the labelled block returns false.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else {
            GetTranscriptResult other;
            ApiStructuredTranscript thisTranscript;
            sameTranscript: {
                if (obj.getClass().equals(this.getClass())) {
                    other = (GetTranscriptResult)obj;
                    thisTranscript = this.structuredTranscript;
                    ApiStructuredTranscript otherTranscript = other.structuredTranscript;
                    if (thisTranscript == otherTranscript || thisTranscript != null && thisTranscript.equals(otherTranscript)) {
                        break sameTranscript;
                    }
                }

                return false;
            }

            boolean result = true;
            return result;
        }
    }

    public String toString() {
        return Serializer.INSTANCE.serialize(this, false);
    }

    public String toStringMultiline() {
        return Serializer.INSTANCE.serialize(this, true);
    }

    static class Serializer extends StructSerializer<GetTranscriptResult> {
        public static final Serializer INSTANCE = new Serializer();

        Serializer() {
        }

        /**
         * The transcript is written through the nullable struct wrapper and skipped entirely when
         * null. An empty result therefore serializes as {}, or as nothing at all when collapse is
         * true.
         */
        public void serialize(GetTranscriptResult value, JsonGenerator generator, boolean collapse) throws IOException, JsonGenerationException {
            if (!collapse) {
                generator.writeStartObject();
            }

            if (value.structuredTranscript != null) {
                generator.writeFieldName("structured_transcript");
                StoneSerializers.nullableStruct(ApiStructuredTranscript.Serializer.INSTANCE).serialize(value.structuredTranscript, generator);
            }

            if (!collapse) {
                generator.writeEndObject();
            }

        }

        /**
         * When collapsed, the caller owns the braces. Otherwise the opening brace and an optional
         * tag are read here, and any tag is rejected because this struct has no subtypes.
         */
        public GetTranscriptResult deserialize(JsonParser parser, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            if (!collapsed) {
                expectStartObject(parser);
                tag = readTag(parser);
            }

            Object structuredTranscript = null;
            if (tag != null) {
                throw new JsonParseException(parser, "No subtype found that matches tag: \"" + tag + "\"");
            } else {
                // Only structured_transcript is recognised and all other fields are skipped, so
                // the transcript stays null when the key is missing.
                while(parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String field = parser.getCurrentName();
                    parser.nextToken();
                    if ("structured_transcript".equals(field)) {
                        structuredTranscript = (ApiStructuredTranscript)StoneSerializers.nullableStruct(ApiStructuredTranscript.Serializer.INSTANCE).deserialize(parser);
                    } else {
                        skipValue(parser);
                    }
                }

                GetTranscriptResult value = new GetTranscriptResult((ApiStructuredTranscript)structuredTranscript);
                if (!collapsed) {
                    expectEndObject(parser);
                }

                // Logs the decoded value in multi-line form before returning it.
                StoneDeserializerLogger.log(value, value.toStringMultiline());
                return value;
            }
        }
    }
}
