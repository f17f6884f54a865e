/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelromex.babytracker_android.utility;

public final
class Configuration$$ExternalSyntheticBackport0 {
}
