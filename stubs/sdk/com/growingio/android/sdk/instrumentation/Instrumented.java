package com.growingio.android.sdk.instrumentation;

/**
 * Stand-in for GrowingIO's marker of a method its build plugin instrumented (not served by any
 * registry); it carries nothing.
 */
public @interface Instrumented {
}
