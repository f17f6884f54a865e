/*
 * Identifies the side a nursing session finished on. Each constant's value equals its ordinal and
 * its Gson name, which Nursing relies on for values()[getValue()].
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

public enum NursingFinishSide {
	@SerializedName("0")
	NursingFinishSideNotSet(0),
	@SerializedName("1")
	NursingFinishSideLeft(1),
	@SerializedName("2")
	NursingFinishSideRight(2);
	
	private int val;
	
	private NursingFinishSide(int val) {
		this.val = val;
	}
	
	public int getValue() {
		return val;
	}
}
