/*
 * Scalar node that shows a message with seconds and nanos fields as a date and time. Both fields
 * are looked up by name and expected type when the node is built. A repeated node uses the base
 * formatting.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class TimestampViewer extends ProtobufScalarNode {

	private final FieldDescriptor secondsField;
	private final FieldDescriptor nanosField;

	public TimestampViewer(ProtobufTreeModel tree, com.xk72.protobuf.ProtobufConfig context, ProtobufFieldContainer parentNode, FieldDescriptor fieldDescriptor,
			String name, boolean signed, Message fieldValues) {
		super(tree, context, parentNode, fieldDescriptor, name, signed, fieldValues);
		this.secondsField = findSingularField(FieldDescriptor.Type.INT64, fieldValues.getDescriptorForType().findFieldByName("seconds"));
		this.nanosField = findSingularField(FieldDescriptor.Type.INT32, fieldValues.getDescriptorForType().findFieldByName("nanos"));
	}

	@Override
	protected final String formatValue() {
		if(isRepeated())
			return super.formatValue();
		Number seconds = getNumberValue(secondsField);
		Number nanos = getNumberValue(nanosField);
		// A missing value counts as zero, so an unset seconds field shows time zero.
		long value = seconds == null ? 0 : seconds.longValue();
		int value2 = nanos == null ? 0 : nanos.intValue();
		// Seconds become milliseconds; 90 seconds become 90000 ms. The result is formatted in long
		// date and time style in UTC, so it does not depend on the local time zone.
		Date date = new Date(value * 1_000);
		DateFormat dateTimeInstance;
		(dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG)).setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateTimeInstance.format(date);
	}

}
