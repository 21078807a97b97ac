package com.solsavo.gui.helper;

/**
 * Each constant name lists the location parts the editor shows.
 */
public enum LocationsTableHelper$Mode {
        PROTOCOL_HOST_PORT_PATH,
        PROTOCOL_HOST_PORT,
        HOST_PORT,
        HOST;

    final boolean isShowProtocol() {
        return this == PROTOCOL_HOST_PORT
                || this == PROTOCOL_HOST_PORT_PATH;
    }

    final boolean isShowPort() {
        return this == PROTOCOL_HOST_PORT
                || this == PROTOCOL_HOST_PORT_PATH
                || this == HOST_PORT;
    }

    final boolean isShowPath() {
        return this == PROTOCOL_HOST_PORT_PATH;
    }
}
