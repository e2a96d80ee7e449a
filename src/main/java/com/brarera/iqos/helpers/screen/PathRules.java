/*
 * Accumulates the missing, unexpected and mismatched keys of a config comparison, each prefixed
 * with the path of the map being checked. The matchers create one per map level and merge child
 * instances into the parent, so the lists keep insertion order and keep duplicates.
 */
package com.brarera.iqos.helpers.screen;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

public class PathRules {
    private final List<String> missingKeys = new ArrayList<>();
    private final List<String> unexpectedKeys = new ArrayList<>();
    private final List<String> mismatchedKeys = new ArrayList<>();
    private String prefix;

    @SuppressWarnings("unused")
    private PathRules() {
    }

    /**
     * Example: ("A", null, "B->") gives "A->B->", with nulls dropped and no doubled arrow; an
     * empty array gives "", while a null array leaves prefix null so that keys are stored bare.
     */
    public PathRules(final String... prefixes) {
        this();
        if (prefixes != null) {
            // joins the prefixes into one path, each part followed by "->"
            final StringBuilder sb = new StringBuilder();
            Stream.of(prefixes).withoutNulls().forEach(prefix1 -> appendArrow(sb, prefix1));
            prefix = sb.toString();
        }
    }

    private static void appendArrow(final StringBuilder sb, final String prefix) {
        sb.append(prefix);
        if (!prefix.endsWith("->")) sb.append("->");
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Copies the child's entries as they are, already prefixed, and adds no prefix of its own.
     */
    public void merge(final PathRules foreign) {
        if (foreign.getMissingKeys() != null) {
            this.missingKeys.addAll(foreign.getMissingKeys());
        }
        if (foreign.getUnexpectedKeys() != null) {
            this.unexpectedKeys.addAll(foreign.getUnexpectedKeys());
        }
        if (foreign.getMismatchedKeys() != null) {
            this.mismatchedKeys.addAll(foreign.getMismatchedKeys());
        }
    }

    public void addMissingKey(final String key) {
        this.missingKeys.add(prefix != null ? prefix + key : key);
    }

    public List<String> getMissingKeys() {
        // Returns the live list rather than a copy, so changes made by a caller show up here.
        return missingKeys;
    }

    public void addUnexpectedKey(final String key) {
        this.unexpectedKeys.add(prefix != null ? prefix + key : key);
    }

    public List<String> getUnexpectedKeys() {
        return unexpectedKeys;
    }

    public void addMismatchedKey(final String key) {
        this.mismatchedKeys.add(prefix != null ? prefix + key : key);
    }

    public List<String> getMismatchedKeys() {
        return mismatchedKeys;
    }
}
