/*
 * Ranks values placed on or just off GrowthCalculator's own P3, P50 and P97 curves and expects the
 * percentile each curve marks. The lookup and the z-score ranking must therefore agree with the
 * curves they come from.
 */
package com.pelromex.babytracker_android.utility;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// GrowthCalculator reads the res/raw growth tables (little-endian floats, one per age in days
// 0..1856) and ranks a value against them through the z-score table.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GrowthReferenceTablesTest {

    @Test
    public void referenceCurvesRankAtTheirOwnPercentiles() {
        GrowthCalculator calc = new GrowthCalculator(RuntimeEnvironment.getApplication());
        // Day 0, one year and the last day, 1856, cover both ends of the table and a middle entry,
        // and both values of the flag are used.
        for (int age : new int[] {0, 365, 1856}) {
            assertEquals(50, calc.getWeightPercentile(calc.getP50WeightInKGForAge(age, true), age, true));
            assertEquals(97, calc.getWeightPercentile(calc.getP97WeightInKGForAge(age, false) * 0.999f, age, false));
            assertEquals(100, calc.getWeightPercentile(calc.getP97WeightInKGForAge(age, false) * 1.1f, age, false));
            assertEquals(3, calc.getLengthPercentile(calc.getP3LengthInCMForAge(age, true) * 1.001f, age, true));
            assertEquals(0, calc.getHeadPercentile(calc.getP3HeadInCMForAge(age, false) * 0.9f, age, false));
            assertEquals(50, calc.getBMIPercentile(calc.getP50BMIForAge(age, false), age, false));
        }
        // 1857 is one day past the table, and a lookup there gives -1 instead of a rank.
        assertEquals(-1, calc.getWeightPercentile(10f, 1857, true));
    }
}
