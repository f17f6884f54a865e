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

import javax.annotation.Nonnull;

/**
 * api transcript_segment structure
 */
public class ApiTranscriptSegment {
    @Nonnull
    protected final String text;
    protected final double startTime;
    protected final double endTime;

    /**
     * @param text  The transcript text.
     * @param startTime  The beginning of the segment
     * @param endTime  The end of the segment
     */
    public ApiTranscriptSegment(@Nonnull String text, double startTime, double endTime) {
        // Text is the only required field; the times take any double, including NaN or an end
        // before the start, unchecked.
        if (text == null) {
            throw new IllegalArgumentException("Required value for 'text' is null");
        }
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Initialize an instance with default values
     */
    public ApiTranscriptSegment() {
        // Defaults are empty text and both times at 0.0.
        this("", (double)0D, (double)0D);
    }

    /**
     * The transcript text.
     *
     * @return value for this field, or {@code ""} if not present.
     */
    @Nonnull
    public String getText() {
        return text;
    }

    /**
     * The beginning of the segment
     *
     * @return value for this field
     */
    public double getStartTime() {
        return startTime;
    }

    /**
     * The end of the segment
     *
     * @return value for this field
     */
    public double getEndTime() {
        return endTime;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        protected String text;
        protected double startTime;
        protected double endTime;

        protected Builder() {
            text = "";
            startTime = (double)0D;
            endTime = (double)0D;
        }

        /**
         * Set the transcript text.
         *
         * @param text  Value for the field
         *
         * @return  An instance of this builder
         */
        public Builder withText(String text) {
            // Null text becomes "", so build() never trips the constructor's null check.
            if (text != null) {
                this.text = text;
            }else{
                this.text = "";
            }
            return this;
        }

        /**
         * Set the beginning of the segment
         *
         * @param startTime  Value for the field
         *
         * @return  An instance of this builder
         */
        public Builder withStartTime(Double startTime) {
            // Boxed Double lets callers pass null, which resets the time to 0.0 rather than
            // throwing on unboxing.
            if (startTime != null) {
                this.startTime = startTime;
            }else{
                this.startTime = (double)0D;
            }
            return this;
        }

        /**
         * Set the end of the segment
         *
         * @param endTime  Value for the field
         *
         * @return  An instance of this builder
         */
        public Builder withEndTime(Double endTime) {
            if (endTime != null) {
                this.endTime = endTime;
            }else{
                this.endTime = (double)0D;
            }
            return this;
        }

        public ApiTranscriptSegment build() {
            return new ApiTranscriptSegment(text, startTime, endTime);
        }
    }

    static class Serializer extends StructSerializer<ApiTranscriptSegment> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void serialize(ApiTranscriptSegment value, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            if (!collapse) {
                g.writeStartObject();
            }
            g.writeFieldName("text");
            StoneSerializers.string().serialize(value.text, g);
            g.writeFieldName("start_time");
            // Times are written as JSON numbers in the units the caller supplied; no conversion is
            // made.
            StoneSerializers.float64().serialize(value.startTime, g);
            g.writeFieldName("end_time");
            StoneSerializers.float64().serialize(value.endTime, g);
            if (!collapse) {
                g.writeEndObject();
            }
        }

        @Override
        public ApiTranscriptSegment deserialize(JsonParser p, boolean collapse) throws IOException, JsonParseException {
            String tag = null;
            if (!collapse) {
                expectStartObject(p);
                tag = readTag(p);
            }
            if (tag != null) {
                throw new JsonParseException(p, "No subtype found that matches tag: \"" + tag + "\"");
            }
            // Missing fields keep these defaults, so an empty object parses to "", 0.0, 0.0
            // instead of failing.
            String text = "";
            Double startTime = (double)0D;
            Double endTime = (double)0D;
            while (p.getCurrentToken() == JsonToken.FIELD_NAME) {
                String field = p.getCurrentName();
                p.nextToken();
                if ("text".equals(field)) {
                    text = StoneSerializers.string().deserialize(p);
                } else if ("start_time".equals(field)) {
                    startTime = StoneSerializers.float64().deserialize(p);
                } else if ("end_time".equals(field)) {
                    endTime = StoneSerializers.float64().deserialize(p);
                } else {
                    skipValue(p);
                }
            }
            // The boxed Doubles unbox here; float64() deserialization is relied on not to yield
            // null.
            ApiTranscriptSegment value = new ApiTranscriptSegment(text, startTime, endTime);
            if (!collapse) {
                expectEndObject(p);
            }
            StoneDeserializerLogger.log(value, value.toStringMultiline());
            return value;
        }
    }
    
    @Override
    public int hashCode() {
        // Doubles are boxed, so hashing uses Double.hashCode, while equals uses ==; NaN times make
        // an instance unequal to itself although the hash is stable.
        return Arrays.hashCode(new Object[] {this.text,this.startTime,this.endTime});
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) { return true; }
        else if (obj == null) { return false; }
        else if (obj.getClass().equals(this.getClass())) {
            ApiTranscriptSegment other = (ApiTranscriptSegment) obj;
            return (this.text == other.text || (this.text.equals(other.text))) && (this.startTime == other.startTime) && (this.endTime == other.endTime);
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
