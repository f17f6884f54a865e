/*
 * Represents one API error as a tagged union: the Tag enum says which case is active, and at most
 * one payload field is set, matching that tag. Payload-free cases exist as shared static
 * constants. Cases with a payload are built through factories that reject null. Accessors check
 * the tag before returning a payload. The nested Serializer writes payload-free cases as a bare
 * JSON string and payload cases as an object. It reads either form back, and any tag it does not
 * recognise becomes OTHER.
 */
package com.dropbox.core.v2.riviera;

import com.dropbox.core.stone.StoneSerializers;
import com.dropbox.core.stone.UnionSerializer;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Arrays;

/**
 * content_api_v2_error union
 */
public final class ContentApiV2Error {
    // union content_api_v2_error.no_audio_error (void)

    public static final ContentApiV2Error NO_AUDIO_ERROR = new ContentApiV2Error().withTag(Tag.NO_AUDIO_ERROR);

    // union content_api_v2_error.link_download_disabled_error (void)

    public static final ContentApiV2Error LINK_DOWNLOAD_DISABLED_ERROR = new ContentApiV2Error().withTag(Tag.LINK_DOWNLOAD_DISABLED_ERROR);

    // union content_api_v2_error.shared_link_password_protected (void)

    public static final ContentApiV2Error SHARED_LINK_PASSWORD_PROTECTED = new ContentApiV2Error().withTag(Tag.SHARED_LINK_PASSWORD_PROTECTED);

    // union content_api_v2_error.limit_exceeded_error (void)

    public static final ContentApiV2Error LIMIT_EXCEEDED_ERROR = new ContentApiV2Error().withTag(Tag.LIMIT_EXCEEDED_ERROR);

    // union content_api_v2_error.other (void)

    public static final ContentApiV2Error OTHER = new ContentApiV2Error().withTag(Tag.OTHER);

    /**
     * The constructor is private, so instances come only from the static constants and the static
     * factories. The tag and payload therefore always agree.
     */
    private ContentApiV2Error() {    }

    /**
     * Selects the active case, and with it which payload field, if any, holds a value. The other
     * payload fields stay null.
     */
    private Tag _tag;

    /**
     * SERVER_ERROR, USER_ERROR and MEDIA_DURATION_ERROR carry a payload; the rest carry none.
     * OTHER is the catch-all that deserialize returns for any tag it does not know.
     */
    public enum Tag {
        SERVER_ERROR,
        USER_ERROR,
        MEDIA_DURATION_ERROR,
        NO_AUDIO_ERROR,
        LINK_DOWNLOAD_DISABLED_ERROR,
        SHARED_LINK_PASSWORD_PROTECTED,
        LIMIT_EXCEEDED_ERROR,
        OTHER, // *catch_all
    }

    
    /**
     * Builds a fresh instance rather than changing the receiver; the receiver is only a way to
     * reach this private method. It is used to create the static constants.
     */
    private ContentApiV2Error withTag(Tag _tag) {
        ContentApiV2Error result = new ContentApiV2Error();
        result._tag = _tag;
        return result;
    }

    
    /**
     * Sets the tag and the matching payload on a new instance. Callers reach it only through
     * serverError, which has already rejected null.
     */
    private ContentApiV2Error withTagAndServerError(Tag _tag, String serverError) {
        ContentApiV2Error result = new ContentApiV2Error();
        result._tag = _tag;
        result.serverErrorValue = serverError;
        return result;
    }

    
    private ContentApiV2Error withTagAndUserError(Tag _tag, String userError) {
        ContentApiV2Error result = new ContentApiV2Error();
        result._tag = _tag;
        result.userErrorValue = userError;
        return result;
    }

    
    private ContentApiV2Error withTagAndMediaDurationError(Tag _tag, MediaDurationError mediaDurationError) {
        ContentApiV2Error result = new ContentApiV2Error();
        result._tag = _tag;
        result.mediaDurationErrorValue = mediaDurationError;
        return result;
    }

    public Tag tag() {
        return _tag;
    }

    public boolean isServerError() {
        return this._tag == Tag.SERVER_ERROR;
    }

    
    /**
     * Rejecting null here keeps the SERVER_ERROR payload non-null, which equals depends on when it
     * calls serverErrorValue.equals.
     */
    public static ContentApiV2Error serverError(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        return new ContentApiV2Error().withTagAndServerError(Tag.SERVER_ERROR, value);
    }

    
    /**
     * Calling this on another case fails loudly instead of returning null. For example, on
     * NO_AUDIO_ERROR the message ends with "but was Tag.NO_AUDIO_ERROR".
     */
    public String getServerErrorValue() {
        if (this._tag != Tag.SERVER_ERROR) {
            throw new IllegalStateException("Invalid tag: required Tag.SERVER_ERROR, but was Tag." + this._tag.name());
        }
        return this.serverErrorValue;
    }

    
    /**
     * Set only when the tag is SERVER_ERROR; null for every other case.
     */
    private String serverErrorValue;

    public boolean isUserError() {
        return this._tag == Tag.USER_ERROR;
    }

    
    /**
     * Same null rule as serverError, so the USER_ERROR payload is never null.
     */
    public static ContentApiV2Error userError(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        return new ContentApiV2Error().withTagAndUserError(Tag.USER_ERROR, value);
    }

    
    public String getUserErrorValue() {
        if (this._tag != Tag.USER_ERROR) {
            throw new IllegalStateException("Invalid tag: required Tag.USER_ERROR, but was Tag." + this._tag.name());
        }
        return this.userErrorValue;
    }

    
    private String userErrorValue;

    public boolean isMediaDurationError() {
        return this._tag == Tag.MEDIA_DURATION_ERROR;
    }

    
    /**
     * A null MediaDurationError is refused, so the payload that serialize writes for this case is
     * always present.
     */
    public static ContentApiV2Error mediaDurationError(MediaDurationError value) {
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        return new ContentApiV2Error().withTagAndMediaDurationError(Tag.MEDIA_DURATION_ERROR, value);
    }

    
    /**
     * Throws IllegalStateException unless the tag is MEDIA_DURATION_ERROR.
     */
    public MediaDurationError getMediaDurationErrorValue() {
        if (this._tag != Tag.MEDIA_DURATION_ERROR) {
            throw new IllegalStateException("Invalid tag: required Tag.MEDIA_DURATION_ERROR, but was Tag." + this._tag.name());
        }
        return this.mediaDurationErrorValue;
    }

    
    private MediaDurationError mediaDurationErrorValue;

    public boolean isNoAudioError() {
        return this._tag == Tag.NO_AUDIO_ERROR;
    }

    public boolean isLinkDownloadDisabledError() {
        return this._tag == Tag.LINK_DOWNLOAD_DISABLED_ERROR;
    }

    public boolean isSharedLinkPasswordProtected() {
        return this._tag == Tag.SHARED_LINK_PASSWORD_PROTECTED;
    }

    public boolean isLimitExceededError() {
        return this._tag == Tag.LIMIT_EXCEEDED_ERROR;
    }

    public boolean isOther() {
        return this._tag == Tag.OTHER;
    }

    @Override
    public int hashCode() {
        // Unused payload fields are null, and Arrays.hashCode accepts nulls. Two values with the
        // same payload-free tag therefore hash alike, which matches equals.
        return Arrays.hashCode(new Object[] {this._tag, this.serverErrorValue, this.userErrorValue, this.mediaDurationErrorValue});
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) { return true; }
        else if (obj == null) { return false; }
        else if (obj instanceof ContentApiV2Error) {
            ContentApiV2Error other = (ContentApiV2Error) obj;
            if (this._tag != other._tag) { return false; }
            else {
                // Both sides share a tag here, so only that case's payload is compared.
                // Payload-free cases are equal on the tag alone.
                switch (_tag) {
                case SERVER_ERROR:
                    return (this.serverErrorValue == other.serverErrorValue) || (this.serverErrorValue.equals(other.serverErrorValue));
                case USER_ERROR:
                    return (this.userErrorValue == other.userErrorValue) || (this.userErrorValue.equals(other.userErrorValue));
                case MEDIA_DURATION_ERROR:
                    return (this.mediaDurationErrorValue == other.mediaDurationErrorValue) || (this.mediaDurationErrorValue.equals(other.mediaDurationErrorValue));
                case NO_AUDIO_ERROR:
                    return true;
                case LINK_DOWNLOAD_DISABLED_ERROR:
                    return true;
                case SHARED_LINK_PASSWORD_PROTECTED:
                    return true;
                case LIMIT_EXCEEDED_ERROR:
                    return true;
                case OTHER:
                    return true;
                default:
                    // Every Tag constant has its own case above, so this branch is not reached
                    // with the current enum.
                    return false; /* should never happen */
                }
                
            }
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

    static class Serializer extends UnionSerializer<ContentApiV2Error> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void serialize(ContentApiV2Error value, JsonGenerator g) throws IOException, JsonGenerationException {
            // Payload cases become an object holding the tag plus the payload. Payload-free cases
            // become just the tag string, for example "no_audio_error".
            switch (value.tag()) {
                case SERVER_ERROR: {
                    g.writeStartObject();
                    writeTag("server_error", g);
                    g.writeFieldName("server_error");
                    StoneSerializers.string().serialize(value.serverErrorValue, g);
                    g.writeEndObject();
                    break;
                }
                case USER_ERROR: {
                    g.writeStartObject();
                    writeTag("user_error", g);
                    g.writeFieldName("user_error");
                    StoneSerializers.string().serialize(value.userErrorValue, g);
                    g.writeEndObject();
                    break;
                }
                case MEDIA_DURATION_ERROR: {
                    g.writeStartObject();
                    writeTag("media_duration_error", g);
                    // Passing true writes the MediaDurationError fields directly into this object
                    // next to the tag, not under a nested field name. deserialize reads them back
                    // the same way.
                    MediaDurationError.Serializer.INSTANCE.serialize(value.mediaDurationErrorValue, g, true);
                    g.writeEndObject();
                    break;
                }
                case NO_AUDIO_ERROR: {
                    g.writeString("no_audio_error");
                    break;
                }
                case LINK_DOWNLOAD_DISABLED_ERROR: {
                    g.writeString("link_download_disabled_error");
                    break;
                }
                case SHARED_LINK_PASSWORD_PROTECTED: {
                    g.writeString("shared_link_password_protected");
                    break;
                }
                case LIMIT_EXCEEDED_ERROR: {
                    g.writeString("limit_exceeded_error");
                    break;
                }
                // OTHER has no case of its own, so it lands here and is written as "other".
                default: {
                    /* open */ 
                    g.writeString("other");
                    break;
                }
            }
        }

        @Override
        public ContentApiV2Error deserialize(JsonParser p) throws IOException, JsonParseException {
            String tag;
            boolean collapsed;
            // A bare string token means a payload-free case. Advancing past it leaves the parser
            // after the whole value, because there is no object to close.
            if (p.getCurrentToken() == JsonToken.VALUE_STRING) {
                collapsed = true;
                tag = getStringValue(p);
                p.nextToken();
            } else {
                collapsed = false;
                // Object form: the tag is read from inside the object, and the payload fields
                // follow it.
                expectStartObject(p);
                tag = readTag(p);
            }
            // An object with no tag cannot be mapped to any case, so parsing stops with an error.
            if (tag == null) {
                throw new JsonParseException(p, "Required field missing: .tag");
            }
            ContentApiV2Error value;
            if ("server_error".equals(tag)) {
                // expectField is called with the same field name that serialize writes after the
                // tag, and then the string payload is read.
                expectField("server_error", p);
                value = ContentApiV2Error.serverError(StoneSerializers.string().deserialize(p));
            } else if ("user_error".equals(tag)) {
                expectField("user_error", p);
                value = ContentApiV2Error.userError(StoneSerializers.string().deserialize(p));
            } else if ("media_duration_error".equals(tag)) {
                // Mirrors serialize: the MediaDurationError fields are read from the current
                // object, not from a nested one.
                value = ContentApiV2Error.mediaDurationError(MediaDurationError.Serializer.INSTANCE.deserialize(p, true));
            } else if ("no_audio_error".equals(tag)) {
                value = ContentApiV2Error.NO_AUDIO_ERROR;
            } else if ("link_download_disabled_error".equals(tag)) {
                value = ContentApiV2Error.LINK_DOWNLOAD_DISABLED_ERROR;
            } else if ("shared_link_password_protected".equals(tag)) {
                value = ContentApiV2Error.SHARED_LINK_PASSWORD_PROTECTED;
            } else if ("limit_exceeded_error".equals(tag)) {
                value = ContentApiV2Error.LIMIT_EXCEEDED_ERROR;
            } else {
                /* open */ 
                // *catch_all
                value = ContentApiV2Error.OTHER;
            }
            // In the object form, skipFields throws away anything left unread before the closing
            // brace. For example, an unknown tag with its own payload fields becomes OTHER, and
            // those fields are dropped.
            if (!collapsed) {
                skipFields(p);
                expectEndObject(p);
            }
            return value;
        }
    }
}
