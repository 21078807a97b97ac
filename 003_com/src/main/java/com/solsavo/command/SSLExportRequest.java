/*
 * Holds a value, an SSLCommand export type and an optional password. Lombok's @Getter generates a
 * getter for every field, and the two-argument constructor leaves the password null.
 */
package com.solsavo.command;

import lombok.Getter;

@Getter
final class SSLExportRequest {
    private final String value;
    private final SSLCommand.SSLExportType exportType;
    private final String password;

    SSLExportRequest(String value, SSLCommand.SSLExportType exportType) {
        this.value = value;
        this.exportType = exportType;
        this.password = null;
    }

    SSLExportRequest(String value, SSLCommand.SSLExportType exportType, String password) {
        this.value = value;
        this.exportType = exportType;
        this.password = password;
    }
}
