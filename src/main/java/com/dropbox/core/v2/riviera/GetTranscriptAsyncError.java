/*
 * Describes why an asynchronous transcript job failed, holding a required error code and optional
 * details, with JSON conversion through the nested Serializer. The constructor rejects a null
 * code, while the Builder and the JSON reader substitute UNKNOWN_ERROR instead. Both leave the
 * details null unless they are given. GetTranscriptAsyncCheckResult embeds this type as the
 * payload of its failed variant and writes its fields inline after the tag.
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GetTranscriptAsyncError {
    @Nonnull
    protected final ErrorCode errorCode;

    @Nullable
    protected final ContentApiV2Error errorDetails;

    /**
     * Throws IllegalArgumentException on a null error code. The details may be null and are stored
     * as given.
     */
    public GetTranscriptAsyncError(@Nonnull ErrorCode errorCode, @Nullable ContentApiV2Error errorDetails) {
        if (errorCode == null) {
            throw new IllegalArgumentException("Required value for 'errorCode' is null");
        } else {
            this.errorCode = errorCode;
            this.errorDetails = errorDetails;
        }
    }

    /**
     * Defaults to UNKNOWN_ERROR with no details, matching a fresh Builder and an empty JSON
     * object.
     */
    public GetTranscriptAsyncError() {
        this(ErrorCode.UNKNOWN_ERROR, (ContentApiV2Error)null);
    }

    @Nonnull
    public ErrorCode getErrorCode() {
        return this.errorCode;
    }

    @Nullable
    public ContentApiV2Error getErrorDetails() {
        return this.errorDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.errorCode, this.errorDetails});
    }

    /**
     * Requires an exact class match. The labelled block breaks out only when the class and the
     * non-null error codes match; otherwise it returns false.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else {
            GetTranscriptAsyncError other;
            ErrorCode thisErrorCode;
            sameErrorCode: {
                if (obj.getClass().equals(this.getClass())) {
                    other = (GetTranscriptAsyncError)obj;
                    thisErrorCode = this.errorCode;
                    ErrorCode otherErrorCode = other.errorCode;
                    if (thisErrorCode == otherErrorCode || thisErrorCode.equals(otherErrorCode)) {
                        break sameErrorCode;
                    }
                }

                return false;
            }

            // The details are optional, so they count as equal when both are null or when equals
            // on them returns true.
            ContentApiV2Error thisDetails = this.errorDetails;
            ContentApiV2Error otherDetails = other.errorDetails;
            if (thisDetails != otherDetails && (thisDetails == null || !thisDetails.equals(otherDetails))) {
                return false;
            } else {
                boolean result = true;
                return result;
            }
        }
    }

    public String toString() {
        return Serializer.INSTANCE.serialize(this, false);
    }

    public String toStringMultiline() {
        return Serializer.INSTANCE.serialize(this, true);
    }

    static class Serializer extends StructSerializer<GetTranscriptAsyncError> {
        public static final Serializer INSTANCE = new Serializer();

        Serializer() {
        }

        /**
         * With collapse true only the fields are written, so the failed variant of
         * GetTranscriptAsyncCheckResult can place them after its tag in the same object. Absent
         * details are left out rather than written as null.
         */
        public void serialize(GetTranscriptAsyncError value, JsonGenerator generator, boolean collapse) throws IOException, JsonGenerationException {
            if (!collapse) {
                generator.writeStartObject();
            }

            generator.writeFieldName("error_code");
            ErrorCode.Serializer.INSTANCE.serialize(value.errorCode, generator);
            if (value.errorDetails != null) {
                generator.writeFieldName("error_details");
                StoneSerializers.nullable(ContentApiV2Error.Serializer.INSTANCE).serialize(value.errorDetails, generator);
            }

            if (!collapse) {
                generator.writeEndObject();
            }

        }

        /**
         * A tag in an uncollapsed object is rejected, since this struct has no subtypes. Unknown
         * fields are skipped, and a repeated field keeps its last value.
         */
        public GetTranscriptAsyncError deserialize(JsonParser parser, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            if (!collapsed) {
                expectStartObject(parser);
                tag = readTag(parser);
            }

            Object errorDetails = null;
            // If error_code is absent from the input, the result falls back to UNKNOWN_ERROR
            // instead of failing.
            ErrorCode errorCode = ErrorCode.UNKNOWN_ERROR;
            if (tag != null) {
                throw new JsonParseException(parser, "No subtype found that matches tag: \"" + tag + "\"");
            } else {
                while(parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String field = parser.getCurrentName();
                    parser.nextToken();
                    if ("error_code".equals(field)) {
                        errorCode = ErrorCode.Serializer.INSTANCE.deserialize(parser);
                    } else if ("error_details".equals(field)) {
                        errorDetails = (ContentApiV2Error)StoneSerializers.nullable(ContentApiV2Error.Serializer.INSTANCE).deserialize(parser);
                    } else {
                        skipValue(parser);
                    }
                }

                GetTranscriptAsyncError value = new GetTranscriptAsyncError(errorCode, (ContentApiV2Error)errorDetails);
                if (!collapsed) {
                    expectEndObject(parser);
                }

                StoneDeserializerLogger.log(value, value.toStringMultiline());
                return value;
            }
        }
    }

    /**
     * The setters chain. A null error code resets to UNKNOWN_ERROR so build never throws, while
     * null details are kept and mean no details.
     */
    public static class Builder {
        protected ErrorCode errorCode;
        protected ContentApiV2Error errorDetails;

        protected Builder() {
            this.errorCode = ErrorCode.UNKNOWN_ERROR;
            this.errorDetails = null;
        }

        public Builder withErrorCode(ErrorCode errorCode) {
            if (errorCode != null) {
                this.errorCode = errorCode;
            } else {
                this.errorCode = ErrorCode.UNKNOWN_ERROR;
            }

            return this;
        }

        public Builder withErrorDetails(ContentApiV2Error errorDetails) {
            this.errorDetails = errorDetails;
            return this;
        }

        public GetTranscriptAsyncError build() {
            return new GetTranscriptAsyncError(this.errorCode, this.errorDetails);
        }
    }
}
