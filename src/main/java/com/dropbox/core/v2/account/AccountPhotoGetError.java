/*
 * Models the error outcome of an account-photo request as a tagged union. An instance carries one
 * Tag, and only the THUMBNAIL_ERROR variant also carries a ThumbnailError payload. The three
 * payload-free variants are shared constants, while thumbnailError builds a new instance for each
 * value. The nested Serializer writes payload-free variants as a bare string and the payload
 * variant as an object. It reads both forms back and maps unrecognized tags to OTHER.
 */
package com.dropbox.core.v2.account;

import com.dropbox.core.stone.UnionSerializer;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Arrays;

public final class AccountPhotoGetError {
    /**
     * Built from a throwaway instance through withTag, which returns a fresh object; deserialize
     * hands out these same shared instances for their tags.
     */
    public final static AccountPhotoGetError ACCOUNT_PHOTO_MISSING = (new AccountPhotoGetError()).withTag(Tag.ACCOUNT_PHOTO_MISSING);
    public final static AccountPhotoGetError EXPECTED_ACCOUNT_PHOTO_MISSING = (new AccountPhotoGetError()).withTag(Tag.EXPECTED_ACCOUNT_PHOTO_MISSING);
    public final static AccountPhotoGetError OTHER = (new AccountPhotoGetError()).withTag(Tag.OTHER);
    private Tag _tag;
    /**
     * Set only for THUMBNAIL_ERROR and left null for the other variants.
     */
    private ThumbnailError thumbnailErrorValue;

    private AccountPhotoGetError() {
    }

    private AccountPhotoGetError withTag(Tag _tag) {
        AccountPhotoGetError result = new AccountPhotoGetError();
        result._tag = _tag;
        return result;
    }

    private AccountPhotoGetError withTagAndThumbnailError(Tag _tag, ThumbnailError value) {
        AccountPhotoGetError result = new AccountPhotoGetError();
        result._tag = _tag;
        result.thumbnailErrorValue = value;
        return result;
    }

    public Tag tag() {
        return _tag;
    }

    public boolean isThumbnailError() {
        return (this._tag == Tag.THUMBNAIL_ERROR);
    }

    /**
     * Rejecting null guarantees that a THUMBNAIL_ERROR instance always has a payload, which equals
     * relies on when it calls equals on the value.
     */
    public static AccountPhotoGetError thumbnailError(ThumbnailError value) {
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        return (new AccountPhotoGetError()).withTagAndThumbnailError(Tag.THUMBNAIL_ERROR, value);
    }

    public ThumbnailError getThumbnailErrorValue() {
        // Asking a different variant for its payload throws rather than returning the null field,
        // so callers should test isThumbnailError first.
        if (this._tag != Tag.THUMBNAIL_ERROR) {
            throw new IllegalStateException((("Invalid tag: required Tag.THUMBNAIL_ERROR, but was Tag." + this._tag.name())));
        }
        return this.thumbnailErrorValue;
    }

    public boolean isAccountPhotoMissing() {
        return (this._tag == Tag.ACCOUNT_PHOTO_MISSING);
    }

    public boolean isExpectedAccountPhotoMissing() {
        return (this._tag == Tag.EXPECTED_ACCOUNT_PHOTO_MISSING);
    }

    public boolean isOther() {
        return (this._tag == Tag.OTHER);
    }

    @Override
    public int hashCode() {
        // Payload-free variants hash on their tag plus a null value, so two ACCOUNT_PHOTO_MISSING
        // instances hash alike, matching equals.
        return Arrays.hashCode(new Object[] {_tag, thumbnailErrorValue});
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses instanceof; because the class is final, no subclass instance can reach this branch.
        if (obj instanceof AccountPhotoGetError) {
            AccountPhotoGetError other = (AccountPhotoGetError) obj;
            if (this._tag == other._tag) {
                // The tags must match first. Only THUMBNAIL_ERROR compares further, and the other
                // variants are equal by tag alone.
                switch (_tag) {
                    case OTHER: {
                        return true;
                    }
                    case THUMBNAIL_ERROR: {
                        return ((this.thumbnailErrorValue == other.thumbnailErrorValue) || (this.thumbnailErrorValue.equals(other.thumbnailErrorValue)));
                    }
                    case ACCOUNT_PHOTO_MISSING: {
                        return true;
                    }
                    case EXPECTED_ACCOUNT_PHOTO_MISSING: {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public String toString() {
        return Serializer.INSTANCE.serialize(this, false);
    }

    public String toStringMultiline() {
        return Serializer.INSTANCE.serialize(this, true);
    }

    static class Serializer extends UnionSerializer<AccountPhotoGetError> {
        public final static com.dropbox.core.v2.account.AccountPhotoGetError.Serializer INSTANCE = new com.dropbox.core.v2.account.AccountPhotoGetError.Serializer();

        public void serialize(AccountPhotoGetError value, JsonGenerator g) throws IOException, JsonGenerationException {
            // ACCOUNT_PHOTO_MISSING, for example, becomes the JSON string "account_photo_missing".
            // A thumbnail error becomes an object holding the tag and a "thumbnail_error" field
            // with the nested error.
            switch (value.tag()) {
                case THUMBNAIL_ERROR: {
                    g.writeStartObject();
                    writeTag("thumbnail_error", g);
                    g.writeFieldName("thumbnail_error");
                    com.dropbox.core.v2.account.ThumbnailError.Serializer.INSTANCE.serialize(value.thumbnailErrorValue, g);
                    g.writeEndObject();
                    break;
                }
                case ACCOUNT_PHOTO_MISSING: {
                    g.writeString("account_photo_missing");
                    break;
                }
                case EXPECTED_ACCOUNT_PHOTO_MISSING: {
                    g.writeString("expected_account_photo_missing");
                    break;
                }
                case OTHER: {
                    g.writeString("other");
                    break;
                }
            }
        }

        public AccountPhotoGetError deserialize(JsonParser p) throws IOException, JsonParseException {
            boolean collapsed;
            String tag;
            // A string token is the collapsed form: the string itself is the tag and there is no
            // enclosing object, so the parser is moved past it here. An object is the expanded
            // form, and its tag is read from inside it.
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
            AccountPhotoGetError value;
            if ("thumbnail_error".equals(tag)) {
                // The payload must come next, in a field named the same as the tag.
                expectField("thumbnail_error", p);
                value = AccountPhotoGetError.thumbnailError(com.dropbox.core.v2.account.ThumbnailError.Serializer.INSTANCE.deserialize(p));
            }
            else {
                // Any tag matching none of the known names becomes OTHER instead of failing the
                // parse.
                value = "account_photo_missing".equals(tag) ? AccountPhotoGetError.ACCOUNT_PHOTO_MISSING : "expected_account_photo_missing".equals(tag) ? AccountPhotoGetError.EXPECTED_ACCOUNT_PHOTO_MISSING : AccountPhotoGetError.OTHER;
            }
            if (!collapsed) {
                // In the object form, leftover fields are skipped before the closing brace is
                // expected, so extra content after a recognized tag does not break parsing.
                skipFields(p);
                expectEndObject(p);
            }
            return value;
        }

    }

    public enum Tag {
        THUMBNAIL_ERROR,
        ACCOUNT_PHOTO_MISSING,
        EXPECTED_ACCOUNT_PHOTO_MISSING,
        OTHER;

    }

}
