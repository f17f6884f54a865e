/*
 * Plain stand-in for com.smaato.sdk.core.Config of the Smaato SDK (not the real SDK): the settings
 * the project passes to SmaatoSdk.init; no Smaato server is reached from here, so they go unused.
 */
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

public final class Config {
    private Config() {}

    public static ConfigBuilder builder() { return new ConfigBuilder(); }

    public static final class ConfigBuilder {
        public ConfigBuilder setLogLevel(LogLevel logLevel) { return this; }

        public ConfigBuilder setHttpsOnly(boolean httpsOnly) { return this; }

        public Config build() { return new Config(); }
    }
}
