/*
 * Memberless marker annotation; lacking @Retention, reflection cannot see it at runtime.
 */
package com.galvavia.regym.tableview;

public @interface Nullable {
}
