package com.solsavo.lib;

import java.io.IOException;

/**
 * A request body that the program builds itself, with the Content-Type it is sent with.
 */
public interface BodyContent {

	String contentType();

	byte[] toBytes() throws IOException;
}
