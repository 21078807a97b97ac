/*
 * Abstract base for importers; adds nothing to the Importer contract.
 */
package com.solsavo.export;

public abstract class AbstractImporter implements Importer {
}
