/*
 * Feeds JSON event descriptions to CalendarEventParser's parseEvent and checks the map it returns.
 * The map's keys are CalendarContract.Events columns, plus beginTime and endTime in epoch
 * milliseconds. The parse helper finds the method through reflection. Because of that, a failure
 * inside the parser arrives wrapped in an InvocationTargetException, which the second test
 * unwraps.
 */
package com.draratix.android.sdk.calendar;

import static org.junit.Assert.assertEquals;

import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Instant;
import java.util.Map;

/**
 * A calendar event with a recurrence rule, parsed into calendar provider attributes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarEventParserTest {

    /** parseEvent is internal and synthetic in Kotlin, so Java reaches it by reflection. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> parse(String json) throws Exception {
        // Matching on the name prefix finds the method whatever suffix its declared name carries.
        // The first match that getDeclaredMethods yields is the one invoked.
        for (Method m : CalendarEventParser.class.getDeclaredMethods()) {
            if (m.getName().startsWith("parseEvent")) {
                m.setAccessible(true);
                // Each call gets a new parser instance, so nothing carries over between calls.
                return (Map<String, Object>) m.invoke(new CalendarEventParser(), json);
            }
        }
        throw new AssertionError("no parseEvent");
    }

    @Test
    public void parsesWeeklyEventWithRecurrenceRule() throws Exception {
        Map<String, Object> attributes = parse("{\"description\":\"Checkup\",\"location\":\"Clinic\","
                + "\"start\":\"2030-01-01T09:00:00Z\",\"end\":\"2030-01-01T10:30:00Z\",\"transparency\":\"transparent\","
                + "\"recurrence\":{\"frequency\":\"weekly\",\"interval\":2,\"daysInWeek\":[1,3],"
                + "\"expires\":\"2030-01-02T03:04:05+01:00\"}}");

        assertEquals("Checkup", attributes.get(CalendarContract.Events.TITLE));
        assertEquals("Clinic", attributes.get(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(Instant.parse("2030-01-01T09:00:00Z").toEpochMilli(), attributes.get("beginTime"));
        assertEquals(Instant.parse("2030-01-01T10:30:00Z").toEpochMilli(), attributes.get("endTime"));
        // A transparent event must come out as availability 1, which is CalendarContract's
        // AVAILABILITY_FREE.
        assertEquals(1, attributes.get(CalendarContract.Events.AVAILABILITY));
        // Worked mapping: interval 2 passes through unchanged, and daysInWeek 1 and 3 become MO
        // and WE. The expiry at 03:04:05 with a +01:00 offset is written in UTC as 02:04:05 with a
        // Z suffix. Every part ends with a semicolon, including the last one.
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;UNTIL=20300102T020405Z;",
                attributes.get(CalendarContract.Events.RRULE));
    }

    @Test
    public void refusesWeeklyRuleWithoutDays() throws Exception {
        try {
            parse("{\"description\":\"Checkup\",\"start\":\"2030-01-01T09:00:00Z\","
                    + "\"recurrence\":{\"frequency\":\"weekly\"}}");
            // This is reached only if parse returns normally. It is not caught by the handler
            // below, so a parser that accepts the rule fails the test.
            throw new AssertionError("parsed a weekly rule without days");
        } catch (java.lang.reflect.InvocationTargetException e) {
            // The parser's own exception is the cause of the reflective wrapper, and its message
            // must name daysInWeek.
            assertEquals("invalid daysInWeek", e.getCause().getMessage());
        }
    }
}
