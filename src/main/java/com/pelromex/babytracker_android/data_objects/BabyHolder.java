/*
 * Pairs a Baby with a hidden flag that starts false. The copy constructor shares the same Baby
 * instance, so only the flag is independent between copies.
 */
package com.pelromex.babytracker_android.data_objects;

public class BabyHolder {
    private Baby baby;
    private boolean hidden;

    public BabyHolder(Baby baby) {
        this.baby = baby;
        this.hidden = false;
    }

    public BabyHolder(BabyHolder clone) {
        this.baby = clone.getBaby();
        this.hidden = clone.isHidden();
    }

    public Baby getBaby() {
        return baby;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }
}
