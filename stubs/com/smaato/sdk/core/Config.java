/*
 * Plain stand-in for com.smaato.sdk.core.Config of the Smaato SDK (not the real SDK): the
 * settings the project passes to SmaatoSdk.init.
 */
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

public final class Config {
    private final LogLevel logLevel;
    private final boolean httpsOnly;

    private Config(LogLevel logLevel, boolean httpsOnly) {
        this.logLevel = logLevel;
        this.httpsOnly = httpsOnly;
    }

    public LogLevel getLogLevel() { return logLevel; }
    public boolean isHttpsOnly() { return httpsOnly; }

    public static ConfigBuilder builder() { return new ConfigBuilder(); }

    public static final class ConfigBuilder {
        private LogLevel logLevel = LogLevel.INFO;
        private boolean httpsOnly;

        public ConfigBuilder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public ConfigBuilder setHttpsOnly(boolean httpsOnly) {
            this.httpsOnly = httpsOnly;
            return this;
        }

        public Config build() { return new Config(logLevel, httpsOnly); }
    }
}
