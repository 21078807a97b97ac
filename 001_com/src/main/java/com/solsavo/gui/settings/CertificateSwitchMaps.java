/*
 * Declares an empty, final, package-private class with no fields or methods.
 */
package com.solsavo.gui.settings;

final class CertificateSwitchMaps {
}
