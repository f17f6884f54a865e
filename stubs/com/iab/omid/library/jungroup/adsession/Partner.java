/*
 * Plain stand-in for OMID (jungroup build) Partner (not the real SDK): the measuring partner's name and version.
 */
package com.iab.omid.library.jungroup.adsession;

public final class Partner {
    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) { return new Partner(name, version); }

    public String getName() { return name; }
    public String getVersion() { return version; }
}
