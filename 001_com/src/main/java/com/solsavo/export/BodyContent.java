/*
 * Pairs a body's bytes with a flag telling whether they are binary.
 */
package com.solsavo.export;

final class BodyContent {
    byte[] bytes;
    boolean binary;

    BodyContent(byte[] bytes2, boolean binary2) {
        this.bytes = bytes2;
        this.binary = binary2;
    }
}
