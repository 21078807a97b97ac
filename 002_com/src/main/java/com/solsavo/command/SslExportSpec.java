/*
 * Immutable holder for an SSL export request: a name, an SSLCommand.SSLExportType and an optional
 * password, read through Lombok-generated getters.
 */
package com.solsavo.command;

import lombok.Getter;

final class SslExportSpec {

    @Getter
    private final String name;

    @Getter
    private final SSLCommand.SSLExportType exportType;

    @Getter
    private final String password;

    /**
     * Leaves password null for exports that need none.
     */
    SslExportSpec(final String name, final SSLCommand.SSLExportType exportType) {
        this.name = name;
        this.exportType = exportType;
        this.password = null;
    }

    SslExportSpec(final String name, final SSLCommand.SSLExportType exportType, final String password) {
        this.name = name;
        this.exportType = exportType;
        this.password = password;
    }

}
