/*
 * Carries a user ID, whether it changed, and optionally the earlier ID.
 */
package com.draratix.android

/**
 * previousUserId stays null unless the caller passes one.
 */
data class UserIDResult(val hasChanged: Boolean, val userId: String, val previousUserId: String? = null)
