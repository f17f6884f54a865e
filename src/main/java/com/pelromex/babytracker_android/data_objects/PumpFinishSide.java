/*
 * Enumerates which side a pumping session finished on. Each constant carries an int equal to its
 * ordinal, which Pump stores and Gson serializes as the quoted number.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.pelromex.babytracker_android.R;

public enum PumpFinishSide {
	@SerializedName("0")	PumpFinishSideNone(0),
	@SerializedName("1")	PumpFinishSideLeft(1),
	@SerializedName("2")	PumpFinishSideRight(2);

    private int val;

    private PumpFinishSide(int value) {
        val = value;
    }
	
    public int getValue() {
        return val;
    }
	
	/**
	 * Chooses by ordinal rather than val; None yields an empty string.
	 */
	public String toString(Context caller)
	{
		switch(this.ordinal())
		{
			case 1:
				return caller.getString(R.string.Left);
			case 2:
				return caller.getString(R.string.Right);
		}
		return "";
	}
}
