package com.telbetix.interpreter.expressions;

/**
 * its possible values = EXTERNAL, LOCAL.
 * Local dynamic variables are indicated with *WIN.
 * External are all other dynamic vars.
 */

enum DynamicVariableType {
    /**
     * Declaration order, unlike the list above, fixes ordinal() and values() order.
     */
    LOCAL, EXTERNAL;
}
