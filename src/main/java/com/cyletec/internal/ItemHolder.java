/*
 * Produces a value of a PermissionChecker subtype through create.
 */
package com.cyletec.internal;

public interface ItemHolder<T extends PermissionChecker> {
    T create();
}
