/*
 * Marker interface whose parameters default to non-null through the package-level JSR-305
 * annotation.
 */
package com.bravavik.android.annotations;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface NonNullMarker {
}
