/*
 * Decides which AMF tree-table cells may be edited and applies edits to the underlying properties.
 * Column 0 renames editable map entries. Column 1 changes a value's type by converting the current
 * value. Column 2 replaces the value, converting typed text to the property's value type. Only
 * PropertyAccessor nodes take edits, and editing errors are reported to the user instead of being
 * thrown.
 */
package com.solsavo.gui.transaction.editors.amf;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.editors.EditorException;
import com.solsavo.gui.transaction.viewers.amf.AmfTreeModel;
import com.solsavo.gui.transaction.viewers.lib.MapProperty;
import com.solsavo.gui.transaction.viewers.lib.PropertyAccessor;
import com.elnera.AMFDate;
import com.elnera.AMFWrappedValue;
import com.elnera.AMFTypedObject;
import com.elnera.AMFUndefined;
import com.elnera.AMFType;
import com.xk72.util.ConversionException;
import com.xk72.util.ValueConverter;

import java.text.ParseException;
import java.util.Date;

public final class AMFTreeTableModel
extends AmfTreeModel {
    public AMFTreeTableModel(Object root) {
        super(root);
    }

    @Override
    public final boolean isCellEditable(Object target, int column) {
        // Only PropertyAccessor nodes can be edited. Every other node is read-only in all columns.
        if (target instanceof PropertyAccessor) {
            Object obj;
            // In the value column, scalars, dates, wrapped values and typed objects can be edited;
            // for a typed object, setValueAt edits its class name instead.
            if (column == 2) {
                obj = ((PropertyAccessor)target).getValue();
                if (obj instanceof AMFWrappedValue || obj instanceof AMFDate || obj instanceof String || obj instanceof Number || obj instanceof Boolean || obj instanceof AMFTypedObject) {
                    return true;
                }
            } else if (column == 1) {
                // In the type column, only list-backed properties qualify, and only when their
                // value is null, an AMF type or a scalar.
                if (((PropertyAccessor)target).isListBacked() && ((obj = ((PropertyAccessor)target).getValue()) == null || obj instanceof AMFType || obj instanceof String || obj instanceof Number || obj instanceof Boolean)) {
                    return true;
                }
            } else if (column == 0 && target instanceof MapProperty && ((MapProperty)target).isEditable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setValueAt(Object value, Object target, int column) {
        if (!(target instanceof PropertyAccessor)) {
            return;
        }
        if (column == 2) {
            Object obj;
            PropertyAccessor property = (PropertyAccessor)target;
            // For a typed object, the entered text replaces the value of its class definition
            // rather than the object itself. The cast expects the editor to supply a String.
            if ((obj = property.getValue()) instanceof AMFTypedObject) {
                ((AMFTypedObject)obj).getClassDefinition().setValue((String)value);
                return;
            }
            try {
                Class type = property.getValueType();
                // Strings are converted to the property's declared type; for example, "42" becomes
                // 42.0 when the type is Double. With a null type, the value is stored as given.
                if (value instanceof String && type != null) {
                    try {
                        value = ValueConverter.convert((String)value, type);
                    }
                    catch (ConversionException e) {
                        // The conversion's own cause is passed on when there is one, so the
                        // handler below can recognize a ParseException.
                        throw new EditorException("Failed to convert to the correct type", e.getCause() != null ? e.getCause() : e);
                    }
                }
                property.setValue(value);
                return;
            }
            catch (EditorException e) {
                // A ParseException cause gets a format message and anything else gets a general
                // one. If conversion fails, setValue is never reached and the old value stays.
                if (e.getCause() != null && e.getCause() instanceof ParseException) {
                    CharlesContext.getInstance().error("The value is not in the correct format: " + e.getCause().getMessage());
                } else {
                    CharlesContext.getInstance().error("An error occurred updating the value: " + e.getMessage());
                }
                return;
            }
        }
        if (column == 1) {
            // Choosing the type that is already shown does nothing, so the value is not converted
            // again.
            String currentType = (String)this.getValueAt(target, column);
            if (currentType != null && value != null && currentType.equals(value)) {
                return;
            }
            PropertyAccessor property = (PropertyAccessor)target;
            Object currentValue = property.getValue();
            try {
                // A null or "Null" choice clears both the value and its type.
                if (value == null || value.equals("Null")) {
                    property.setValue(null);
                    property.setValueType(null);
                    return;
                }
                if (value.equals("Undefined")) {
                    property.setValue(new AMFUndefined());
                    property.setValueType(AMFUndefined.class);
                    return;
                }
                if (value.equals("Boolean")) {
                    if (currentValue != null) {
                        // Boolean.valueOf gives true only for the text "true", ignoring case, so a
                        // current value of 1.0 or "yes" becomes false.
                        property.setValue(Boolean.valueOf(currentValue.toString()));
                    } else {
                        property.setValue(Boolean.FALSE);
                    }
                    property.setValueType(Boolean.class);
                    return;
                }
                if (value.equals("Number")) {
                    try {
                        if (currentValue != null) {
                            // "12" becomes 12.0, while text that does not parse as a double, such
                            // as "abc", falls back to 0.0 in the catch below.
                            property.setValue(Double.valueOf(currentValue.toString()));
                        } else {
                            property.setValue(0.0);
                        }
                    }
                    catch (NumberFormatException e) {
                        property.setValue(0.0);
                    }
                    property.setValueType(Double.class);
                    return;
                }
                if (value.equals("String")) {
                    if (currentValue != null) {
                        // Any current value is kept as its toString text.
                        property.setValue(currentValue.toString());
                    } else {
                        property.setValue("");
                    }
                    property.setValueType(String.class);
                    return;
                }
                if (value.equals("Date")) {
                    if (currentValue != null) {
                        try {
                            // Text that AMFDate cannot parse falls back to the current time, as a
                            // null value does.
                            property.setValue(AMFDate.valueOf(currentValue.toString()));
                        }
                        catch (ParseException e) {
                            property.setValue(new AMFDate(new Date()));
                        }
                    } else {
                        property.setValue(new AMFDate(new Date()));
                    }
                    property.setValueType(AMFDate.class);
                    return;
                }
            }
            catch (EditorException e) {
                if (e.getCause() != null && e.getCause() instanceof ParseException) {
                    CharlesContext.getInstance().error("The value is not in the correct format: " + e.getCause().getMessage());
                } else {
                    CharlesContext.getInstance().error("An error occurred updating the value: " + e.getMessage());
                }
            }
            // A type name not matched above leaves the property unchanged.
            return;
        }
        if (column == 0 && target instanceof MapProperty) {
            MapProperty propertyNode = (MapProperty)target;
            // The cast expects the name editor to supply a String.
            propertyNode.setName((String)value);
        }
    }
}
