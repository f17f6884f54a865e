/*
 * Converts a calendar event given as a JSON string into a map of Android CalendarContract event
 * columns plus beginTime and endTime entries. parseEvent first reads the JSON into a CalendarEvent
 * wrapped in a Result, handing the recurrence object to RecurrenceRuleParser. It then checks the
 * fields and translates them, building an RFC 5545 RRULE string through the format helpers. Those
 * helpers check each number against its allowed range and throw IllegalArgumentException on empty
 * lists or bad values, and the caller of parseEvent receives these unchanged. No instance state is
 * kept between calls.
 */
package com.draratix.android.sdk.calendar

import android.annotation.SuppressLint
import android.provider.CalendarContract
import com.draratix.android.sdk.api.data.CalendarEvent
import com.draratix.android.sdk.api.data.RecurrenceRuleParser
import com.draratix.android.sdk.utility.ErrorResult
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.Result
import com.draratix.android.sdk.utility.SuccessResult
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

internal class CalendarEventParser() {
    companion object {
        /**
         * SimpleDateFormat patterns covering dates with or without dashes and times with or
         * without colons, with optional seconds and milliseconds. The zone is X (ISO offset, which
         * allows Z), Z (RFC 822 form such as +0100) or absent. Within each group, patterns with
         * more fields come before shorter ones, and X comes before Z.
         */
        @JvmField
        val DATE_FORMATS = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssX",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mmX",
            "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyyMMdd'T'HH:mm:ss.SSSX",
            "yyyyMMdd'T'HH:mm:ss.SSSZ",
            "yyyyMMdd'T'HH:mm:ssX",
            "yyyyMMdd'T'HH:mm:ssZ",
            "yyyyMMdd'T'HH:mmX",
            "yyyyMMdd'T'HH:mmZ",
            "yyyyMMdd'T'HH:mm:ss.SSS",
            "yyyyMMdd'T'HH:mm:ss",
            "yyyyMMdd'T'HH:mm",
            "yyyy-MM-dd'T'HHmmss.SSSX",
            "yyyy-MM-dd'T'HHmmss.SSSZ",
            "yyyy-MM-dd'T'HHmmssX",
            "yyyy-MM-dd'T'HHmmssZ",
            "yyyy-MM-dd'T'HHmmX",
            "yyyy-MM-dd'T'HHmmZ",
            "yyyy-MM-dd'T'HHmmss.SSS",
            "yyyy-MM-dd'T'HHmmss",
            "yyyy-MM-dd'T'HHmm",
            "yyyyMMdd'T'HHmmss.SSSX",
            "yyyyMMdd'T'HHmmss.SSSZ",
            "yyyyMMdd'T'HHmmssX",
            "yyyyMMdd'T'HHmmssZ",
            "yyyyMMdd'T'HHmmX",
            "yyyyMMdd'T'HHmmZ",
            "yyyyMMdd'T'HHmmss.SSS",
            "yyyyMMdd'T'HHmmss",
            "yyyyMMdd'T'HHmm"
        )
    }

    /**
     * Returns column name to value entries. It throws IllegalArgumentException when the JSON is
     * malformed, description or start is missing, a date cannot be parsed, or the recurrence rule
     * is invalid.
     */
    @SuppressLint("SimpleDateFormat")
    @JvmSynthetic
    internal fun parseEvent(calendarEventJson: String): HashMap<String, Any> {
        // The parse label lets the recurrence branch return an ErrorResult from inside the run
        // block early. A JSONException from any getString is also turned into an ErrorResult.
        return when (val result = run<Result<CalendarEvent>> parse@{
            try {
                val jsonObject = JSONObject(calendarEventJson)

                // isNull is true for both an absent key and a JSON null, so each optional field
                // becomes Kotlin null in either case.
                val id = if (!jsonObject.isNull("id")) jsonObject.getString("id") else null
                val description = if (!jsonObject.isNull("description")) jsonObject.getString("description") else null
                val location = if (!jsonObject.isNull("location")) jsonObject.getString("location") else null
                val summary = if (!jsonObject.isNull("summary")) jsonObject.getString("summary") else null
                val start = if (!jsonObject.isNull("start")) jsonObject.getString("start") else null
                val end = if (!jsonObject.isNull("end")) jsonObject.getString("end") else null
                val status = if (!jsonObject.isNull("status")) jsonObject.getString("status") else null
                val transparency = if (!jsonObject.isNull("transparency")) jsonObject.getString("transparency") else null
                // Uses has rather than isNull, so a recurrence key holding JSON null still reaches
                // RecurrenceRuleParser with null; only an absent key skips it.
                val rrule = if (jsonObject.has("recurrence")) {
                    val jsonString: String? = if (!jsonObject.isNull("recurrence")) jsonObject.getString("recurrence") else null
                    when (val rule = RecurrenceRuleParser.parse(jsonString)) {
                        is ErrorResult -> return@parse ErrorResult("Exception parsing repeat rule.", 0, null)
                        is SuccessResult -> rule.result
                    }
                } else {
                    null
                }

                SuccessResult(
                    CalendarEvent(
                        description = description,
                        location = location,
                        summary = summary,
                        start = start,
                        end = end,
                        transparency = transparency,
                        rule = rrule
                    )
                )
            } catch (exception: JSONException) {
                ErrorResult("Exception parsing calendar event.", 0, exception)
            }
        }) {
            is ErrorResult -> {
                // Both failure kinds are logged and rethrown as the same IllegalArgumentException,
                // and the ErrorResult's message and cause are not passed on.
                DraraTixLog.e("CalendarEventController", "Unable to parse calendar event")
                throw IllegalArgumentException("Unable to parse calendar event")
            }
            is SuccessResult -> result.result
        }.let {
            val attributes = HashMap<String, Any>()

            val description = it.description
            val start = it.start
            // Description and start are required: description becomes TITLE and start becomes
            // beginTime.
            if (description == null || start == null) {
                throw IllegalArgumentException("missing description or start fields")
            }

            attributes[CalendarContract.Events.TITLE] = description

            // An empty start string is rejected separately from a null one, before any date
            // parsing.
            if (start.isEmpty()) {
                throw IllegalArgumentException("calendar start is null")
            }
            // CalendarDateParser returns null for text it cannot read, and that null becomes an
            // exception here; beginTime holds the .time value of the parsed date.
            val startDate = CalendarDateParser.parseDate(start)
                ?: throw IllegalArgumentException("calendar start time is malformed")
            attributes["beginTime"] = startDate.time

            val end = it.end
            // End is optional: a null or empty end leaves endTime out, but a non-empty end that
            // cannot be read still throws.
            if (!end.isNullOrEmpty()) {
                val endDate = CalendarDateParser.parseDate(end)
                    ?: throw IllegalArgumentException("calendar end time is malformed")
                attributes["endTime"] = endDate.time
            }

            it.location?.let { location ->
                attributes[CalendarContract.Events.EVENT_LOCATION] = location
            }

            // The summary field goes to DESCRIPTION, while description went to TITLE above.
            it.summary?.let { summary ->
                attributes[CalendarContract.Events.DESCRIPTION] = summary
            }

            // Only the exact string transparent marks the event free; matching is case-sensitive,
            // so every other value means busy.
            it.transparency?.let { transparency ->
                // CalendarContract: 0 = AVAILABILITY_BUSY, 1 = AVAILABILITY_FREE
                attributes[CalendarContract.Events.AVAILABILITY] = if (transparency == "transparent") 1 else 0
            }

            // Builds key=value pairs in the order FREQ, INTERVAL, BY lists, UNTIL, each ending in
            // a semicolon. For example, weekly with interval 2 and days [1, 3] yields
            // FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;. A rule whose frequency is null still stores
            // RRULE, as an empty string.
            it.rule?.let { rule ->
                val rruleBuilder = StringBuilder()
                rule.frequency?.let { frequency ->
                    // Non-positive intervals are left out of the rule
                    val interval = if (rule.interval > 0) rule.interval.toInt() else -1
                    // Frequencies are matched exactly, in lowercase. Weekly needs at least one
                    // weekday and monthly at least one day of the month, while yearly may have
                    // neither BYYEARDAY nor BYMONTH.
                    when (frequency) {
                        "daily" -> {
                            rruleBuilder.append("FREQ=DAILY;")
                            if (interval != -1) {
                                rruleBuilder.append("INTERVAL=${interval};")
                            }
                        }
                        "weekly" -> {
                            rruleBuilder.append("FREQ=WEEKLY;")
                            if (interval != -1) {
                                rruleBuilder.append("INTERVAL=${interval};")
                            }
                            if (rule.daysOfWeek.isNotEmpty()) {
                                rruleBuilder.append("BYDAY=${formatDaysOfWeek(rule.daysOfWeek)};")
                            } else {
                                throw IllegalArgumentException("invalid daysInWeek")
                            }
                        }
                        "monthly" -> {
                            rruleBuilder.append("FREQ=MONTHLY;")
                            if (interval != -1) {
                                rruleBuilder.append("INTERVAL=${interval};")
                            }
                            if (rule.daysOfMonth.isNotEmpty()) {
                                rruleBuilder.append("BYMONTHDAY=${formatMonthDays(rule.daysOfMonth)};")
                            } else {
                                throw IllegalArgumentException("invalid daysInMonth")
                            }
                        }
                        "yearly" -> {
                            rruleBuilder.append("FREQ=YEARLY;")
                            if (interval != -1) {
                                rruleBuilder.append("INTERVAL=${interval};")
                            }
                            if (rule.daysOfYear.isNotEmpty()) {
                                rruleBuilder.append("BYYEARDAY=${formatDaysOfYear(rule.daysOfYear)};")
                            }
                            if (rule.monthsOfYear.isNotEmpty()) {
                                rruleBuilder.append("BYMONTH=${formatMonths(rule.monthsOfYear)};")
                            }
                        }
                        else -> throw IllegalArgumentException(
                            "unsupported frequency: $frequency"
                        )
                    }

                    // The !! throws NullPointerException, outside the try below, when
                    // CalendarDateParser cannot read until.
                    rule.until?.let { untilTime ->
                        val untilDate = CalendarDateParser.parseDate(untilTime)!!
                        val untilString = try {
                            // UNTIL is written in UTC as date, T and time followed by a literal Z.
                            val sdf = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
                            sdf.timeZone = TimeZone.getTimeZone("UTC")
                            sdf.format(untilDate)
                        } catch (exception: Exception) {
                            DraraTixLog.e("CalendarEventController", exception.message ?: "")
                            null
                        } ?: throw IllegalArgumentException(
                            "calendar recurrence expiration time is malformed"
                        )

                        rruleBuilder.append("UNTIL=${untilString};")
                    }
                }
                attributes[CalendarContract.Events.RRULE] = rruleBuilder.toString()
            }

            attributes
        }
    }

    /**
     * Maps weekday numbers to two-letter codes, so [0, 6] gives SU,SA. An out-of-range number
     * throws from day.
     */
    @JvmSynthetic
    internal fun formatDaysOfWeek(dayList: ShortArray): String {
        return if (dayList.isNotEmpty()) {
            return dayList.joinToString(",") { i -> day(i) }
        } else {
            throw IllegalArgumentException("must have at least 1 day of the week")
        }
    }

    /**
     * Joins day-of-year values after range checks in yearDay, so [1, -1] gives 1,-1. In RRULE,
     * negative values count back from the end of the year.
     */
    @JvmSynthetic
    internal fun formatDaysOfYear(dayList: ShortArray): String {
        return if (dayList.isNotEmpty()) {
            return dayList.joinToString(",") { i -> yearDay(i) }
        } else {
            throw IllegalArgumentException("must have at least 1 day of the year")
        }
    }

    /**
     * Joins month numbers after the checks in month, so [1, 12] gives 1,12.
     */
    @JvmSynthetic
    internal fun formatMonths(monthList: ShortArray): String {
        return if (monthList.isNotEmpty()) {
            return monthList.joinToString(",") { i -> month(i) }
        } else {
            throw IllegalArgumentException("must have at least 1 month of the year")
        }
    }

    /**
     * 0 is Sunday and 6 is Saturday; any other value throws.
     */
    private fun day(i: Short): CharSequence {
        return when (i.toInt()) {
            0 -> "SU"
            1 -> "MO"
            2 -> "TU"
            3 -> "WE"
            4 -> "TH"
            5 -> "FR"
            6 -> "SA"
            else -> throw IllegalArgumentException("invalid day of the week: $i")
        }
    }

    /**
     * Accepts -365 to 366 except 0, so 366 passes but -366 throws.
     */
    private fun yearDay(i: Short): CharSequence {
        return if (i in -365..366 && i != 0.toShort()) {
            i.toString()
        } else {
            throw IllegalArgumentException("invalid day of the year: $i")
        }
    }

    /**
     * Rejects only 0 and values above 12; any other value is returned as its decimal text.
     */
    private fun month(i: Short): CharSequence {
        return if (i != 0.toShort() && i <= 12) {
            i.toString()
        } else {
            throw IllegalArgumentException("invalid month of the year: $i")
        }
    }

    /**
     * Joins BYMONTHDAY values, so [1, 15, -1] gives 1,15,-1; an empty list throws.
     */
    @JvmSynthetic
    internal fun formatMonthDays(dayList: ShortArray): String {
        return if (dayList.isNotEmpty()) {
            return dayList.joinToString(",") { i -> monthDay(i) }
        } else {
            throw IllegalArgumentException("must have at least 1 day of the month")
        }
    }

    /**
     * Accepts -30 to 31 except 0, so 31 passes but -31 throws.
     */
    private fun monthDay(i: Short): CharSequence {
        return if (i in -30..31 && i != 0.toShort()) {
            i.toString()
        } else {
            throw IllegalArgumentException("invalid day of the month: $i")
        }
    }
}
