/*
 * Callback that receives a newly chosen date together with an int id.
 */
package com.pelromex.babytracker_android.component;

import java.util.Date;

public interface DatePickerCallbackInterface {
    void setNewDate(Date newDate, int id);
}
