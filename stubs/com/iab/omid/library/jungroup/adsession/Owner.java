/*
 * Plain stand-in for OMID (jungroup build) Owner (not the real SDK).
 */
package com.iab.omid.library.jungroup.adsession;

public enum Owner { JAVASCRIPT, NONE }
