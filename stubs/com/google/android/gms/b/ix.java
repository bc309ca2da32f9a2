/*
 * Stand-in for the ad SDK's marker annotation on VideoController; it carries nothing.
 */
package com.google.android.gms.b;

public @interface ix {
}
