/*
 * Holds the result of an account-photo request, which is just a content type string, and converts
 * it to and from JSON through the nested Serializer. The constructor forbids a null content type,
 * so equals, hashCode and serialization read it without checks. toString yields the compact JSON
 * form and toStringMultiline the multi-line form.
 */
package com.dropbox.core.v2.account;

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

public class AccountPhotoGetResult {
    @Nonnull
    protected final String contentType;

    public AccountPhotoGetResult(@Nonnull String contentType_) {
        super();
        if (contentType_ == null) {
            throw new IllegalArgumentException("Required value for 'contentType' is null");
        }
        this.contentType = contentType_;
    }

    @Nonnull
    public String getContentType() {
        return contentType;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {contentType});
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a base instance with
        // the same content type.
        if (obj.getClass().equals(this.getClass())) {
            AccountPhotoGetResult other = (AccountPhotoGetResult) obj;
            return ((this.contentType == other.contentType) || (this.contentType.equals(other.contentType)));
        }
        else {
            return false;
        }
    }

    public String toString() {
        return Serializer.INSTANCE.serialize(this, false);
    }

    public String toStringMultiline() {
        return Serializer.INSTANCE.serialize(this, true);
    }

    static class Serializer extends StructSerializer<AccountPhotoGetResult> {
        public final static AccountPhotoGetResult.Serializer INSTANCE = new AccountPhotoGetResult.Serializer();

        /**
         * With collapse set, only the "content_type" pair is written and the caller owns the
         * braces.
         */
        public void serialize(AccountPhotoGetResult value, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            if (!collapse) {
                g.writeStartObject();
            }
            g.writeFieldName("content_type");
            StoneSerializers.string().serialize(value.contentType, g);
            if (!collapse) {
                g.writeEndObject();
            }
        }

        public AccountPhotoGetResult deserialize(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            if (!collapsed) {
                this.expectStartObject(p);
                tag = this.readTag(p);
            }
            // Any tag found inside the object is rejected, since this type has no subtypes.
            if (tag != null) {
                throw new JsonParseException(p, "No subtype found that matches tag: \"" + tag + "\"");
            }
            String f_contentType = null;
            // Unknown fields are skipped, and a repeated "content_type" keeps the last value.
            while (p.getCurrentToken() == JsonToken.FIELD_NAME) {
                String fieldName = p.getCurrentName();
                p.nextToken();
                if ("content_type".equals(fieldName)) {
                    f_contentType = StoneSerializers.string().deserialize(p);
                }
                else {
                    this.skipValue(p);
                }
            }
            // An object without "content_type", such as {}, fails here rather than producing a
            // result with a null type.
            if (f_contentType == null) {
                throw new JsonParseException(p, "Required field \"content_type\" missing.");
            }
            AccountPhotoGetResult value = new AccountPhotoGetResult(f_contentType);
            if (!collapsed) {
                this.expectEndObject(p);
            }
            // Logging happens only after the object is built and, in the uncollapsed form, after
            // the closing brace has been checked.
            StoneDeserializerLogger.log(value, value.toStringMultiline());
            return value;
        }

    }

}
