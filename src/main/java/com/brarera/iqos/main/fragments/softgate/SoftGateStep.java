package com.brarera.iqos.main.fragments.softgate;

/** The ordered steps of the soft gate flow. */
public enum SoftGateStep {
    /** Welcome panel. */
    WELCOME,
    /** Country selection panel. */
    COUNTRY_SELECT,
    /** Language selection panel. */
    LANGUAGE_SELECT,
    /** Age gate panel. */
    AGE_GATE
}
