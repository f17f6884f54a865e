/*
 * Enumerates the chart blocks, each with an int value and a Gson @SerializedName string that spell
 * the same number. This makes JSON hold numeric strings, for example ChartBlockTypeSleepHours is
 * written and read as "12". As a result, renaming a constant leaves saved JSON readable, but the
 * annotation and the constructor argument must be kept equal by hand when a constant is added or
 * changed.
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

public enum ChartBlockType {

    @SerializedName("0")
    ChartBlockTypeAllFeed(0),
    @SerializedName("1")
    ChartBlockTypeAllDiaper(1),
    @SerializedName("2")
    ChartBlockTypeAllSleep(2),
    @SerializedName("3")
    ChartBlockTypeAllPump(3),
    @SerializedName("4")
    ChartBlockTypeAllPattern(4),
    @SerializedName("5")
    ChartBlockTypeFeedNursingHours(5),
    @SerializedName("6")
    ChartBlockTypeFeedNursingTimes(6),
    @SerializedName("7")
    ChartBlockTypeFeedNursingPattern(7),
    @SerializedName("8")
    ChartBlockTypeFeedBottleAmount(8),
    @SerializedName("9")
    ChartBlockTypeFeedBottleTimes(9),
    @SerializedName("10")
    ChartBlockTypeDiaperTimes(10),
    @SerializedName("11")
    ChartBlockTypeDiaperPattern(11),
    @SerializedName("12")
    ChartBlockTypeSleepHours(12),
    @SerializedName("13")
    ChartBlockTypeSleepTimes(13),
    @SerializedName("14")
    ChartBlockTypeSleepPattern(14),
    @SerializedName("15")
    ChartBlockTypePumpAmount(15),
    @SerializedName("16")
    ChartBlockTypePumpHours(16),
    @SerializedName("17")
    ChartBlockTypePumpTimes(17),
    @SerializedName("18")
    ChartBlockTypePumpPattern(18),
    @SerializedName("19")
    ChartBlockTypeOthersGrowthLength(19),
    @SerializedName("20")
    ChartBlockTypeOthersGrowthWeight(20),
    @SerializedName("21")
    ChartBlockTypeOthersGrowthHead(21),
    @SerializedName("22")
    ChartBlockTypeOthersGrowthBMI(22),
    @SerializedName("23")
    ChartBlockTypeFeedSupplementItem(23),
    @SerializedName("24")
    ChartBlockTypeOthersMedicationItem(24),
    @SerializedName("25")
    ChartBlockTypeOthersOtherActivityItem(25),
    @SerializedName("26")
    ChartBlockTypeOthersTemperatureLast24(26),
    /**
     * The value runs from 0 up to 27 here, matching declaration order with no gaps.
     */
    @SerializedName("27")
    ChartBlockTypeOthersTemperatureDaily(27);


    private int val;

    /**
     * The constructor is private, so only the constants above set a value.
     */
    private ChartBlockType(int i) {
        val = i;
    }

    /**
     * Returns the same number the annotation uses in JSON, for callers that need it as an int.
     */
    public int getValue() {
        return val;
    }
}
