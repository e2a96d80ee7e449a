/*
 * Replaces each ##key## marker in a template with its map value, and null values become empty
 * text: "Items: ##count##" with count=3 gives "Items: 3".
 */
package com.obdefen.support.misc;

import java.util.Map;

public final class TemplateFiller
{
    public static String fillTemplate(String template, Map<String,String> values) {
        for(Map.Entry<String,String> e : values.entrySet()) {
            final String value = e.getValue() != null ? e.getValue() : "";
            final String pattern = "##" + e.getKey() + "##";
            template = template.replace(pattern, value);
        }
        return template;
    }
}
