package com.elnera;

import java.io.IOException;

/**
 * What an externalizable object writes its data to.
 */
public interface AMFDataOutput {
	void writeObject(Object value) throws IOException;
}
