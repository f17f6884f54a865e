/*
 * Plain stand-in for com.smaato.sdk.core.log.LogLevel of the Smaato SDK (not the real SDK).
 */
package com.smaato.sdk.core.log;

public enum LogLevel { DEBUG, ERROR }
