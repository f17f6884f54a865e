/*
 * Collects arguments for an asynchronous markdown request by filling a shared
 * GetMarkdownArgs.Builder through chained calls. start then builds the arguments and hands them to
 * the client, which launches the request and returns a LaunchResultBase.
 */
package com.dropbox.core.v2.riviera;

import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.async.LaunchResultBase;

// struct riviera::get_markdown_arg

/**
 * Builder for an asynchronous markdown request.  Stores arguments
 * into an {@link com.dropbox.core.v2.riviera.GetMarkdownArgs}.
 *
 * <p>To make this request, call {@link DbxAppGetMarkdownAsyncBuilder#start}.</p>
 *
 */
public class DbxAppGetMarkdownAsyncBuilder {
    private final DbxAppRivieraRequests _client;
    private final GetMarkdownArgs.Builder _builder;

    /**
     * Package-private, so it is created inside this package. The builder is kept by reference, so
     * changes made here are visible to anyone else who holds it.
     */
    DbxAppGetMarkdownAsyncBuilder(DbxAppRivieraRequests client, GetMarkdownArgs.Builder builder) {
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
     * Each setter forwards to the wrapped builder and returns this so calls can be chained.
     */
    public DbxAppGetMarkdownAsyncBuilder withFileIdOrUrl(FileIdOrUrl fileIdOrUrl) {
        _builder.withFileIdOrUrl(fileIdOrUrl);
        return this;
    }

    public DbxAppGetMarkdownAsyncBuilder withEnableOcr(Boolean enableOcr) {
        _builder.withEnableOcr(enableOcr);
        return this;
    }

    public DbxAppGetMarkdownAsyncBuilder withEmbedImages(Boolean embedImages) {
        _builder.withEmbedImages(embedImages);
        return this;
    }

    
    /**
     * Builds arguments from the builder's current state every time it is called. Calling it twice
     * launches two requests.
     */
    public LaunchResultBase start() throws DbxApiException, DbxException {
        GetMarkdownArgs args = _builder.build();
        return _client.getMarkdownAsync(args);
    }
}
