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
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * api structured_transcript structure
 */
public class ApiStructuredTranscript {
    @Nullable
    protected final List<ApiTranscriptSegment> segments;
    @Nonnull
    protected final String transcriptLocale;

    /**
     * @param segments  The segments of the transcript.
     * @param transcriptLocale  The locale in which the transcript was written
     */
    public ApiStructuredTranscript(@Nullable List<ApiTranscriptSegment> segments, @Nonnull String transcriptLocale) {
        // Every element is checked before the list is stored, so a null entry fails here rather
        // than later during serialization; the list itself is kept as passed, not copied.
        if (segments != null) {
            for (ApiTranscriptSegment x : segments) {
                if (x == null) {
                    throw new IllegalArgumentException("An item in list 'segments' is null");
                }
            }
        }
        this.segments = segments;
        // The null check runs after segments is assigned, but the exception still aborts
        // construction, so no half-built instance escapes.
        if (transcriptLocale == null) {
            throw new IllegalArgumentException("Required value for 'transcriptLocale' is null");
        }
        this.transcriptLocale = transcriptLocale;
    }

    /**
     * Initialize an instance with default values
     */
    public ApiStructuredTranscript() {
        // An empty locale stands in for "not present", matching the getter's documented fallback.
        this(null, "");
    }

    /**
     * The segments of the transcript.
     *
     * @return value for this field, or null if not present.
     */
    @Nullable
    public List<ApiTranscriptSegment> getSegments() {
        return segments;
    }

    /**
     * The locale in which the transcript was written
     *
     * @return value for this field, or {@code ""} if not present.
     */
    @Nonnull
    public String getTranscriptLocale() {
        return transcriptLocale;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        protected List<ApiTranscriptSegment> segments;
        protected String transcriptLocale;

        protected Builder() {
            segments = null;
            transcriptLocale = "";
        }

        /**
         * Set the segments of the transcript
         *
         * @param segments  Value for the field
         *
         * @return  An instance of this builder
         */
        public Builder withSegments(List<ApiTranscriptSegment> segments) {
            // Repeats the constructor's element check so a bad list fails at the call that
            // supplied it, not at build().
            if (segments != null) {
                for (ApiTranscriptSegment x : segments) {
                    if (x == null) {
                        throw new IllegalArgumentException("An item in list 'segments' is null");
                    }
                }
            }
            this.segments = segments;
            return this;
        }

        /**
         * Set the locale in which the transcript was written
         *
         * @param transcriptLocale  Value for the field
         *
         * @return  An instance of this builder
         */
        public Builder withTranscriptLocale(String transcriptLocale) {
            // A null locale is turned into "" here, so build() never reaches the constructor's
            // null check for this field.
            if (transcriptLocale != null) {
                this.transcriptLocale = transcriptLocale;
            }else{
                this.transcriptLocale = "";
            }
            return this;
        }

        public ApiStructuredTranscript build() {
            return new ApiStructuredTranscript(segments, transcriptLocale);
        }
    }

    static class Serializer extends StructSerializer<ApiStructuredTranscript> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void serialize(ApiStructuredTranscript value, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            if (!collapse) {
                g.writeStartObject();
            }
            // A null list omits the "segments" key entirely instead of writing a JSON null;
            // deserialize then leaves segments null, so both forms read back the same.
            if (value.segments != null) {
                g.writeFieldName("segments");
                StoneSerializers.nullable(StoneSerializers.list(ApiTranscriptSegment.Serializer.INSTANCE)).serialize(value.segments, g);
            }
            // The locale is always written, even when empty.
            g.writeFieldName("transcript_locale");
            StoneSerializers.string().serialize(value.transcriptLocale, g);
            if (!collapse) {
                g.writeEndObject();
            }
        }

        @Override
        public ApiStructuredTranscript deserialize(JsonParser p, boolean collapse) throws IOException, JsonParseException {
            String tag = null;
            // With collapse set, the fields sit inside an enclosing object, so there is no start
            // brace or tag to read here.
            if (!collapse) {
                expectStartObject(p);
                tag = readTag(p);
            }
            // This struct has no subtypes, so any ".tag" in the input is rejected.
            if (tag != null) {
                throw new JsonParseException(p, "No subtype found that matches tag: \"" + tag + "\"");
            }
            List<ApiTranscriptSegment> segments = null;
            String transcriptLocale = "";
            // Fields may come in any order; unknown ones are skipped, and a missing locale stays
            // "".
            while (p.getCurrentToken() == JsonToken.FIELD_NAME) {
                String field = p.getCurrentName();
                p.nextToken();
                if ("segments".equals(field)) {
                    segments = StoneSerializers.nullable(StoneSerializers.list(ApiTranscriptSegment.Serializer.INSTANCE)).deserialize(p);
                } else if ("transcript_locale".equals(field)) {
                    transcriptLocale = StoneSerializers.string().deserialize(p);
                } else {
                    skipValue(p);
                }
            }
            // Built before the closing brace is checked, so a malformed end still throws after a
            // valid value was parsed.
            ApiStructuredTranscript value = new ApiStructuredTranscript(segments, transcriptLocale);
            if (!collapse) {
                expectEndObject(p);
            }
            StoneDeserializerLogger.log(value, value.toStringMultiline());
            return value;
        }
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {this.segments,this.transcriptLocale});
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) { return true; }
        else if (obj == null) { return false; }
        else if (obj.getClass().equals(this.getClass())) {
            ApiStructuredTranscript other = (ApiStructuredTranscript) obj;
            // Both sides null compares equal; the locale is never null, so equals() on it cannot
            // throw.
            return (this.segments == other.segments || (this.segments != null && this.segments.equals(other.segments))) && (this.transcriptLocale == other.transcriptLocale || (this.transcriptLocale.equals(other.transcriptLocale)));
        }
        else {
            return false;
        }
    }

    /**
     * Returns a String representation of this object formatted for easier readability.
     *
     * <p> The returned String may contain newlines. Compare with {@link #toString()}, which returns a
     * more compact representation. </p>
     *
     * @return a formatted string representation of this object
     */
    public String toStringMultiline() {
        // Text is the JSON form produced by the serializer, not a field dump.
        return Serializer.INSTANCE.serialize(this, true);
    }

    /**
     * Returns a String representation of this object.
     * @return a nonempty string uniquely describing this object
     */
    @Override
    public String toString() {
        return Serializer.INSTANCE.serialize(this, false);
    }
    
}
