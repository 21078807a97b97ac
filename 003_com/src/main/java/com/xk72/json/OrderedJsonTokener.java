package com.xk72.json;

import org.json.JSONTokener;

/**
 * Tokener which creates instances of OrderedJsonObject
 * when nested object structures are encountered
 */
public final class OrderedJsonTokener extends JSONTokener {
  public OrderedJsonTokener(String s) {
    super(s);
  }

  @Override
  public final Object nextValue() {
    final char firstChar = nextClean();

    // Push the brace back so OrderedJsonObject's parser reads the opening '{' itself.
    back();
    return firstChar == '{' ? new OrderedJsonObject(this) : super.nextValue();
  }


}
