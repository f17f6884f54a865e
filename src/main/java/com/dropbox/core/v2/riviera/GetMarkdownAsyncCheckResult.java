package com.dropbox.core.v2.riviera;

import com.dropbox.core.stone.UnionSerializer;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Arrays;

// union com.dropbox.core.v2.riviera.GetMarkdownAsyncCheckResult
public final class GetMarkdownAsyncCheckResult {
    // union field tag.
    private Tag _tag;

    @SuppressWarnings("checkstyle:DefaultComesLast")
    public enum Tag {
        /**
         * The job is still running.
         */
        IN_PROGRESS,
        
        /**
         * The job has finished.
         */
        COMPLETE,
        
        /**
         * The job has finished but an error happened.
         */
        FAILED,
        
        /**
         * Catch-all used for unknown tag values returned by the Dropbox servers.
         */
        OTHER; // *catch_all
    }

    // union field complete
    private GetMarkdownResult completeValue;

    // union field failed
    private GetMarkdownAsyncError failedValue;

    /**
     * The job is still running.
     */
    public static final GetMarkdownAsyncCheckResult IN_PROGRESS = (new GetMarkdownAsyncCheckResult()).withTag(Tag.IN_PROGRESS);

    /**
     * Catch-all used for unknown tag values returned by the Dropbox servers.
     */
    public static final GetMarkdownAsyncCheckResult OTHER = new GetMarkdownAsyncCheckResult().withTag(Tag.OTHER);

    /**
     * Private so instances come only from the shared constants or the complete and failed
     * factories.
     */
    private GetMarkdownAsyncCheckResult() {
    }

    /**
     * Returns a new object rather than mutating this one, so the shared IN_PROGRESS and OTHER
     * constants are never changed after creation.
     */
    private GetMarkdownAsyncCheckResult withTag(Tag tag) {
        GetMarkdownAsyncCheckResult result = new GetMarkdownAsyncCheckResult();
        result._tag = tag;
        return result;
    }

    /**
     * Only completeValue is set; failedValue stays null, so at most one payload field is ever
     * non-null.
     */
    private GetMarkdownAsyncCheckResult withTagAndComplete(Tag tag, GetMarkdownResult value) {
        GetMarkdownAsyncCheckResult result = new GetMarkdownAsyncCheckResult();
        result._tag = tag;
        result.completeValue = value;
        return result;
    }

    private GetMarkdownAsyncCheckResult withTagAndFailed(Tag tag, GetMarkdownAsyncError value) {
        GetMarkdownAsyncCheckResult result = new GetMarkdownAsyncCheckResult();
        result._tag = tag;
        result.failedValue = value;
        return result;
    }

    public Tag tag() {
        return _tag;
    }

    /**
     * Returns {@code true} if this instance has the tag {@link Tag#IN_PROGRESS}.
     */
    public boolean isInProgress() {
        return _tag == Tag.IN_PROGRESS;
    }

    /**
     * Returns {@code true} if this instance has the tag {@link Tag#COMPLETE}.
     */
    public boolean isComplete() {
        return _tag == Tag.COMPLETE;
    }

    /**
     * Creates an instance tagged as {@link Tag#COMPLETE}.
     *
     * @param value  The result to be associated with this union. Must not be {@code null}.
     * @return Instance of {@code GetMarkdownAsyncCheckResult} with its tag set to {@link Tag#COMPLETE}.
     * @throws IllegalArgumentException If {@code value} is {@code null}.
     */
    public static GetMarkdownAsyncCheckResult complete(GetMarkdownResult value) {
        // Rejecting null here keeps the invariant that a COMPLETE instance always has a payload,
        // which equals relies on.
        if (value == null) {
              throw new IllegalArgumentException("Value is null");
        }
        return new GetMarkdownAsyncCheckResult().withTagAndComplete(Tag.COMPLETE, value);
    }

    /**
     * <p> This instance must be tagged as {@link Tag#COMPLETE}. </p>
     *
     * @return The result associated with this instance, if {@link #isComplete} is {@code true}.
     * @throws IllegalStateException If {@link #isComplete} is {@code false}.
     */
    public GetMarkdownResult getCompleteValue() {
        // Reading the payload under another tag fails fast instead of returning null.
        if (_tag != Tag.COMPLETE) {
            throw new IllegalStateException("Invalid tag: required Tag.COMPLETE, but was Tag." + _tag.name());
        }
        return completeValue;
    }

    /**
     * Returns {@code true} if this instance has the tag {@link Tag#FAILED}.
     */
    public boolean isFailed() {
        return _tag == Tag.FAILED;
    }

    /**
     * Creates an instance tagged as {@link Tag#FAILED}.
     *
     * @param value  The error to be associated with this union. Must not be {@code null}.
     * @return Instance of {@code GetMarkdownAsyncCheckResult} with its tag set to {@link Tag#FAILED}.
     * @throws IllegalArgumentException If {@code value} is {@code null}.
     */
    public static GetMarkdownAsyncCheckResult failed(GetMarkdownAsyncError value) {
        // Same non-null rule as complete, so equals can call failedValue.equals without a null
        // check.
        if (value == null) {
              throw new IllegalArgumentException("Value is null");
        }
        return new GetMarkdownAsyncCheckResult().withTagAndFailed(Tag.FAILED, value);
    }

    /**
     * <p> This instance must be tagged as {@link Tag#FAILED}. </p>
     *
     * @return The error associated with this instance, if {@link #isFailed} is {@code true}.
     * @throws IllegalStateException If {@link #isFailed} is {@code false}.
     */
    public GetMarkdownAsyncError getFailedValue() {
        if (_tag != Tag.FAILED) {
            throw new IllegalStateException("Invalid tag: required Tag.FAILED, but was Tag." + _tag.name());
        }
        return failedValue;
    }

    /**
     * Returns {@code true} if this instance has the tag {@link Tag#OTHER}.
     *
     * <p> Catch-all used for unknown tag values returned by the Dropbox servers. </p>
     */
    public boolean isOther() {
        return this._tag == Tag.OTHER;
    }

    public int hashCode() {
        // Unused payload fields are null and hash as zero, so instances with equal tags and
        // payloads hash equally.
        return Arrays.hashCode(new Object [] {_tag, completeValue, failedValue});
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj instanceof GetMarkdownAsyncCheckResult) {
            GetMarkdownAsyncCheckResult other = (GetMarkdownAsyncCheckResult) obj;
            if (this._tag != other._tag) {
                return false;
            }
            // Only the payload belonging to the tag is compared; the tags already match at this
            // point.
            switch (this._tag) {
                case COMPLETE: 
                    // Safe to dereference because the factory forbids a null payload for COMPLETE.
                    return this.completeValue == other.completeValue
 || this.completeValue.equals(other.completeValue);
                case FAILED: 
                    return this.failedValue == other.failedValue
 || this.failedValue.equals(other.failedValue);
                case IN_PROGRESS: 
                case OTHER: 
                    // Tags without a payload are equal once the tags match.
                    return true;
                default: 
                    return false;
            }
        } else {
            return false;
        }
     }

    public String toString() {
        return Serializer.INSTANCE.serialize(this, false);
    }

    public String toStringMultiline() {
        return Serializer.INSTANCE.serialize(this, true);
    }

    static class Serializer extends UnionSerializer<GetMarkdownAsyncCheckResult> {

        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void serialize(GetMarkdownAsyncCheckResult value, JsonGenerator g) throws IOException, JsonGenerationException {
            switch (value.tag()) {
                case IN_PROGRESS: 
                    // Payload-free tags are written as a bare string rather than an object.
                    g.writeString("in_progress");
                    break;
                case COMPLETE: 
                    g.writeStartObject();
                    writeTag("complete", g);
                    // Written collapsed so the result's fields sit in the same object as ".tag".
                    GetMarkdownResult.Serializer.INSTANCE.serialize(value.completeValue, g, true);
                    g.writeEndObject();
                    break;
                case FAILED: 
                    g.writeStartObject();
                    writeTag("failed", g);
                    GetMarkdownAsyncError.Serializer.INSTANCE.serialize(value.failedValue, g, true);
                    g.writeEndObject();
                    break;
                case OTHER: 
                    g.writeString("other");
                    break;
            }
        }

        @Override
        public GetMarkdownAsyncCheckResult deserialize(JsonParser p) throws IOException, JsonParseException {
            boolean collapsed;
            String tag;
            // Accepts both the bare-string form and the object form that serialize produces.
            if (p.getCurrentToken() == JsonToken.VALUE_STRING) {
                collapsed = true;
                tag = getStringValue(p);
                p.nextToken();
            } else {
                collapsed = false;
                expectStartObject(p);
                tag = readTag(p);
            }
            // Neither a string nor an object with ".tag" can be mapped to a variant.
            if (tag == null) {
                throw new JsonParseException(p, "Required field missing: .tag");
            }
            GetMarkdownAsyncCheckResult value;
            if ("in_progress".equals(tag)) {
                // Reuses the shared constant instead of allocating a new instance.
                value = GetMarkdownAsyncCheckResult.IN_PROGRESS;
            }
            else if ("complete".equals(tag)) {
                // The payload fields share the tag's object, so the struct is read collapsed.
                GetMarkdownResult f = GetMarkdownResult.Serializer.INSTANCE.deserialize(p, true);
                value = GetMarkdownAsyncCheckResult.complete(f);
            }
            else if ("failed".equals(tag)) {
                GetMarkdownAsyncError f = GetMarkdownAsyncError.Serializer.INSTANCE.deserialize(p, true);
                value = GetMarkdownAsyncCheckResult.failed(f);
            }
            else {
                // Any unrecognised tag becomes OTHER so newer server variants do not fail parsing.
                value = GetMarkdownAsyncCheckResult.OTHER;
            }
            if (!collapsed) {
                // Leftover fields, including those of an unknown tag's payload, are skipped before
                // the closing brace.
                skipFields(p);
                expectEndObject(p);
            }
            return value;
        }
    }
}
