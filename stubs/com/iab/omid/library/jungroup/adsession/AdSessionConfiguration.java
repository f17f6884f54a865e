/*
 * Plain stand-in for OMID (jungroup build) AdSessionConfiguration (not the real SDK): refuses a
 * configuration without an impression owner, as the SDK does.
 */
package com.iab.omid.library.jungroup.adsession;

public final class AdSessionConfiguration {
    private AdSessionConfiguration() {}

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType,
            ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner,
            boolean isolateVerificationScripts) {
        // OMID also refuses null types and owners; this stub does not.
        if (impressionOwner == Owner.NONE) throw new IllegalArgumentException("Impression owner is none");
        return new AdSessionConfiguration();
    }
}
