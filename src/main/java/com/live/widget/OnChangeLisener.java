/*
 * Single-method callback that hands one Date to its implementer.
 */
package com.live.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
