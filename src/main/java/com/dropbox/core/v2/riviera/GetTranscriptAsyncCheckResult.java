/*
 * Models the outcome of polling an asynchronous transcript job as a tagged union: in progress,
 * complete with a GetTranscriptResult, failed with a GetTranscriptAsyncError, or another state.
 * Only the payload field that matches the tag is set, and the other stays null. Payload-free
 * states are shared constants, while payload states come from the complete and failed factories,
 * which reject null. The nested Serializer writes payload-free states as a bare string and payload
 * states as an object holding the tag plus the payload's fields inline, and reads both shapes
 * back.
 */
package com.dropbox.core.v2.riviera;

import com.dropbox.core.stone.UnionSerializer;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Arrays;

public final class GetTranscriptAsyncCheckResult {

    /**
     * OTHER also stands for any tag the deserializer does not recognise.
     */
    public enum Tag {
        IN_PROGRESS,
        COMPLETE,
        FAILED,
        OTHER
    }

    /**
     * At most one of completeValue and failedValue is non-null: completeValue only under COMPLETE
     * and failedValue only under FAILED.
     */
    private Tag _tag;
    private GetTranscriptResult completeValue;
    private GetTranscriptAsyncError failedValue;

    private GetTranscriptAsyncCheckResult() {
    }

    public Tag tag() {
        return _tag;
    }

    /**
     * withTag returns a new instance rather than setting the receiver, so the instance created
     * just to call it is discarded.
     */
    public static final GetTranscriptAsyncCheckResult IN_PROGRESS = new GetTranscriptAsyncCheckResult().withTag(GetTranscriptAsyncCheckResult.Tag.IN_PROGRESS);

    public static final GetTranscriptAsyncCheckResult OTHER = new GetTranscriptAsyncCheckResult().withTag(GetTranscriptAsyncCheckResult.Tag.OTHER);

    public boolean isInProgress() {
        return this._tag == GetTranscriptAsyncCheckResult.Tag.IN_PROGRESS;
    }

    public boolean isComplete() {
        return this._tag == GetTranscriptAsyncCheckResult.Tag.COMPLETE;
    }

    public static GetTranscriptAsyncCheckResult complete(GetTranscriptResult value) {
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        return new GetTranscriptAsyncCheckResult()
                .withTagAndComplete(GetTranscriptAsyncCheckResult.Tag.COMPLETE, value);
    }

    /**
     * This accessor is guarded by the tag: calling it on any other variant throws
     * IllegalStateException naming the actual tag, e.g. "...but was Tag.IN_PROGRESS".
     */
    public GetTranscriptResult getCompleteValue() {
        if (this._tag != GetTranscriptAsyncCheckResult.Tag.COMPLETE) {
            throw new IllegalStateException("Invalid tag: required Tag.COMPLETE, but was Tag." + _tag.name());
        }
        return completeValue;
    }

    public boolean isFailed() {
        return this._tag == GetTranscriptAsyncCheckResult.Tag.FAILED;
    }

    public static GetTranscriptAsyncCheckResult failed(GetTranscriptAsyncError value) {
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        return new GetTranscriptAsyncCheckResult()
                .withTagAndFailed(GetTranscriptAsyncCheckResult.Tag.FAILED, value);
    }

    public GetTranscriptAsyncError getFailedValue() {
        if (this._tag != GetTranscriptAsyncCheckResult.Tag.FAILED) {
            throw new IllegalStateException("Invalid tag: required Tag.FAILED, but was Tag." + _tag.name());
        }
        return failedValue;
    }

    public boolean isOther() {
        return this._tag == GetTranscriptAsyncCheckResult.Tag.OTHER;
    }

    /**
     * Each with* helper builds a fresh object and leaves the receiver untouched, which is what
     * lets the static constants be built from a throwaway instance.
     */
    private GetTranscriptAsyncCheckResult withTag(Tag _tag) {
        GetTranscriptAsyncCheckResult result = new GetTranscriptAsyncCheckResult();
        result._tag = _tag;
        return result;
    }

    private GetTranscriptAsyncCheckResult withTagAndComplete(Tag _tag, GetTranscriptResult value) {
        GetTranscriptAsyncCheckResult result = new GetTranscriptAsyncCheckResult();
        result._tag = _tag;
        result.completeValue = value;
        return result;
    }

    private GetTranscriptAsyncCheckResult withTagAndFailed(Tag _tag, GetTranscriptAsyncError value) {
        GetTranscriptAsyncCheckResult result = new GetTranscriptAsyncCheckResult();
        result._tag = _tag;
        result.failedValue = value;
        return result;
    }

    /**
     * Both payload fields are hashed; the unused one is null, which Arrays.hashCode treats as
     * zero, so the tag and the live payload decide the result.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this._tag, this.completeValue, this.failedValue});
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof GetTranscriptAsyncCheckResult) {
            GetTranscriptAsyncCheckResult other = (GetTranscriptAsyncCheckResult) obj;
            if (this._tag != other._tag) {
                return false;
            }
            // The tags already match at this point. Payload-free variants are equal on the tag
            // alone, and payload variants compare the payload. The complete and failed factories
            // guarantee the payload is non-null, so calling equals on it cannot throw.
            switch (_tag) {
                case IN_PROGRESS:
                    return true;
                case COMPLETE:
                    if (this.completeValue == other.completeValue || this.completeValue.equals(other.completeValue))
                        return true;
                    else return false;
                case FAILED:
                    if (this.failedValue == other.failedValue || this.failedValue.equals(other.failedValue))
                        return true;
                    else return false;
                case OTHER:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return Serializer.INSTANCE.serialize(this, false);
    }

    public String toStringMultiline() {
        return Serializer.INSTANCE.serialize(this, true);
    }

    static class Serializer
            extends UnionSerializer<GetTranscriptAsyncCheckResult> {
        public static final Serializer INSTANCE = new Serializer();

        /**
         * A payload variant is written as one object: for COMPLETE, the tag "complete" is followed
         * directly by the GetTranscriptResult fields, because the payload serializer runs with
         * collapse true.
         */
        @Override
        public void serialize(GetTranscriptAsyncCheckResult value, JsonGenerator g)
                throws IOException, JsonGenerationException {
            switch (value.tag()) {
                case IN_PROGRESS:
                    g.writeString("in_progress");
                    break;
                case COMPLETE:
                    g.writeStartObject();
                    writeTag("complete", g);
                    GetTranscriptResult.Serializer.INSTANCE.serialize(value.completeValue, g, true);
                    g.writeEndObject();
                    break;
                case FAILED:
                    g.writeStartObject();
                    writeTag("failed", g);
                    GetTranscriptAsyncError.Serializer.INSTANCE.serialize(value.failedValue, g, true);
                    g.writeEndObject();
                    break;
                case OTHER:
                    g.writeString("other");
                    break;
                default:
                    break;
            }
        }

        /**
         * Accepts two shapes: a bare string such as "in_progress", which is read and stepped past,
         * or an object whose tag field is read first. A missing tag in either shape raises
         * JsonParseException.
         */
        @Override
        public GetTranscriptAsyncCheckResult deserialize(JsonParser p)
                throws IOException, JsonParseException {
            String tag;
            boolean collapsed;
            if (p.getCurrentToken() == JsonToken.VALUE_STRING) {
                collapsed = true;
                tag = getStringValue(p);
                p.nextToken();
            } else {
                collapsed = false;
                expectStartObject(p);
                tag = readTag(p);
            }
            if (tag == null) {
                throw new JsonParseException(p, "Required field missing: .tag");
            }

            GetTranscriptAsyncCheckResult value;
            // An unrecognised tag maps to OTHER instead of raising an error.
            if ("in_progress".equals(tag)) {
                value = GetTranscriptAsyncCheckResult.IN_PROGRESS;

            } else if ("complete".equals(tag)) {
                // The payload is read with collapsed true, because the opening brace and the tag
                // were already consumed above.
                value = GetTranscriptAsyncCheckResult.complete(GetTranscriptResult.Serializer.INSTANCE.deserialize(p, true));

            } else if ("failed".equals(tag)) {
                value = GetTranscriptAsyncCheckResult.failed(GetTranscriptAsyncError.Serializer.INSTANCE.deserialize(p, true));

            } else {
                value = GetTranscriptAsyncCheckResult.OTHER;
            }
            // In the object form, any fields left unread (for example the whole body of an unknown
            // tag) are skipped before the closing brace is checked.
            if (!collapsed) {
                skipFields(p);
                expectEndObject(p);
            }
            return value;
        }
    }
}
