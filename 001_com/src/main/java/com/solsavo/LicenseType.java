/*
 * Enumerates the license kinds USER, SITE and MULTI_SITE.
 */
package com.solsavo;

public enum LicenseType {
    USER,
    SITE,
    MULTI_SITE
}
