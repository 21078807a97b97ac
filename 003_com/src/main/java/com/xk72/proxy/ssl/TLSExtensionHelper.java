package com.xk72.proxy.ssl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Names and reads the TLS extensions seen in hello messages.
 */
public final class TLSExtensionHelper {

    private TLSExtensionHelper() {
    }

    /**
     * The registered name of an extension type, or "unknown".
     */
    public static String getName(final int type) {
        switch (type) {
        case 0: return "server_name";
        case 1: return "max_fragment_length";
        case 5: return "status_request";
        case 10: return "supported_groups";
        case 11: return "ec_point_formats";
        case 13: return "signature_algorithms";
        case 16: return "application_layer_protocol_negotiation";
        case 18: return "signed_certificate_timestamp";
        case 21: return "padding";
        case 22: return "encrypt_then_mac";
        case 23: return "extended_master_secret";
        case 27: return "compress_certificate";
        case 35: return "session_ticket";
        case 41: return "pre_shared_key";
        case 42: return "early_data";
        case 43: return "supported_versions";
        case 44: return "cookie";
        case 45: return "psk_key_exchange_modes";
        case 49: return "post_handshake_auth";
        case 50: return "signature_algorithms_cert";
        case 51: return "key_share";
        case 65281: return "renegotiation_info";
        default: return "unknown";
        }
    }

    /**
     * A readable form of an extension's data: the host names, protocols or versions it lists, or
     * its bytes in hex.
     */
    public static Object describe(final int type, final byte[] data, final boolean client) {
        switch (type) {
        case 0:
            // server_name_list: 2-byte list length, then type byte and 2-byte length per name
            return readNames(data, 2, 1);
        case 16:
            // protocol_name_list: 2-byte list length, then 1-byte length per name
            return readNames(data, 2, 0);
        case 43:
            return parseVersions(new SSLExtension(type, data), client);
        default:
            final StringBuilder sb = new StringBuilder();
            for (final byte b : data) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        }
    }

    /**
     * The versions of a supported_versions extension: a client lists several after a length byte,
     * a server names the one it chose.
     */
    public static List<TlsVersion> parseVersions(final SSLExtension ext, final boolean client) {
        final byte[] data = ext.getData();
        final List<TlsVersion> versions = new ArrayList<>();
        int pos = client ? 1 : 0;
        final int end = client && data.length > 0 ? Math.min(data.length, 1 + (data[0] & 0xFF)) : data.length;
        while (pos + 1 < end) {
            versions.add(TlsVersion.of(data[pos] & 0xFF, data[pos + 1] & 0xFF));
            pos += 2;
            if (!client) {
                break;
            }
        }
        return versions;
    }

    private static List<String> readNames(final byte[] data, final int listHeader, final int entryHeader) {
        final List<String> names = new ArrayList<>();
        int pos = listHeader;
        while (pos + entryHeader < data.length) {
            pos += entryHeader;
            final int len;
            if (entryHeader == 0) {
                len = data[pos++] & 0xFF;
            } else {
                if (pos + 1 >= data.length) {
                    break;
                }
                len = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
                pos += 2;
            }
            if (pos + len > data.length) {
                break;
            }
            names.add(new String(data, pos, len, StandardCharsets.US_ASCII));
            pos += len;
        }
        return names;
    }
}
