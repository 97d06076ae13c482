/*
 * Describes one table command: a label, an optional icon and shortcut (both null by default), a
 * menu group and order for placing it, and an enable test and a handler that receive the same
 * context.
 */
package com.ixnolia.swing.requesttable.action;

import com.ixnolia.swing.requesttable.data.SimpleRequestRowObject;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public interface RequestTableAction<R extends SimpleRequestRowObject> {
    String getName();
    
    default Icon getIcon() {
        return null;
    }
    
    String getMenuGroup();
    
    int getMenuOrder();
    
    default KeyStroke getAccelerator() {
        return null;
    }
    
    boolean isEnabled(RequestTableActionContext<R> context);
    
    void actionPerformed(RequestTableActionContext<R> context);
}
