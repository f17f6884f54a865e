/*
 * Plain stand-in for com.draratix.android.sdk.api.data.RecurrenceRule and RecurrenceRuleParser of
 * the bundled ad SDK (not the real SDK): reads the MRAID "recurrence" object (frequency,
 * interval, expires, daysInWeek, daysInMonth, daysInYear, monthsInYear).
 */
package com.draratix.android.sdk.api.data

import com.draratix.android.sdk.utility.ErrorResult
import com.draratix.android.sdk.utility.Result
import com.draratix.android.sdk.utility.SuccessResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class RecurrenceRule(
    val frequency: String?,
    val interval: Int,
    val until: String?,
    val daysOfWeek: ShortArray,
    val daysOfMonth: ShortArray,
    val daysOfYear: ShortArray,
    val monthsOfYear: ShortArray
)

object RecurrenceRuleParser {
    @JvmStatic
    fun parse(json: String?): Result<RecurrenceRule> {
        if (json == null) return ErrorResult("No recurrence rule.", 0, null)
        return try {
            val o = JSONObject(json)
            SuccessResult(
                RecurrenceRule(
                    frequency = if (o.isNull("frequency")) null else o.getString("frequency"),
                    interval = o.optInt("interval", 0),
                    until = if (o.isNull("expires")) null else o.getString("expires"),
                    daysOfWeek = shorts(o.optJSONArray("daysInWeek")),
                    daysOfMonth = shorts(o.optJSONArray("daysInMonth")),
                    daysOfYear = shorts(o.optJSONArray("daysInYear")),
                    monthsOfYear = shorts(o.optJSONArray("monthsInYear"))
                )
            )
        } catch (e: JSONException) {
            ErrorResult("Exception parsing recurrence rule.", 0, e)
        }
    }

    private fun shorts(array: JSONArray?): ShortArray =
        if (array == null) ShortArray(0) else ShortArray(array.length()) { array.getInt(it).toShort() }
}
