/*
 * Declares one method returning an untyped parameter object for fragments.
 */
package com.pelromex.babytracker_android.activities;

public interface FragmentParamInterface {
    Object getFragmentParam();
}
