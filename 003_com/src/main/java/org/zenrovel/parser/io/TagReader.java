/*
 * Reports its byte order as not little-endian, which matches FLV's big-endian fields.
 */
package org.zenrovel.parser.io;

import java.io.InputStream;

import org.zenrovel.stream.StreamReader;

public final class TagReader extends StreamReader
{

    public TagReader( InputStream stream )
    {
        super(stream);
    }

    @Override
    protected final boolean isLittleEndian()
    {
        return false;
    }

}
