/*
 * Carries the markdown text produced by a completed conversion and converts it to and from JSON
 * through the nested Serializer. The text is required: the constructor rejects null, while the
 * no-argument constructor and the deserializer fall back to an empty string.
 * GetMarkdownAsyncCheckResult wraps one of these under its complete tag and writes it collapsed,
 * so the markdown field sits beside the tag in one object.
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

// struct com.dropbox.core.v2.riviera.GetMarkdownResult

public class GetMarkdownResult {
    /**
     * Never null, which lets equals call markdown.equals directly after the identity check.
     */
    @Nonnull protected final String markdown;

    public GetMarkdownResult(@Nonnull String markdown) {
        if (markdown == null) {
            throw new IllegalArgumentException("Required value for 'markdown' is null");
        }
        this.markdown = markdown;
    }

    public GetMarkdownResult() {
        this("");
    }

    @Nonnull
    public String getMarkdown() {
        return markdown;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {this.markdown});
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
            GetMarkdownResult other = (GetMarkdownResult) obj;
            return (markdown == other.markdown || markdown.equals(other.markdown))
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

    static class Serializer extends StructSerializer<GetMarkdownResult> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void serialize(GetMarkdownResult value, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            // Braces are written only when not collapsed. In collapsed form, the markdown field
            // joins an object that the caller opened and will close.
            if (!collapse) {
                g.writeStartObject();
            }
            g.writeFieldName("markdown");
            StoneSerializers.string().serialize(value.markdown, g);
            if (!collapse) {
                g.writeEndObject();
            }
        }

        @Override
        public GetMarkdownResult deserialize(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            // If the input has no markdown field, the result holds an empty string rather than
            // failing the null check in the constructor.
            String markdown = "";

            if (!collapsed) {
                expectStartObject(p);
                tag = readTag(p);
            }
            // Any tag causes a parse failure, because this struct has no subtypes to dispatch to.
            if (tag != null) {
                throw new JsonParseException(p, "No subtype found that matches tag: \"" + tag + "\"");
            }
            while (p.getCurrentToken() == JsonToken.FIELD_NAME) {
                String field = p.getCurrentName();
                p.nextToken();

                if ("markdown".equals(field)) {
                    markdown = StoneSerializers.string().deserialize(p);
                }
                else {
                    // Other fields are skipped; a repeated markdown field keeps the last value
                    // read.
                    skipValue(p);
                }
            }

            GetMarkdownResult value = new GetMarkdownResult(markdown);
            if (!collapsed) {
                expectEndObject(p);
            }
            // Logging happens after the closing brace is consumed in the uncollapsed case, so the
            // parser has already moved past this object.
            StoneDeserializerLogger.log(value, value.toStringMultiline());
            return value;
        }
    }
}
