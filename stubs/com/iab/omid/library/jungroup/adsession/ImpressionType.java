/*
 * Plain stand-in for OMID (jungroup build) ImpressionType (not the real SDK).
 */
package com.iab.omid.library.jungroup.adsession;

public enum ImpressionType { DEFINED_BY_JAVASCRIPT }
