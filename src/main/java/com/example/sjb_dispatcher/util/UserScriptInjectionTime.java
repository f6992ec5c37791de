/*
 * Maps the two script injection times to the int codes 0 and 1, converting both ways.
 */
package com.example.sjb_dispatcher.util;

enum UserScriptInjectionTime {
    AT_DOCUMENT_START  (0),
    AT_DOCUMENT_END    (1);

    private final int value;
    private UserScriptInjectionTime(int value) { this.value = value; }
    public boolean equalsValue(int other) { return value == other;	}
    /**
     * Searches the constants linearly; any code other than 0 or 1 throws IllegalArgumentException.
     */
    public static UserScriptInjectionTime fromValue(int value) {
        for(UserScriptInjectionTime item: values()) {
            if(value == item.toValue()) return item;
        } throw new IllegalArgumentException("No enum constant: "+value);
    }
    public int toValue() { return value; }
}
