/*
 * Represents a request argument with no fields, so every instance is interchangeable. It
 * serializes to an empty JSON object, or to nothing when collapsed. Deserialization only checks
 * the enclosing braces and that no tag is present.
 */
package com.dropbox.core.v2.account;

import com.dropbox.core.stone.StoneDeserializerLogger;
import com.dropbox.core.stone.StructSerializer;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

class DeleteProfilePhotoArg {
    public DeleteProfilePhotoArg() {
        super();
    }

    @Override
    public int hashCode() {
        // Hashes the class's string form, so all instances of this class share one hash code,
        // consistent with equals.
        return getClass().toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // With no fields to compare, any object of exactly this class counts as equal.
        if (obj.getClass().equals(this.getClass())) {
            DeleteProfilePhotoArg other = (DeleteProfilePhotoArg) obj;
            return true;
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

    static class Serializer extends StructSerializer<DeleteProfilePhotoArg> {
        public final static DeleteProfilePhotoArg.Serializer INSTANCE = new DeleteProfilePhotoArg.Serializer();

        public void serialize(DeleteProfilePhotoArg value, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            if (!collapse) {
                g.writeStartObject();
            }
            if (!collapse) {
                g.writeEndObject();
            }
        }

        /**
         * No field loop runs here; after the tag check the parser goes straight to expecting the
         * end of the object.
         */
        public DeleteProfilePhotoArg deserialize(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            if (!collapsed) {
                this.expectStartObject(p);
                tag = this.readTag(p);
            }
            if (tag != null) {
                throw new JsonParseException(p, "No subtype found that matches tag: \"" + tag + "\"");
            }
            DeleteProfilePhotoArg value = new DeleteProfilePhotoArg();
            if (!collapsed) {
                this.expectEndObject(p);
            }
            StoneDeserializerLogger.log(value, value.toStringMultiline());
            return value;
        }

    }

}
