/*
 * Empty base class for session importers; adds nothing to SessionImporter itself.
 */
package com.solsavo.export;

public abstract class AbstractSessionImporter implements SessionImporter {
}
