/*
 * Binds the categories list of a CategoryConfiguration so it can be written and read, and makes
 * fresh CategoryConfiguration instances to read into.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class CategoriesSerializer implements ConfigurableSupport {
	
    @Override
    public final void configure(final @NonNull PropertyBinder builder, final @NonNull String name, final @NonNull Object target, final @NonNull SerializationContext context) {
        final CategoryConfiguration bean = (CategoryConfiguration) target;
        // Each list element is handled by a new TrafficCategorySerializer, and the whole list is
        // read through the getter and written back through the setter.
        builder.bindObjectList("categories", TrafficCategorySerializer::new, bean::getCategories, bean::setCategories);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new CategoryConfiguration();
	}
}
