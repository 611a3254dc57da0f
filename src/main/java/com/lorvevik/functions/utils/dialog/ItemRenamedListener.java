/*
 * A callback that receives the new name given to a renamed item.
 */
package com.lorvevik.functions.utils.dialog;

public interface ItemRenamedListener {
    void itemRenamed(String newName);
}
