/*
 * Immutable holder of a keychain item's name, password label, subject and path, exposed through
 * Lombok-generated getters.
 */
package com.solsavo.ssl;

import lombok.Getter;

public final class KeychainEntry {
    @Getter private final String name;
    @Getter private final String passwordLabel;
    @Getter private final String subject;
    @Getter private final String encodedData;
    @Getter private final String path;
    
    public KeychainEntry(String name, String passwordLabel, String subject, String path) {
        this.name = name;
        this.passwordLabel = passwordLabel;
        this.subject = subject;
        this.path = path;
        // encodedData is not a constructor argument; every instance gets this same fixed
        // hex-encoded string.
        encodedData = "3C3F786D6C2076657273696F6E3D22312E302220656E636F64696E673D225554462D38223F3E0A3C21444F435459504520706C697374205055424C494320222D2F2F4170706C652F2F44544420504C49535420312E302F2F454E222022687474703A2F2F7777772E6170706C652E636F6D2F445444732F50726F70657274794C6973742D312E302E647464223E0A3C706C6973742076657273696F6E3D22312E30223E0A3C61727261792F3E0A3C2F706C6973743E0A";
    }
}
