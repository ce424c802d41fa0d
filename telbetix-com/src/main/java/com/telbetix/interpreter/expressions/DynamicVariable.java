/*
 * Maps fixed key strings to dynamic variables, each tagged local or external and carrying a
 * per-thread value. getByKey resolves a key by exact match, or by prefix for keys containing a
 * colon, and then stores the full colon key as the matched constant's value for the calling
 * thread.
 */
package com.telbetix.interpreter.expressions;

import java.util.Arrays;

public enum DynamicVariable {
    NOW("*NOW", DynamicVariableType.EXTERNAL),
    NOWMILLIS("*NOWMILLIS", DynamicVariableType.EXTERNAL),
    SYSTEM("*SYSTEM", DynamicVariableType.EXTERNAL),
    USER_DEC("*USER_DEC", DynamicVariableType.EXTERNAL),
    APPDATA("*APPDATA", DynamicVariableType.EXTERNAL),
    SHAREDTMP("*SHAREDTMP", DynamicVariableType.EXTERNAL),
    TMP("*TMP", DynamicVariableType.EXTERNAL),
    TEMP("*TEMP", DynamicVariableType.EXTERNAL),
    WINID("*WINID", DynamicVariableType.LOCAL),
    IMG("IMG:", DynamicVariableType.EXTERNAL),
    OAV("OAV:", DynamicVariableType.EXTERNAL),
    ICO("ICO:", DynamicVariableType.EXTERNAL),
    FLR("FLR:", DynamicVariableType.EXTERNAL),
    PRW("PRW:", DynamicVariableType.EXTERNAL);

    private final String key;
    private final DynamicVariableType type;
    /**
     * Enum constants are shared by every thread, so the value is kept per thread.
     */
    private final ThreadLocal<String> value = new ThreadLocal<>();

    DynamicVariable(String key, DynamicVariableType type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public boolean isLocal() {
        return DynamicVariableType.LOCAL.equals(type);
    }

    public static DynamicVariable getByKey(String key) {
        // && binds tighter than ||, so "IMG:logo" matches IMG by prefix while "*NOW" needs an
        // exact match; the first match in declaration order wins, and a null key throws
        // NullPointerException.
        DynamicVariable dv = Arrays.stream(values()).filter(v -> key.contains(":") && key.startsWith(v.getKey()) || v.getKey().equals(key)).findFirst().orElse(null);
        // Stores the whole key, e.g. "IMG:logo", so getValue on this thread returns it.
        if (dv != null && key.contains(":")) {
            dv.setValue(key);
        }
        return dv;
    }

    public String getValue() {
        return value.get();
    }

    protected void setValue(String value) {
        this.value.set(value);
    }
}
