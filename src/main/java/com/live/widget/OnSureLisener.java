/*
 * Single-method callback that passes one Date to its implementer.
 */
package com.live.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
