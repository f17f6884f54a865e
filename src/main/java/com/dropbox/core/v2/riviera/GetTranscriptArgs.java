/*
 * Holds the arguments of a transcript request and converts them to and from JSON. The arguments
 * are an optional file id or URL, a timestamp level, a special-words string and an audio-language
 * string. Instances are immutable and come from either the checking constructor or Builder, whose
 * setters replace null with the defaults UNKNOWN and the empty string. The nested Serializer
 * writes snake_case fields and reads them back in any order, filling absent fields with the same
 * defaults and skipping unknown ones.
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

class GetTranscriptArgs {
    /**
     * The only optional field: it may be null, and serialize then leaves the file_id_or_url key
     * out entirely instead of writing a JSON null.
     */
    @Nullable
    protected final FileIdOrUrl fileIdOrUrl;

    @Nonnull
    protected final TimestampLevel timestampLevel;

    @Nonnull
    protected final String includedSpecialWords;

    @Nonnull
    protected final String audioLanguage;

    /**
     * Rejects a null for any of the three required fields with IllegalArgumentException. The
     * checks run in the order timestampLevel, includedSpecialWords, audioLanguage, so the first
     * null in that order names the error. fileIdOrUrl is stored as given, null included.
     */
    public GetTranscriptArgs(@Nullable FileIdOrUrl fileIdOrUrl, @Nonnull TimestampLevel timestampLevel, @Nonnull String includedSpecialWords, @Nonnull String audioLanguage) {
        this.fileIdOrUrl = fileIdOrUrl;
        if (timestampLevel == null) {
            throw new IllegalArgumentException("Required value for 'timestampLevel' is null");
        } else {
            this.timestampLevel = timestampLevel;
            if (includedSpecialWords == null) {
                throw new IllegalArgumentException("Required value for 'includedSpecialWords' is null");
            } else {
                this.includedSpecialWords = includedSpecialWords;
                if (audioLanguage == null) {
                    throw new IllegalArgumentException("Required value for 'audioLanguage' is null");
                } else {
                    this.audioLanguage = audioLanguage;
                }
            }
        }
    }

    /**
     * Uses the same defaults as a fresh Builder and as a JSON object with no fields: no file
     * reference, level UNKNOWN, and empty strings.
     */
    public GetTranscriptArgs() {
        this((FileIdOrUrl)null, TimestampLevel.UNKNOWN, "", "");
    }

    @Nullable
    public FileIdOrUrl getFileIdOrUrl() {
        return this.fileIdOrUrl;
    }

    @Nonnull
    public TimestampLevel getTimestampLevel() {
        return this.timestampLevel;
    }

    @Nonnull
    public String getIncludedSpecialWords() {
        return this.includedSpecialWords;
    }

    @Nonnull
    public String getAudioLanguage() {
        return this.audioLanguage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Hashes exactly the four fields that equals compares, so equal instances always share a hash
     * code.
     */
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.fileIdOrUrl, this.timestampLevel, this.includedSpecialWords, this.audioLanguage});
    }

    /**
     * The exact-class check means an instance of a subclass never equals a plain
     * GetTranscriptArgs, even with identical fields.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else {
            GetTranscriptArgs other;
            FileIdOrUrl thisFileIdOrUrl;
            // The labelled block is left by break only when the classes match and the nullable
            // fileIdOrUrl values match (both null, or equal). Every other path falls through to
            // return false.
            sameFileIdOrUrl: {
                if (obj.getClass().equals(this.getClass())) {
                    other = (GetTranscriptArgs)obj;
                    thisFileIdOrUrl = this.fileIdOrUrl;
                    FileIdOrUrl otherFileIdOrUrl = other.fileIdOrUrl;
                    if (thisFileIdOrUrl == otherFileIdOrUrl || thisFileIdOrUrl != null && thisFileIdOrUrl.equals(otherFileIdOrUrl)) {
                        break sameFileIdOrUrl;
                    }
                }

                return false;
            }

            // The remaining three fields are non-null by the constructor's rule, so equals is
            // called on them without a null check; the identity test first short-cuts shared
            // instances such as interned strings.
            TimestampLevel thisLevel = this.timestampLevel;
            TimestampLevel otherLevel = other.timestampLevel;
            if (thisLevel != otherLevel && !thisLevel.equals(otherLevel)) {
                return false;
            } else {
                String thisValue = this.includedSpecialWords;
                String otherValue = other.includedSpecialWords;
                if (thisValue != otherValue && !thisValue.equals(otherValue)) {
                    return false;
                } else {
                    thisValue = this.audioLanguage;
                    otherValue = other.audioLanguage;
                    if (thisValue != otherValue && !thisValue.equals(otherValue)) {
                        return false;
                    } else {
                        boolean result = true;
                        return result;
                    }
                }
            }
        }
    }

    /**
     * Both string forms come from one Serializer pass: toString gives the compact JSON text and
     * toStringMultiline the multi-line form.
     */
    public String toString() {
        return Serializer.INSTANCE.serialize(this, false);
    }

    public String toStringMultiline() {
        return Serializer.INSTANCE.serialize(this, true);
    }

    static class Serializer extends StructSerializer<GetTranscriptArgs> {
        public static final Serializer INSTANCE = new Serializer();

        Serializer() {
        }

        /**
         * When collapse is true only the fields are written, without enclosing braces, so an
         * object already opened by a caller can host them.
         */
        public void serialize(GetTranscriptArgs value, JsonGenerator generator, boolean collapse) throws IOException, JsonGenerationException {
            if (!collapse) {
                generator.writeStartObject();
            }

            if (value.fileIdOrUrl != null) {
                generator.writeFieldName("file_id_or_url");
                StoneSerializers.nullable(FileIdOrUrl.Serializer.INSTANCE).serialize(value.fileIdOrUrl, generator);
            }

            generator.writeFieldName("timestamp_level");
            TimestampLevel.Serializer.INSTANCE.serialize(value.timestampLevel, generator);
            generator.writeFieldName("included_special_words");
            StoneSerializers.string().serialize(value.includedSpecialWords, generator);
            generator.writeFieldName("audio_language");
            StoneSerializers.string().serialize(value.audioLanguage, generator);
            if (!collapse) {
                generator.writeEndObject();
            }

        }

        /**
         * collapsed means the caller has already consumed the opening brace and any tag. Only the
         * field loop runs here, and the closing brace is left to the caller.
         */
        public GetTranscriptArgs deserialize(JsonParser parser, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            if (!collapsed) {
                expectStartObject(parser);
                tag = readTag(parser);
            }

            Object fileIdOrUrl = null;
            // Defaults for fields absent from the input. They match the no-argument constructor,
            // so an empty object {} decodes to the same value as new GetTranscriptArgs().
            Object timestampLevel = TimestampLevel.UNKNOWN;
            String includedSpecialWords = "";
            String audioLanguage = "";
            // A tag read from an uncollapsed object is always rejected, because this struct has no
            // subtypes to dispatch to.
            if (tag != null) {
                throw new JsonParseException(parser, "No subtype found that matches tag: \"" + tag + "\"");
            } else {
                // Loops while the parser sits on a field name, and each branch consumes exactly
                // one value. Fields may therefore come in any order, a repeated field keeps its
                // last value, and unknown names are skipped.
                while(parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String field = parser.getCurrentName();
                    parser.nextToken();
                    if ("file_id_or_url".equals(field)) {
                        fileIdOrUrl = (FileIdOrUrl)StoneSerializers.nullable(FileIdOrUrl.Serializer.INSTANCE).deserialize(parser);
                    } else if ("timestamp_level".equals(field)) {
                        timestampLevel = TimestampLevel.Serializer.INSTANCE.deserialize(parser);
                    } else if ("included_special_words".equals(field)) {
                        includedSpecialWords = (String)StoneSerializers.string().deserialize(parser);
                    } else if ("audio_language".equals(field)) {
                        audioLanguage = (String)StoneSerializers.string().deserialize(parser);
                    } else {
                        skipValue(parser);
                    }
                }

                // The value is built before expectEndObject, so the closing brace is verified only
                // after construction succeeds.
                GetTranscriptArgs value = new GetTranscriptArgs((FileIdOrUrl)fileIdOrUrl, (TimestampLevel)timestampLevel, includedSpecialWords, audioLanguage);
                if (!collapsed) {
                    expectEndObject(parser);
                }

                // Passes the decoded value and its multi-line text to the deserializer logger
                // before returning.
                StoneDeserializerLogger.log(value, value.toStringMultiline());
                return value;
            }
        }
    }

    /**
     * A mutable builder starting from the same defaults as the no-argument constructor. Each build
     * call yields a new immutable instance, and the builder can be changed and reused afterwards.
     */
    public static class Builder {
        protected FileIdOrUrl fileIdOrUrl = null;
        protected TimestampLevel timestampLevel;
        protected String includedSpecialWords;
        protected String audioLanguage;

        protected Builder() {
            this.timestampLevel = TimestampLevel.UNKNOWN;
            this.includedSpecialWords = "";
            this.audioLanguage = "";
        }

        /**
         * Null is kept as given here, since the file reference is optional.
         */
        public Builder withFileIdOrUrl(FileIdOrUrl fileIdOrUrl) {
            this.fileIdOrUrl = fileIdOrUrl;
            return this;
        }

        /**
         * Null resets the level to UNKNOWN instead of failing, which keeps build from ever
         * reaching the constructor's null check. The two string setters below do the same with the
         * empty string.
         */
        public Builder withTimestampLevel(TimestampLevel timestampLevel) {
            if (timestampLevel != null) {
                this.timestampLevel = timestampLevel;
            } else {
                this.timestampLevel = TimestampLevel.UNKNOWN;
            }

            return this;
        }

        public Builder withIncludedSpecialWords(String includedSpecialWords) {
            if (includedSpecialWords != null) {
                this.includedSpecialWords = includedSpecialWords;
            } else {
                this.includedSpecialWords = "";
            }

            return this;
        }

        public Builder withAudioLanguage(String audioLanguage) {
            if (audioLanguage != null) {
                this.audioLanguage = audioLanguage;
            } else {
                this.audioLanguage = "";
            }

            return this;
        }

        public GetTranscriptArgs build() {
            return new GetTranscriptArgs(this.fileIdOrUrl, this.timestampLevel, this.includedSpecialWords, this.audioLanguage);
        }
    }
}
