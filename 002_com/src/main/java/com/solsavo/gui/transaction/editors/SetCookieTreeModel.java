package com.solsavo.gui.transaction.editors;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.Dirtyable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.xk72.proxy.lib.cookies.CookieParameterList;
import com.xk72.proxy.lib.cookies.IllegalCookieValueException;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.util.List;

import lombok.Generated;

public class SetCookieTreeModel extends TreeTableModel implements Dirtyable
{
    private final List<SetCookie> cookies;
    private boolean dirty;

    SetCookieTreeModel(SetCookieEditor editor, List list) {
        super(new Object());
        this.cookies = (List<SetCookie>) list;
    }

    @Override
    public final int getColumnCount() {
        return 2;
    }

    @Override
    public final String getColumnName(int column) {
        if (column == 0) {
            return "Name";
        }
        return "Value";
    }

    @Override
    public final Class<?> getColumnClass(int column) {
        if (column == 0) {
            return TreeTableModel.class;
        }
        return Object.class;
    }

    @Override
    public final Object getValueAt(Object node, int column) {
        if (node instanceof SetCookie) {
            switch (column) {
                case -1: {
                    return node;
                }
                case 0: {
                    return ((SetCookie) node).getName();
                }
                case 1: {
                    return ((SetCookie) node).getValue();
                }
            }
        } else if (node instanceof CookieNode) {
            switch (column) {
                case -1: {
                    return ((CookieNode) node).cookie;
                }
                case 0: {
                    return ((CookieNode) node).getLabel();
                }
                case 1: {
                    return ((CookieNode) node).getValue();
                }
            }
        }
        return null;
    }

    @Override
    public int getChildCount(Object node) {
        if (node == this.root) {
            return this.cookies.size();
        }
        if (node instanceof SetCookie) {
            return 7;
        }
        if (node instanceof CookieNode) {
            return 0;
        }
        return 0;
    }

    @Override
    public Object getChild(Object node, int i) {
        if (node == this.root) {
            return this.cookies.get(i);
        }
        if (node instanceof SetCookie) {
            switch (i) {
                case 0: {
                    return new ExpiresNode(this, (SetCookie) node, "Expires");
                }
                case 1: {
                    return new MaxAgeNode(this, (SetCookie) node, "Max Age");
                }
                case 2: {
                    return new DomainNode(this, (SetCookie) node, "Domain");
                }
                case 3: {
                    return new SavePromptHandler(this, (SetCookie) node, "Path");
                }
                case 4: {
                    return new SecureAttributeNode(this, (SetCookie) node, "Secure");
                }
                case 5: {
                    return new BooleanCookieNode(this, (SetCookie) node, "Http Only");
                }
                case 6: {
                    return new TabDropListener(this, (SetCookie) node, "Comment");
                }
            }
            return null;
        }
        return null;
    }

    private static String emptyToNull(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        return value;
    }

    private static String nullToEmpty(String value) {
        if (value == null) {
            return "";
        }
        return value;
    }

    @Override
    public final boolean isCellEditable(Object node, int col) {
        if (node instanceof SetCookie) {
            return true;
        }
        if (node instanceof CookieNode) {
            if (col == 1) {
                return true;
            }
            return false;
        }
        else {
            return false;
        }
    }

    @Override
    public final void setValueAt(Object value, Object node, int col) {
        try {
            if (node instanceof SetCookie) {
                final String svalue = (String)value;
                if (col == 0) {
                    ((SetCookie) node).setName(svalue);
                } else if (col == 1) {
                    ((SetCookie) node).setValue(svalue);
                }
            } else if (node instanceof CookieNode && col == 1) {
                ((CookieNode) node).setValue(value);
            }
            this.setDirty();
        } catch (IllegalCookieValueException x) {
            final CharlesContext instance = CharlesContext.getInstance();
            final String value2 = "Illegal Cookie Value '%s' - %s";
            final Object[] array = {
                    x.getValue(),
                    x.getReason()
            };
            instance.error(String.format(value2, array));
        }
    }

    public final SetCookie addCookie() {
        return this.insertCookie(this.cookies.size());
    }

    private SetCookie insertCookie(final int index) {
        final SetCookie cookie = new SetCookie("new_cookie", "", new CookieParameterList());
        this.cookies.add(index, cookie);
        this.fireNodesInserted(this, new Object[] {this.root}, new int[] {index}, new Object[] {cookie});
        this.setDirty();
        return cookie;
    }

    public final SetCookie addCookieAfter(final SetCookie cookie) {
        return this.insertCookie(this.cookies.indexOf(cookie) + 1);
    }

    public final SetCookie addCookieBefore(final SetCookie cookie) {
        return this.insertCookie(this.cookies.indexOf(cookie));
    }

    public final void removeCookie(final SetCookie cookie) {
        int index;
        if ((index = this.cookies.indexOf(cookie)) >= 0) {
            this.cookies.remove(index);
        }
        this.fireNodesRemoved(this, new Object[] {this.root}, new int[] {index}, new Object[] { cookie });
        this.setDirty();
    }

    @Override
    public void setDirty() {
        this.dirty = true;
    }

    @Generated
    public final List<SetCookie> getCookies() {
        return this.cookies;
    }

    @Override
    @Generated
    public boolean isDirty() {
        return this.dirty;
    }
}
