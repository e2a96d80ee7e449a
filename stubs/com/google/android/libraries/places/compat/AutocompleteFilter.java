// Stand-in for Places compat's AutocompleteFilter (no filtering).
package com.google.android.libraries.places.compat;

public final class AutocompleteFilter {
}
