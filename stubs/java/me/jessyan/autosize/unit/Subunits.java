// Stand-in for the unpublished AndroidAutoSize library (me.jessyan.autosize): only the members this app calls.
package me.jessyan.autosize.unit;

/** Secondary units that can be adapted besides dp and sp. */
public enum Subunits {
    NONE, MM
}
