/*
 * Plain stand-in for com.draratix.android.sdk.network.NetworkConnection of the bundled ad SDK
 * (not the real SDK): only the type OmSessionScope takes.
 */
package com.draratix.android.sdk.network;

public interface NetworkConnection {
}
