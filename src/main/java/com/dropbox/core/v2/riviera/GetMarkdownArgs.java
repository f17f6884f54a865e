/*
 * Holds the request for a markdown conversion and converts it to and from JSON: an optional file
 * reference plus two flags, one for OCR and one for embedded images. Instances are immutable. The
 * Builder collects values step by step, and build() passes them to the three-argument constructor.
 * The nested Serializer writes the fields with snake_case names and reads them back with the same
 * defaults as the no-argument constructor (null, false, false). toString and toStringMultiline
 * both go through Serializer.INSTANCE, and the deserializer calls toStringMultiline to log each
 * value it builds.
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

import javax.annotation.Nullable;

// struct com.dropbox.core.v2.riviera.GetMarkdownArgs

class GetMarkdownArgs {
    /**
     * May be null; the serializer then leaves out file_id_or_url entirely rather than writing a
     * JSON null.
     */
    @Nullable protected final FileIdOrUrl fileIdOrUrl;
    protected final boolean enableOcr;
    protected final boolean embedImages;

    public GetMarkdownArgs(@Nullable FileIdOrUrl fileIdOrUrl,
                           boolean enableOcr,
                           boolean embedImages) {
        this.fileIdOrUrl = fileIdOrUrl;
        this.enableOcr = enableOcr;
        this.embedImages = embedImages;
    }

    public GetMarkdownArgs() {
        this(null, false, false);
    }

    @Nullable
    public FileIdOrUrl getFileIdOrUrl() {
        return fileIdOrUrl;
    }

    public boolean getEnableOcr() {
        return enableOcr;
    }

    public boolean getEmbedImages() {
        return embedImages;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public int hashCode() {
        // Mixes all three fields so that instances equal under equals get the same hash;
        // Arrays.hashCode counts a null file reference as zero.
        return Arrays.hashCode(new Object[] {this.fileIdOrUrl, this.enableOcr, this.embedImages});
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
            GetMarkdownArgs other = (GetMarkdownArgs) obj;
            // The identity test also covers both references being null; otherwise equals is only
            // called on a non-null field.
            return (fileIdOrUrl == other.fileIdOrUrl || (fileIdOrUrl != null && fileIdOrUrl.equals(other.fileIdOrUrl)))
                && this.enableOcr == other.enableOcr
                && this.embedImages == other.embedImages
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
        protected FileIdOrUrl fileIdOrUrl;
        protected boolean enableOcr;
        protected boolean embedImages;

        protected Builder() {
            this.fileIdOrUrl = null;
            this.enableOcr = false;
            this.embedImages = false;
        }

        /**
         * Accepts null, which leaves the built args without a file reference.
         */
        public Builder withFileIdOrUrl(FileIdOrUrl fileIdOrUrl) {
            this.fileIdOrUrl = fileIdOrUrl;
            return this;
        }

        /**
         * Takes a boxed Boolean so null can stand for the default. Null resets the flag to false
         * even if an earlier call set it: withEnableOcr(true) then withEnableOcr(null) builds with
         * enableOcr false.
         */
        public Builder withEnableOcr(Boolean enableOcr) {
            if (enableOcr != null) {
                this.enableOcr = enableOcr;
                return this;
            }
            this.enableOcr = false;
            return this;
        }

        /**
         * Same null handling as withEnableOcr: null means false, whatever was set before.
         */
        public Builder withEmbedImages(Boolean embedImages) {
            if (embedImages != null) {
                this.embedImages = embedImages;
                return this;
            }
            this.embedImages = false;
            return this;
        }

        public GetMarkdownArgs build() {
            return new GetMarkdownArgs(fileIdOrUrl,
                enableOcr,
                embedImages);
        }
    }

    static class Serializer extends StructSerializer<GetMarkdownArgs> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void serialize(GetMarkdownArgs value, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            // With collapse set, only the fields are written, without braces, so an enclosing
            // writer can place them inside its own object next to a tag.
            if (!collapse) {
                g.writeStartObject();
            }
            if (value.fileIdOrUrl != null) {
                g.writeFieldName("file_id_or_url");
                StoneSerializers.nullable(FileIdOrUrl.Serializer.INSTANCE).serialize(value.fileIdOrUrl, g);
            }
            // Both flags are always written, even when false, unlike the optional file reference
            // above.
            g.writeFieldName("enable_ocr");
            StoneSerializers.boolean_().serialize(value.enableOcr, g);
            g.writeFieldName("embed_images");
            StoneSerializers.boolean_().serialize(value.embedImages, g);
            if (!collapse) {
                g.writeEndObject();
            }
        }

        @Override
        public GetMarkdownArgs deserialize(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            FileIdOrUrl fileIdOrUrl = null;
            Boolean enableOcr = false;
            Boolean embedImages = false;

            // A collapsed call starts on the first field, so only the uncollapsed path consumes
            // the opening brace and any .tag field.
            if (!collapsed) {
                expectStartObject(p);
                tag = readTag(p);
            }
            // This struct has no subtypes, so any tag read from the object causes a parse failure
            // rather than being ignored.
            if (tag != null) {
                throw new JsonParseException(p, "No subtype found that matches tag: \"" + tag + "\"");
            }
            // Loops while the parser sits on a field name. Unknown fields are skipped, a repeated
            // field keeps its last value, and absent fields keep the defaults set above.
            while (p.getCurrentToken() == JsonToken.FIELD_NAME) {
                String field = p.getCurrentName();
                p.nextToken();

                if ("file_id_or_url".equals(field)) {
                    fileIdOrUrl = StoneSerializers.nullable(FileIdOrUrl.Serializer.INSTANCE).deserialize(p);
                }
                else if ("enable_ocr".equals(field)) {
                    enableOcr = StoneSerializers.boolean_().deserialize(p);
                }
                else if ("embed_images".equals(field)) {
                    embedImages = StoneSerializers.boolean_().deserialize(p);
                }
                else {
                    skipValue(p);
                }
            }

            GetMarkdownArgs value = new GetMarkdownArgs(fileIdOrUrl,
                enableOcr,
                embedImages);
            if (!collapsed) {
                expectEndObject(p);
            }
            StoneDeserializerLogger.log(value, value.toStringMultiline());
            return value;
        }
    }
}
