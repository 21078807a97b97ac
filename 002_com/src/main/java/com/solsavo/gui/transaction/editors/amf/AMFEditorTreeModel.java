/*
 * Decides which cells of the AMF tree table may be edited and applies edits to the underlying
 * properties. Column 0 renames map keys. Column 1 switches a value's AMF type and converts the old
 * value where it can. Column 2 sets the value itself and first converts text to the property's
 * type. Conversion and update failures are shown to the user as an error message rather than
 * thrown to the table.
 */
package com.solsavo.gui.transaction.editors.amf;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.editors.EditorException;
import com.solsavo.gui.transaction.viewers.amf.AMFViewerTreeModel;
import com.solsavo.gui.transaction.viewers.lib.EditableProperty;
import com.solsavo.gui.transaction.viewers.lib.MapPropertyHolder;
import com.elnera.AMFDate;
import com.elnera.AMFTypedObject;
import com.elnera.AMFUndefined;
import com.xk72.util.ConversionException;
import com.xk72.util.ValueConverter;

import java.text.ParseException;
import java.util.Date;

public final class AMFEditorTreeModel extends AMFViewerTreeModel {

    public AMFEditorTreeModel(final Object root) {
        super(root);
    }

    /**
     * Only EditableProperty nodes can be edited. The value column accepts scalars, dates and typed
     * objects. The type column needs a property that allows type changes and holds null,
     * undefined, a string, number or boolean. The key column needs an editable map holder.
     */
    @Override
    public final boolean isCellEditable(final Object node, final int column) {
        if (node instanceof EditableProperty) {
            if (column == 2) { // value column
                final Object value = ((EditableProperty) node).getValue();
                if (value instanceof Integer
                        || value instanceof AMFDate
                        || value instanceof String
                        || value instanceof Number
                        || value instanceof Boolean
                        || value instanceof AMFTypedObject) {
                    return true;
                }
            } else if (column == 1 && ((EditableProperty) node).isTypeEditable()) { // class type column
                final Object value = ((EditableProperty) node).getValue();
                if (value == null || value instanceof AMFUndefined || value instanceof String || value instanceof Number || value instanceof Boolean) {
                    return true;
                }
            } else if (column == 0 && node instanceof MapPropertyHolder) {
                if (((MapPropertyHolder) node).isEditable()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void setValueAt(Object value, final Object node, final int column) {
        if (node instanceof EditableProperty) {
            if (column == 2) { // value column

                final EditableProperty property = ((EditableProperty) node);
                final Object oldValue;
                // A typed object is never replaced here; the edited text goes into its class
                // definition instead.
                if ((oldValue = property.getValue()) instanceof AMFTypedObject) {
                    // special case: user is editing the class name of a typed object
                    final AMFTypedObject typedObject = (AMFTypedObject) oldValue;
                    typedObject.getClassDefinition().setValue((String) value);
                } else {
                    try {
                        // convert a String value to the property's type before setting it
                        final Class c = property.getType();
                        // Text is converted by ValueConverter to the property's type; a null type
                        // or a value that is not a String is stored as given.
                        if (value instanceof String && c != null) {
                            try {
                                value = ValueConverter.convert((String) value, c);
                            } catch (final ConversionException ex) {
                                // The wrapped cause is the converter's own cause when it has one,
                                // so a ParseException underneath reaches the format-specific
                                // message below.
                                throw new EditorException("Failed to convert to the correct type", ex.getCause() != null ? ex.getCause() : ex);
                            }
                        }

                        property.setValue(value);

                    } catch (EditorException ex) {
                        // An EditorException from the conversion or from setValue ends up here; a
                        // ParseException cause gets the format message, and anything else gets the
                        // generic one.
                        if (ex.getCause() != null && ex.getCause() instanceof java.text.ParseException) {
                            CharlesContext.getInstance().error("The value is not in the correct format: " + ex.getCause().getMessage());
                        } else {
                            CharlesContext.getInstance().error("An error occurred updating the value: " + ex.getMessage());
                        }
                    }
                }
            } else if (column == 1) { // type column

                final String currentClass;
                // The conversion only runs when the chosen type name differs from the current one,
                // or either is null, so choosing the same type again leaves the value untouched.
                if ((currentClass = (String) getValueAt(node, column)) == null || value == null || !currentClass.equals(value)) {

                    final EditableProperty property = (EditableProperty) node;
                    final Object oldValue = property.getValue();
                    try {
                        // A label that matches none of these branches changes nothing.
                        if (value == null || value.equals("Null")) {
                            property.setValue(null);
                            property.setType(null);
                        } else if (value.equals("Undefined")) {
                            property.setValue(new AMFUndefined());
                            property.setType(AMFUndefined.class);
                        } else if (value.equals("Boolean")) {
                            if (oldValue != null) {
                                // Boolean.valueOf yields true only for "true" in any letter case,
                                // so an old value such as 1.0 or "yes" becomes false.
                                property.setValue(Boolean.valueOf(oldValue.toString()));
                            } else {
                                property.setValue(Boolean.FALSE);
                            }
                            property.setType(Boolean.class);
                        } else if (value.equals("Number")) {
                            if (oldValue != null) {
                                try {
                                    // Example: an old value "3.5" becomes 3.5, while "abc" fails
                                    // to parse and falls back to 0.0.
                                    property.setValue(Double.valueOf(oldValue.toString()));
                                } catch (final NumberFormatException ex) {
                                    property.setValue(0.0);
                                }
                            } else {
                                property.setValue(0.0);
                            }
                            property.setType(Double.class);
                        } else if (value.equals("String")) {
                            if (oldValue != null) {
                                property.setValue(oldValue.toString());
                            } else {
                                property.setValue("");
                            }
                            property.setType(String.class);
                        } else if (value.equals("Date")) {
                            if (oldValue != null) {
                                try {
                                    // An old value whose text AMFDate cannot parse is replaced by
                                    // the current time, as is a missing one.
                                    property.setValue(AMFDate.valueOf(oldValue.toString()));
                                } catch (final ParseException ex) {
                                    property.setValue(new AMFDate(new Date()));
                                }
                            } else {
                                property.setValue(new AMFDate(new Date()));
                            }
                            property.setType(AMFDate.class);
                        }
                    } catch (EditorException ex) {
                        if (ex.getCause() != null && ex.getCause() instanceof java.text.ParseException) {
                            CharlesContext.getInstance().error("The value is not in the correct format: " + ex.getCause().getMessage());
                        } else {
                            CharlesContext.getInstance().error("An error occurred updating the value: " + ex.getMessage());
                        }
                    }
                }
            } else if (column == 0 && node instanceof MapPropertyHolder) {
                ((MapPropertyHolder) node).renameKey((String) value);
            }
        }
    }
}
