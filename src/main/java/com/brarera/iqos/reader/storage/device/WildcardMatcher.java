/*
 * Compares two strings ignoring case, turning asterisks into regex dots; null on either side gives
 * false.
 */
package com.brarera.iqos.reader.storage.device;

/**
 * Case-insensitive comparison in which every '*' in either string matches any single character.
 */
public class WildcardMatcher {
    public static boolean matches(String original, String matcher) {
        if(original != null && matcher != null) {
            // When both strings contain asterisks, only the original's become wildcards and the
            // matcher's are matched as plain characters.
            if (original.contains("*")) {
                return matcher.matches("(?i:^" + original.replaceAll("\\*", ".") + "$)");
            } else if (matcher.contains("*")) {
                return original.matches("(?i:^" + matcher.replaceAll("\\*", ".") + "$)");
            } else {
                return original.equalsIgnoreCase(matcher);
            }
        } else {
            return false;
        }
    }
}
