/*
 * Pairs the last breast feed's type with the side it finished on.
 */
package com.pelromex.babytracker_android.data_objects;

public class StatLastBreastState {

    public StatLastBreastStateFeedType feedType;
    public StatLastBreastStateFinishSide finishSide;
    
}
