/*
 * Plain stand-in for OMID (jungroup build) CreativeType (not the real SDK).
 */
package com.iab.omid.library.jungroup.adsession;

public enum CreativeType { DEFINED_BY_JAVASCRIPT }
