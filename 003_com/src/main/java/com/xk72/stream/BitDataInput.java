/*
 * Names DataInput as its own type without adding any methods.
 */
package com.xk72.stream;

import java.io.DataInput;

public interface BitDataInput extends DataInput {


}
