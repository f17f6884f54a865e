/*
 * Holds the selection type and description used when reviewing other activities.
 */
package com.pelromex.babytracker_android.data_objects;

public class ReviewOtherTypeParam {
    public OtherSelectionType otherSelectionType;
    public OtherActivityDescription otherActivityDescription;
}
