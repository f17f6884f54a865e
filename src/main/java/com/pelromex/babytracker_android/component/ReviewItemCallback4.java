/*
 * Lets the review view holders report an edit request for a row position; the adapter gives each
 * holder it creates the same instance.
 */
package com.pelromex.babytracker_android.component;

public interface ReviewItemCallback4 {
    public void itemEdit(int position);
}
