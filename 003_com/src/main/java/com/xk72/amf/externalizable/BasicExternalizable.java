/*
 * An externalized object whose whole payload is one object: reading stores the next object from
 * the input as its data, and writing emits that data back as one object, so the two methods mirror
 * each other.
 */
package com.xk72.amf.externalizable;

import com.elnera.AMFExternalizedObject;
import com.elnera.AMFDataOutput;
import com.elnera.AMFContext;
import com.elnera.AMFDataInput;

import java.io.IOException;

public class BasicExternalizable extends AMFExternalizedObject {
	private static final long serialVersionUID = -6301898866586148120L;

	public BasicExternalizable(final AMFContext context) {
		super(context);
    }

    @Override
    public void readExternal(final AMFDataInput input) throws IOException {
        setData(input.readObject());
    }

    @Override
    public void writeExternal(final AMFDataOutput output) throws IOException {
        output.writeObject(getData());
    }

}
