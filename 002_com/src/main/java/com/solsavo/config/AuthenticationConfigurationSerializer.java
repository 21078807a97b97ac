/*
 * Binds a RemoteControlConfiguration to its serialized form: the enabled and allowAnonymous flags
 * as properties, and the users list as a collection whose elements are handled by
 * RemoteControlUserSerializer. create supplies an empty instance to fill when reading.
 */
package com.solsavo.config;

import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.ConfigurableSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class AuthenticationConfigurationSerializer implements ConfigurableSerializer {

	@Override
	public void configure(@NonNull final PropertyBinder sink,
						  @NonNull final String identifier,
						  @NonNull final Object object,
						  @NonNull final SerializationContext context) {
		// The object must be a RemoteControlConfiguration; any other type fails with
		// ClassCastException.
		final RemoteControlConfiguration r = (RemoteControlConfiguration) object;

		sink.property(
			"enabled",
			r::isEnabled,
			r::setEnabled
		);

		sink.property(
			"allowAnonymous",
			r::isAllowAnonymous,
			r::setAllowAnonymous
		);

		sink.collection(
			"users",
			RemoteControlUserSerializer::new,
			r::getUsers,
			r::setUsers
		);
	}


	@NonNull
	@Override
	public Object create() {
		return new RemoteControlConfiguration();
	}

}
