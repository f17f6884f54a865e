/*
 * Pairs a list of pictures with an integer start index, as public fields.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class PhotoViewParam {
    public ArrayList<Picture> pictureList;
    public int startIndex;
}
