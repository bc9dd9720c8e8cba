// Stand-in for the unpublished MPAndroidChart library (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.components;

/** The chart's legend; this app only switches it off. */
public class Legend extends ComponentBase {
}
