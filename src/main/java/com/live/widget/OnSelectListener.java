/*
 * CityPickDialog calls onSelect with the picker's province and city on confirm.
 */
package com.live.widget;

import com.live.model.City;
import com.live.model.Province;

public interface OnSelectListener {
    void onSelect(Province province, City city);
}
