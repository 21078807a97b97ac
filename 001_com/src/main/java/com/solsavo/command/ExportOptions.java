/*
 * Immutable holder pairing a password with an SSLCommand export type and an optional name, which
 * the two-argument constructor leaves null.
 */
package com.solsavo.command;

import lombok.Getter;

@Getter
final class ExportOptions {
    private final String password;
    private final SSLCommand.SSLExportType exportType;
    private final String name;

    ExportOptions(String password, SSLCommand.SSLExportType exportType) {
        this.password = password;
        this.exportType = exportType;
        this.name = null;
    }

    ExportOptions(String password, SSLCommand.SSLExportType exportType,
            String name) {
        this.password = password;
        this.exportType = exportType;
        this.name = name;
    }
}
