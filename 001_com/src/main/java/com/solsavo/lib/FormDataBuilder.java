/*
 * Collects form fields in insertion order in a list, with a text charset that defaults to UTF-8.
 * Subclasses decide through createItem how a name and value become an item.
 */
package com.solsavo.lib;

import java.util.ArrayList;
import java.util.List;

public abstract class FormDataBuilder<T extends FormField> implements ContentSource {

    protected List<T> items = new ArrayList<>();

    protected String charset = "UTF-8";

    public final void add(String name, String value) {
        this.items.add(this.createItem(name, value));
    }

    public final void add(String name, Object value) {
        this.items.add(this.createItem(name, value));
    }

    public final void add(T value) {
        this.items.add(value);
    }

    public abstract T createItem(String name, Object value);

    public final void addAll(List<? extends FormField> items) {
        for (FormField item : items) {
            // Each field is rebuilt through createItem from its name and value, so items of other
            // FormField types are converted rather than stored as they are.
            this.add(item.getName(), item.getValue());
        }
    }

    public final List<T> getItems() {
        // Returns the live list, so changes made by callers show up in this builder.
        return this.items;
    }

    public final void setCharset(String charset) {
        this.charset = charset;
    }
}
