/*
 * Parses JSON so that objects come out as OrderedJsonObject, while other values use the parent
 * parser.
 */
package com.xk72.json;

import org.json.JSONTokener;

public final class OrderedJsonTokenizer extends JSONTokener
{
  public OrderedJsonTokenizer(String s)
  {
    super(s);
  }

  @Override
  public final Object nextValue()
  {
    char c = this.nextClean();
    // back unreads the peeked character so the object constructor still sees the opening brace.
    this.back();
    if(c == '{') return new OrderedJsonObject(this);
    else return super.nextValue();
  }
}
