package com.zenderen.antiInterface;

/**
 * Empty marker class with no members or behavior.
 */
public class ZendeRenExtrance {
}
