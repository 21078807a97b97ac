/*
 * Contract for turning an input stream into a value of type T.
 */
package com.xk72.util;

import java.io.InputStream;

public interface StreamParser<T, E extends Exception>
{
    public T parse(InputStream inputStream);
}
