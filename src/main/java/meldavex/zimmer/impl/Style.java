/*
 * Fixed layout values: 10-pixel spacing both ways and a 170 by 54 input field size.
 */
package meldavex.zimmer.impl;

import java.awt.Dimension;

public class Style {
    private static final int VERTICAL_SPACING = 10;
    private static final int HORIZONTAL_SPACING = 10;
    private static final Dimension INPUTFIELD_SIZE = new Dimension(170, 54);

    public int getVerticalSpacing() {
        return VERTICAL_SPACING;
    }

    public int getHorizontalSpacing() {
        return HORIZONTAL_SPACING;
    }

    public Dimension getInputfieldDimension() {
        // Every call returns the same mutable Dimension, so changing it affects all callers.
        return INPUTFIELD_SIZE;
    }
}
