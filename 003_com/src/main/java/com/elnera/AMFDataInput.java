package com.elnera;

import java.io.IOException;

/**
 * What an externalizable object reads its data from.
 */
public interface AMFDataInput {
	Object readObject() throws IOException;
}
