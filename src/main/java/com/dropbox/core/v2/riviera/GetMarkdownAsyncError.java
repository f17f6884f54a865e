/*
 * Describes why an asynchronous markdown conversion failed and converts that to and from JSON: a
 * required error code plus optional details. The constructor rejects a null code. The Builder and
 * the deserializer both substitute ErrorCode.UNKNOWN_ERROR when no code is given, so values they
 * produce always carry one. GetMarkdownAsyncCheckResult stores one of these under its failed tag
 * and serializes it collapsed inside its own tagged object.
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

// struct com.dropbox.core.v2.riviera.GetMarkdownAsyncError

public class GetMarkdownAsyncError {
    /**
     * Never null once constructed; equals relies on this when it calls errorCode.equals without a
     * null check.
     */
    @Nonnull protected final ErrorCode errorCode;
    @Nullable protected final MarkdownConversionApiV2Error errorDetails;

    public GetMarkdownAsyncError(@Nonnull ErrorCode errorCode,
                                 @Nullable MarkdownConversionApiV2Error errorDetails) {
        // Throws instead of defaulting, so direct callers must supply a code. Only the Builder and
        // the deserializer fall back to UNKNOWN_ERROR.
        if (errorCode == null) {
            throw new IllegalArgumentException("Required value for 'errorCode' is null");
        }
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
    }

    public GetMarkdownAsyncError() {
        this(ErrorCode.UNKNOWN_ERROR, null);
    }

    @Nonnull
    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Nullable
    public MarkdownConversionApiV2Error getErrorDetails() {
        return errorDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {this.errorCode, this.errorDetails});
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
            GetMarkdownAsyncError other = (GetMarkdownAsyncError) obj;
            return (errorCode == other.errorCode || errorCode.equals(other.errorCode))
                && (errorDetails == other.errorDetails || (errorDetails != null && errorDetails.equals(other.errorDetails)))
            ;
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

    public static class Builder {
        protected ErrorCode errorCode;
        protected MarkdownConversionApiV2Error errorDetails;

        protected Builder() {
            this.errorCode = ErrorCode.UNKNOWN_ERROR;
            this.errorDetails = null;
        }

        /**
         * Null never reaches the constructor from here because it is replaced by UNKNOWN_ERROR:
         * withErrorCode(null) followed by build() yields an error whose code is UNKNOWN_ERROR
         * rather than throwing.
         */
        public Builder withErrorCode(ErrorCode errorCode) {
            if (errorCode != null) {
                this.errorCode = errorCode;
                return this;
            }
            this.errorCode = ErrorCode.UNKNOWN_ERROR;
            return this;
        }

        public Builder withErrorDetails(MarkdownConversionApiV2Error errorDetails) {
            this.errorDetails = errorDetails;
            return this;
        }

        public GetMarkdownAsyncError build() {
            return new GetMarkdownAsyncError(errorCode,
                errorDetails);
        }
    }

    static class Serializer extends StructSerializer<GetMarkdownAsyncError> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void serialize(GetMarkdownAsyncError value, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            if (!collapse) {
                g.writeStartObject();
            }
            // error_code is always written, while error_details is written only when present; on
            // input, a missing error_details key therefore means null details.
            g.writeFieldName("error_code");
            ErrorCode.Serializer.INSTANCE.serialize(value.errorCode, g);
            if (value.errorDetails != null) {
                g.writeFieldName("error_details");
                StoneSerializers.nullable(MarkdownConversionApiV2Error.Serializer.INSTANCE).serialize(value.errorDetails, g);
            }
            if (!collapse) {
                g.writeEndObject();
            }
        }

        @Override
        public GetMarkdownAsyncError deserialize(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            ErrorCode errorCode = ErrorCode.UNKNOWN_ERROR;
            MarkdownConversionApiV2Error errorDetails = null;

            // Only the uncollapsed form reads the opening brace and tag. In collapsed form, the
            // enclosing union has already consumed both before calling in.
            if (!collapsed) {
                expectStartObject(p);
                tag = readTag(p);
            }
            // No subtypes exist, so any tag found here is treated as a parse error.
            if (tag != null) {
                throw new JsonParseException(p, "No subtype found that matches tag: \"" + tag + "\"");
            }
            while (p.getCurrentToken() == JsonToken.FIELD_NAME) {
                String field = p.getCurrentName();
                p.nextToken();

                // An absent error_code keeps the UNKNOWN_ERROR default set above.
                if ("error_code".equals(field)) {
                    errorCode = ErrorCode.Serializer.INSTANCE.deserialize(p);
                }
                else if ("error_details".equals(field)) {
                    errorDetails = StoneSerializers.nullable(MarkdownConversionApiV2Error.Serializer.INSTANCE).deserialize(p);
                }
                else {
                    // Unrecognized fields are skipped, so extra keys in the input do not fail the
                    // parse; a repeated known field keeps its last value.
                    skipValue(p);
                }
            }

            GetMarkdownAsyncError value = new GetMarkdownAsyncError(errorCode,
                errorDetails);
            if (!collapsed) {
                expectEndObject(p);
            }
            StoneDeserializerLogger.log(value, value.toStringMultiline());
            return value;
        }
    }
}
