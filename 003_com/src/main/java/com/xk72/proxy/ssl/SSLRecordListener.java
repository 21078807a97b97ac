package com.xk72.proxy.ssl;

/**
 * Told by an SSLRecordParser about each TLS record it reads.
 */
public interface SSLRecordListener {

    /**
     * The bytes of a plain-text handshake record.
     */
    void onRecordData(byte[] data);

    /**
     * The size of a record that has been read completely.
     */
    void onRecordSize(long size);

    void onHandshakeMessage();

    void onUnknownRecord();

    void onAlert(byte level, byte description);

    void onChangeCipherSpec();

    void onApplicationData();

    void onEncryptedRecord();
}
