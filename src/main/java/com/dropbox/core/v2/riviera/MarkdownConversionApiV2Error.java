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
 * Error returned by the Markdown conversion API v2.
 */
public final class MarkdownConversionApiV2Error {

    /**
     * The available variants of <tt>MarkdownConversionApiV2Error</tt>.
     */
    public enum Tag {
        /**
         * Only SERVER_ERROR and USER_ERROR carry a value; every other tag is payload-free and is
         * represented by a shared constant below.
         */
        SERVER_ERROR, // String
        USER_ERROR, // String
        UNSUPPORTED_FORMAT_ERROR,
        LINK_DOWNLOAD_DISABLED_ERROR,
        SHARED_LINK_PASSWORD_PROTECTED,
        LIMIT_EXCEEDED_ERROR,
        CONVERSION_FAILURE_ERROR,
        OTHER
    }

    /**
     * Payload-free variants are shared singletons, so the deserializer returns these same
     * instances rather than allocating new ones.
     */
    public static final MarkdownConversionApiV2Error UNSUPPORTED_FORMAT_ERROR =
            new MarkdownConversionApiV2Error().withTag(Tag.UNSUPPORTED_FORMAT_ERROR);

    public static final MarkdownConversionApiV2Error LINK_DOWNLOAD_DISABLED_ERROR =
            new MarkdownConversionApiV2Error().withTag(Tag.LINK_DOWNLOAD_DISABLED_ERROR);

    public static final MarkdownConversionApiV2Error SHARED_LINK_PASSWORD_PROTECTED =
            new MarkdownConversionApiV2Error().withTag(Tag.SHARED_LINK_PASSWORD_PROTECTED);

    public static final MarkdownConversionApiV2Error LIMIT_EXCEEDED_ERROR =
            new MarkdownConversionApiV2Error().withTag(Tag.LIMIT_EXCEEDED_ERROR);

    public static final MarkdownConversionApiV2Error CONVERSION_FAILURE_ERROR =
            new MarkdownConversionApiV2Error().withTag(Tag.CONVERSION_FAILURE_ERROR);

    public static final MarkdownConversionApiV2Error OTHER =
            new MarkdownConversionApiV2Error().withTag(Tag.OTHER);

    /**
     * Exactly one of serverErrorValue and userErrorValue is set, and only when the tag matches;
     * for every other tag both stay null.
     */
    private Tag _tag;
    private String serverErrorValue;
    private String userErrorValue;

    private MarkdownConversionApiV2Error() { }

    /**
     * Each withTag helper builds a fresh instance instead of mutating the receiver, so the public
     * constants are never changed after construction.
     */
    private MarkdownConversionApiV2Error withTag(Tag _tag) {
        MarkdownConversionApiV2Error result = new MarkdownConversionApiV2Error();
        result._tag = _tag;
        return result;
    }
    private MarkdownConversionApiV2Error withTagAndServerError(Tag _tag, String serverErrorValue) {
        MarkdownConversionApiV2Error result = new MarkdownConversionApiV2Error();
        result._tag = _tag;
        result.serverErrorValue = serverErrorValue;
        return result;
    }
    private MarkdownConversionApiV2Error withTagAndUserError(Tag _tag, String userErrorValue) {
        MarkdownConversionApiV2Error result = new MarkdownConversionApiV2Error();
        result._tag = _tag;
        result.userErrorValue = userErrorValue;
        return result;
    }

    /**
     * Returns the tag for this union.
     */
    public Tag tag() {
        return _tag;
    }

    /**
     * Returns {@code true} if this instance has tag {@link Tag#SERVER_ERROR},
     * {@code false} otherwise.
     */
    public boolean isServerError() {
        return this._tag == Tag.SERVER_ERROR;
    }

    /**
     * Returns an instance of {@link MarkdownConversionApiV2Error}
     * that has its tag set to {@link Tag#SERVER_ERROR}.
     *
     * @param value  String value to assign to this instance.
     *
     * @return Instance of {@code MarkdownConversionApiV2Error} with its
     *     tag set to {@code SERVER_ERROR}.
     *
     * @throws IllegalArgumentException  If {@code value} is {@code null}.
     */
    public static MarkdownConversionApiV2Error serverError(String value) {
        // Rejecting null here is what lets equals call serverErrorValue.equals without a null
        // check for SERVER_ERROR instances.
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        return new MarkdownConversionApiV2Error().withTagAndServerError(Tag.SERVER_ERROR, value);
    }

    /**
     * Returns the String value associated with this instance if {@link
     * #isServerError} is {@code true}.
     *
     * @return The String value associated with this instance.
     *
     * @throws IllegalStateException  If {@link #isServerError} is {@code
     *     false}.
     */
    public String getServerErrorValue() {
        if (this._tag != Tag.SERVER_ERROR) {
            // Throws rather than returning null so a caller that skipped isServerError cannot
            // mistake a missing payload for an empty message.
            throw new IllegalStateException("Invalid tag: required Tag.SERVER_ERROR, but was Tag." + _tag.name());
        }
        return serverErrorValue;
    }

    /**
     * Returns {@code true} if this instance has tag {@link Tag#USER_ERROR},
     * {@code false} otherwise.
     */
    public boolean isUserError() {
        return this._tag == Tag.USER_ERROR;
    }

    /**
     * Returns an instance of {@link MarkdownConversionApiV2Error}
     * that has its tag set to {@link Tag#USER_ERROR}.
     *
     * @param value  String value to assign to this instance.
     *
     * @return Instance of {@code MarkdownConversionApiV2Error} with its
     *     tag set to {@code USER_ERROR}.
     *
     * @throws IllegalArgumentException  If {@code value} is {@code null}.
     */
    public static MarkdownConversionApiV2Error userError(String value) {
        // Same guarantee as serverError: a USER_ERROR instance always holds a non-null string,
        // which equals relies on.
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        return new MarkdownConversionApiV2Error().withTagAndUserError(Tag.USER_ERROR, value);
    }

    /**
     * Returns the String value associated with this instance if {@link
     * #isUserError} is {@code true}.
     *
     * @return The String value associated with this instance.
     *
     * @throws IllegalStateException  If {@link #isUserError} is {@code false}.
     */
    public String getUserErrorValue() {
        if (this._tag != Tag.USER_ERROR) {
            throw new IllegalStateException("Invalid tag: required Tag.USER_ERROR, but was Tag." + _tag.name());
        }
        return userErrorValue;
    }

    /**
     * Returns {@code true} if this instance has tag {@link
     * Tag#UNSUPPORTED_FORMAT_ERROR}, {@code false} otherwise.
     */
    public boolean isUnsupportedFormatError() {
        return this._tag == Tag.UNSUPPORTED_FORMAT_ERROR;
    }

    /**
     * Returns {@code true} if this instance has tag {@link
     * Tag#LINK_DOWNLOAD_DISABLED_ERROR}, {@code false} otherwise.
     */
    public boolean isLinkDownloadDisabledError() {
        return this._tag == Tag.LINK_DOWNLOAD_DISABLED_ERROR;
    }

    /**
     * Returns {@code true} if this instance has tag {@link
     * Tag#SHARED_LINK_PASSWORD_PROTECTED}, {@code false} otherwise.
     */
    public boolean isSharedLinkPasswordProtected() {
        return this._tag == Tag.SHARED_LINK_PASSWORD_PROTECTED;
    }

    /**
     * Returns {@code true} if this instance has tag {@link
     * Tag#LIMIT_EXCEEDED_ERROR}, {@code false} otherwise.
     */
    public boolean isLimitExceededError() {
        return this._tag == Tag.LIMIT_EXCEEDED_ERROR;
    }

    /**
     * Returns {@code true} if this instance has tag {@link
     * Tag#CONVERSION_FAILURE_ERROR}, {@code false} otherwise.
     */
    public boolean isConversionFailureError() {
        return this._tag == Tag.CONVERSION_FAILURE_ERROR;
    }

    /**
     * Returns {@code true} if this instance has tag {@link Tag#OTHER},
     * {@code false} otherwise.
     */
    public boolean isOther() {
        return this._tag == Tag.OTHER;
    }

    @Override
    public int hashCode() {
        // Hashes both payload fields; the unused one is always null, so hashCode agrees with
        // equals, which compares only the payload of the current tag.
        return java.util.Arrays.hashCode(new Object [] {this._tag, this.serverErrorValue, this.userErrorValue});
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        else if (obj == null) {
            return false;
        }
        else if (obj instanceof MarkdownConversionApiV2Error) {
            MarkdownConversionApiV2Error other = (MarkdownConversionApiV2Error) obj;
            // Tags must match first; a SERVER_ERROR and a USER_ERROR with the same text are never
            // equal.
            if (this._tag != other._tag) {
                return false;
            }
            switch (_tag) {
                case SERVER_ERROR:
                    // The identity check covers the shared-reference case; the factory guarantees
                    // the payload is non-null, so the equals call cannot throw.
                    return (this.serverErrorValue == other.serverErrorValue) || (this.serverErrorValue.equals(other.serverErrorValue));
                case USER_ERROR:
                    return (this.userErrorValue == other.userErrorValue) || (this.userErrorValue.equals(other.userErrorValue));
                case UNSUPPORTED_FORMAT_ERROR:
                    return true;
                case LINK_DOWNLOAD_DISABLED_ERROR:
                    return true;
                case SHARED_LINK_PASSWORD_PROTECTED:
                    return true;
                case LIMIT_EXCEEDED_ERROR:
                    return true;
                case CONVERSION_FAILURE_ERROR:
                    return true;
                case OTHER:
                    return true;
                // Unreachable while every Tag constant has a case above; a tag added without a
                // case here would make instances unequal even to copies of themselves.
                default:
                    return false;
            }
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

    /**
     * Wire form: payload variants are written as an object with a .tag field plus a field of the
     * same name, e.g. {".tag":"server_error","server_error":"msg"}; the others are written as a
     * bare string such as "limit_exceeded_error".
     */
    static class Serializer extends UnionSerializer<MarkdownConversionApiV2Error> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void serialize(MarkdownConversionApiV2Error value, JsonGenerator g) throws IOException, JsonGenerationException {
            switch (value.tag()) {
                case SERVER_ERROR:
                    g.writeStartObject();
                    writeTag("server_error", g);
                    g.writeFieldName("server_error");
                    StoneSerializers.string().serialize(value.serverErrorValue, g);
                    g.writeEndObject();
                    break;
                case USER_ERROR:
                    g.writeStartObject();
                    writeTag("user_error", g);
                    g.writeFieldName("user_error");
                    StoneSerializers.string().serialize(value.userErrorValue, g);
                    g.writeEndObject();
                    break;
                case UNSUPPORTED_FORMAT_ERROR:
                    g.writeString("unsupported_format_error");
                    break;
                case LINK_DOWNLOAD_DISABLED_ERROR:
                    g.writeString("link_download_disabled_error");
                    break;
                case SHARED_LINK_PASSWORD_PROTECTED:
                    g.writeString("shared_link_password_protected");
                    break;
                case LIMIT_EXCEEDED_ERROR:
                    g.writeString("limit_exceeded_error");
                    break;
                case CONVERSION_FAILURE_ERROR:
                    g.writeString("conversion_failure_error");
                    break;
                // OTHER is written as "other", so a value received as an unknown tag is sent back
                // as "other", not as its original name.
                default:
                    g.writeString("other");
                    break;
            }
        }

        @Override
        public MarkdownConversionApiV2Error deserialize(JsonParser p) throws IOException, JsonParseException {
            MarkdownConversionApiV2Error value;
            boolean collapsed;
            String tag;
            // Accepts both the bare-string form and the object form; only the object form needs
            // its closing brace consumed afterwards.
            if (p.getCurrentToken() == JsonToken.VALUE_STRING) {
                collapsed = true;
                tag = getStringValue(p);
                // Moves past the string so the parser is left on the token after this value, as it
                // is after the object form.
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
            if ("server_error".equals(tag)) {
                // The payload must sit in a field with the tag's name right after .tag; any other
                // field name there is rejected by expectField.
                expectField("server_error", p);
                value = MarkdownConversionApiV2Error.serverError(StoneSerializers.string().deserialize(p));
            }
            else if ("user_error".equals(tag)) {
                expectField("user_error", p);
                value = MarkdownConversionApiV2Error.userError(StoneSerializers.string().deserialize(p));
            }
            else if ("unsupported_format_error".equals(tag)) {
                value = MarkdownConversionApiV2Error.UNSUPPORTED_FORMAT_ERROR;
            }
            else if ("link_download_disabled_error".equals(tag)) {
                value = MarkdownConversionApiV2Error.LINK_DOWNLOAD_DISABLED_ERROR;
            }
            else if ("shared_link_password_protected".equals(tag)) {
                value = MarkdownConversionApiV2Error.SHARED_LINK_PASSWORD_PROTECTED;
            }
            else if ("limit_exceeded_error".equals(tag)) {
                value = MarkdownConversionApiV2Error.LIMIT_EXCEEDED_ERROR;
            }
            else if ("conversion_failure_error".equals(tag)) {
                value = MarkdownConversionApiV2Error.CONVERSION_FAILURE_ERROR;
            }
            else {
                value = MarkdownConversionApiV2Error.OTHER;
            }
            // Skips any extra fields, for example the fields of a variant this client does not
            // know, so the parser ends on the closing brace.
            if (!collapsed) {
                skipFields(p);
                expectEndObject(p);
            }
            return value;
        }
    }
}
