/*
 * Plain holder pairing a list of babies with a list of pictures; both start null until assigned.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class JoinGroupPictureList {
    public ArrayList<Baby> BabyList;
    public ArrayList<Picture> PictureList;

    public JoinGroupPictureList() {
        BabyList = null;
        PictureList = null;
    }
}
