/*
 * Plain stand-in for com.draratix.android.sdk.api.data.CalendarEvent of the bundled ad SDK (not
 * the real SDK): the fields of an MRAID calendar event that CalendarEventParser reads.
 */
package com.draratix.android.sdk.api.data

data class CalendarEvent(
    val description: String?,
    val location: String?,
    val summary: String?,
    val start: String?,
    val end: String?,
    val transparency: String?,
    val rule: RecurrenceRule?
)
