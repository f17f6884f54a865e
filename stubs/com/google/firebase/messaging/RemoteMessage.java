// Plain stand-in for com.google.firebase.messaging.RemoteMessage, not the real SDK, which is not
// served here. The project only receives it and reads nothing from it.
package com.google.firebase.messaging;

public final class RemoteMessage {
}
