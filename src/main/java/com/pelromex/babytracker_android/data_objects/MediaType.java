/*
 * Lists three media kinds, each tied to an int code; Gson writes and reads each constant as the
 * string of that same code.
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

public enum MediaType {
    @SerializedName("0")
    MediaTypePicture(0),
    @SerializedName("1")
    MediaTypeVideo(1),
    @SerializedName("2")
    MediaTypeAudio(2);

    private int val ;

    // enum constructors are always private
    private MediaType(int val) {
        this.val = val;
    }

    public int getValue(){
        return val;
    }
}
