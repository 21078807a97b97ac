// Stand-in for the annotation com.github.kklisura.java.processing.annotations.PropertySourceConstants
// (the served props-to-constants-generator lacks style() and Style). No processor: the class it
// names (com.solsavo.Strings_) is kept in the source tree.
package com.github.kklisura.java.processing.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface PropertySourceConstants {

	/** The properties resource whose keys become constants. */
	String resourceName();

	/** The fully qualified name of the class that holds the constants. */
	String className();

	Style style() default Style.CLASS;

	enum Style {
		CLASS, ENUM
	}
}
