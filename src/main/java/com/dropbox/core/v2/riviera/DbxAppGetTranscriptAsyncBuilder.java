/*
 * Wraps a GetTranscriptArgs.Builder so the transcript options can be set through chained calls.
 * start builds the arguments and passes them to the client's getTranscriptAsync, returning the
 * LaunchResultBase it gives back. Nothing is sent until start is called.
 */
package com.dropbox.core.v2.riviera;

import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.async.LaunchResultBase;

// struct riviera::get_transcript_arg

/**
 * Builder for an asynchronous transcript request.  Stores arguments into
 * an {@link com.dropbox.core.v2.riviera.GetTranscriptArgs}.
 *
 * <p>To make this request, call {@link DbxAppGetTranscriptAsyncBuilder#start}.</p>
 *
 */
public class DbxAppGetTranscriptAsyncBuilder {
    private final DbxAppRivieraRequests _client;
    private final GetTranscriptArgs.Builder _builder;

    /**
     * A null client or builder fails at once with a NullPointerException that names the field. The
     * builder is stored as given, not copied.
     */
    DbxAppGetTranscriptAsyncBuilder(DbxAppRivieraRequests client, GetTranscriptArgs.Builder builder) {
        if (client == null) {
            throw new NullPointerException("_client");
        }
        this._client = client;
        if (builder == null) {
            throw new NullPointerException("_builder");
        }
        this._builder = builder;
    }

    /**
     * Like the other setters, this only forwards to the wrapped builder; any checks on the value
     * happen there.
     */
    public DbxAppGetTranscriptAsyncBuilder withFileIdOrUrl(FileIdOrUrl fileIdOrUrl) {
        _builder.withFileIdOrUrl(fileIdOrUrl);
        return this;
    }

    public DbxAppGetTranscriptAsyncBuilder withTimestampLevel(TimestampLevel timestampLevel) {
        _builder.withTimestampLevel(timestampLevel);
        return this;
    }

    public DbxAppGetTranscriptAsyncBuilder withIncludedSpecialWords(String includedSpecialWords) {
        _builder.withIncludedSpecialWords(includedSpecialWords);
        return this;
    }

    public DbxAppGetTranscriptAsyncBuilder withAudioLanguage(String audioLanguage) {
        _builder.withAudioLanguage(audioLanguage);
        return this;
    }

    
    /**
     * Builds from whatever the builder holds at this moment, so setters called after start affect
     * only later calls to start.
     */
    public LaunchResultBase start() throws DbxApiException, DbxException {
        GetTranscriptArgs args = _builder.build();
        return _client.getTranscriptAsync(args);
    }
}
