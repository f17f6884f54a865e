/*
 * Holds the four request parameters for fetching an account photo and converts them to and from
 * JSON through the nested Serializer. The constructor rejects null strings, so every instance has
 * a non-null account id and size. That lets equals and the serializer read those fields without
 * null checks. toString and toStringMultiline both go through the same Serializer instance, so
 * debug output shows the same field names the JSON uses.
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

class AccountPhotoGetArg {
    @Nonnull
    protected final String dbxAccountId;
    @Nonnull
    protected final String size;
    protected final boolean circleCrop;
    protected final boolean expectAccountPhoto;

    public AccountPhotoGetArg(@Nonnull String dbxAccountId_, @Nonnull String size_, boolean circleCrop_, boolean expectAccountPhoto_) {
        super();
        // The null checks run in field order, so when both strings are null the error names
        // 'dbxAccountId'.
        if (dbxAccountId_ == null) {
            throw new IllegalArgumentException("Required value for 'dbxAccountId' is null");
        }
        this.dbxAccountId = dbxAccountId_;
        if (size_ == null) {
            throw new IllegalArgumentException("Required value for 'size' is null");
        }
        this.size = size_;
        this.circleCrop = circleCrop_;
        this.expectAccountPhoto = expectAccountPhoto_;
    }

    @Nonnull
    public String getDbxAccountId() {
        return dbxAccountId;
    }

    @Nonnull
    public String getSize() {
        return size;
    }

    public boolean getCircleCrop() {
        return circleCrop;
    }

    public boolean getExpectAccountPhoto() {
        return expectAccountPhoto;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal instances hash alike; the
        // booleans are boxed into the array.
        return Arrays.hashCode(new Object[] {dbxAccountId, size, circleCrop, expectAccountPhoto});
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class rather than using instanceof, so a subclass
        // instance never equals a plain AccountPhotoGetArg, even with identical fields.
        if (obj.getClass().equals(this.getClass())) {
            AccountPhotoGetArg other = (AccountPhotoGetArg) obj;
            // The == test short-circuits identical strings, and the equals fallback cannot meet a
            // null because the constructor forbids null fields.
            return ((this.dbxAccountId == other.dbxAccountId) || (this.dbxAccountId.equals(other.dbxAccountId))) && ((this.size == other.size) || (this.size.equals(other.size))) && (this.circleCrop == other.circleCrop) && (this.expectAccountPhoto == other.expectAccountPhoto);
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

    static class Serializer extends StructSerializer<AccountPhotoGetArg> {
        public final static AccountPhotoGetArg.Serializer INSTANCE = new AccountPhotoGetArg.Serializer();

        /**
         * With collapse set, only the four name/value pairs are written and the caller supplies
         * the surrounding braces; otherwise they are wrapped in a start and end object. All four
         * fields are always written, booleans included, since none is optional.
         */
        public void serialize(AccountPhotoGetArg value, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            if (!collapse) {
                g.writeStartObject();
            }
            g.writeFieldName("dbx_account_id");
            StoneSerializers.string().serialize(value.dbxAccountId, g);
            g.writeFieldName("size");
            StoneSerializers.string().serialize(value.size, g);
            g.writeFieldName("circle_crop");
            StoneSerializers.boolean_().serialize(value.circleCrop, g);
            g.writeFieldName("expect_account_photo");
            StoneSerializers.boolean_().serialize(value.expectAccountPhoto, g);
            if (!collapse) {
                g.writeEndObject();
            }
        }

        public AccountPhotoGetArg deserialize(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            if (!collapsed) {
                this.expectStartObject(p);
                // This struct has no subtypes, so no tag is expected; any tag read here makes
                // parsing fail just below.
                tag = this.readTag(p);
            }
            if (tag != null) {
                throw new JsonParseException(p, "No subtype found that matches tag: \"" + tag + "\"");
            }
            String f_dbxAccountId = null;
            String f_size = null;
            // The booleans are boxed so that null can mark a field that never appeared, keeping
            // absence distinct from false.
            Boolean f_circleCrop = null;
            Boolean f_expectAccountPhoto = null;
            // Loops while the parser sits on a field name, and each branch reads the value and
            // advances. If a name repeats, the later value replaces the earlier one. Unknown names
            // are skipped, so extra fields in the input are tolerated.
            while (p.getCurrentToken() == JsonToken.FIELD_NAME) {
                String fieldName = p.getCurrentName();
                p.nextToken();
                if ("dbx_account_id".equals(fieldName)) {
                    f_dbxAccountId = StoneSerializers.string().deserialize(p);
                }
                else if ("size".equals(fieldName)) {
                    f_size = StoneSerializers.string().deserialize(p);
                }
                else if ("circle_crop".equals(fieldName)) {
                    f_circleCrop = StoneSerializers.boolean_().deserialize(p);
                }
                else if ("expect_account_photo".equals(fieldName)) {
                    f_expectAccountPhoto = StoneSerializers.boolean_().deserialize(p);
                }
                else {
                    this.skipValue(p);
                }
            }
            // Every field is required. For input
            // {"dbx_account_id":"a","size":"s","circle_crop":true} the loop ends with
            // f_expectAccountPhoto still null, and parsing fails at the last of these checks.
            if (f_dbxAccountId == null) {
                throw new JsonParseException(p, "Required field \"dbx_account_id\" missing.");
            }
            if (f_size == null) {
                throw new JsonParseException(p, "Required field \"size\" missing.");
            }
            if (f_circleCrop == null) {
                throw new JsonParseException(p, "Required field \"circle_crop\" missing.");
            }
            if (f_expectAccountPhoto == null) {
                throw new JsonParseException(p, "Required field \"expect_account_photo\" missing.");
            }
            AccountPhotoGetArg value = new AccountPhotoGetArg(f_dbxAccountId, f_size, f_circleCrop, f_expectAccountPhoto);
            if (!collapsed) {
                this.expectEndObject(p);
            }
            StoneDeserializerLogger.log(value, value.toStringMultiline());
            return value;
        }

    }

}
