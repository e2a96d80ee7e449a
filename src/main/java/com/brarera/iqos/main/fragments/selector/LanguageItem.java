package com.brarera.iqos.main.fragments.selector;

/**
 * One row of a selector: the name shown and the code it stands for (a language, a country ISO
 * code or a device kind). Items are equal when their codes are equal, ignoring case.
 */
public class LanguageItem {

    private final String name;
    private final String code;

    public LanguageItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return code;
    }

    public String getValue() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LanguageItem && code != null && code.equalsIgnoreCase(((LanguageItem) o).code);
    }

    @Override
    public int hashCode() {
        if (code == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < code.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(code.charAt(i)));
        }
        return h;
    }
}
