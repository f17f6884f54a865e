package com.smaato.sdk.adapters.admob;

public final class R {

    private R() {
    } // prevent instantiation
}
