// Stand-in for the unpublished MPAndroidChart library (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** A data set a line chart can draw. */
public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);
}
