// Stand-in for MPAndroidChart's ComponentBase, written for this project (the library is not served by any registry).
package com.github.mikephil.charting.components;

/**
 * A part of the chart (axis, legend, description) that can be switched off.
 */
public class ComponentBase {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
