/*
 * Loads the province and city list from a raw text resource into Province objects when init runs,
 * and then shows two NumberPickers whose values are indexes into those lists. The province wheel's
 * index picks which province's cities fill the city wheel, and each change of province refills
 * that wheel and goes back to its first city. The getters read both indexes, so they work only
 * after init has created the wheels.
 */
package com.live.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.live.lcb.R;
import com.live.model.City;
import com.live.model.Province;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市选择器：a province wheel and a city wheel side by side over res/raw/province_city.txt.
 * Turning the province wheel refills the city wheel with that province's cities. Call init()
 * before use.
 */
public class ProvinceCityPicker extends LinearLayout {

    /**
     * Empty until init runs; its order matches the province wheel's indexes.
     */
    private List<Province> provinces = new ArrayList<>();
    private NumberPicker provincePicker, cityPicker;

    public ProvinceCityPicker(Context context) {
        super(context);
    }

    public void init() {
        setOrientation(HORIZONTAL);
        provinces = loadProvinces();

        provincePicker = newPicker();
        cityPicker = newPicker();
        // A width of 0 with equal weights splits the row evenly between the two wheels.
        addView(provincePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(cityPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).getName();
        }
        setValues(provincePicker, names);
        // The listener is set after the province names, and the cities of the first province are
        // filled directly below.
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateCities();
            }
        });
        updateCities();
    }

    private NumberPicker newPicker() {
        NumberPicker picker = new NumberPicker(getContext());
        // 只能滚动选择，不弹出输入法
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /**
     * 城市列表换成当前省份的城市，选中第一个
     */
    private void updateCities() {
        List<City> cities = getSelectProvince().getCities();
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getName();
        }
        setValues(cityPicker, names);
        // Each change of province starts again from the first city, so the old city index never
        // points past the new list.
        cityPicker.setValue(0);
    }

    /**
     * The old names are dropped before the range changes, so a shorter list never meets an index
     * past its end.
     */
    private void setValues(NumberPicker picker, String[] names) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // names needs at least one entry, because the maximum is its length minus one.
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
    }

    /**
     * 读取省市数据：each line is 省份:城市,城市,...; blank lines and lines starting with # are
     * skipped.
     */
    private List<Province> loadProvinces() {
        List<Province> list = new ArrayList<>();
        // The raw resource is read as UTF-8 text, one province per line.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(R.raw.province_city), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                // The limit of 2 splits only at the first colon; for example "A:B, C" gives
                // province A with cities B and C, trimmed.
                String[] parts = line.split(":", 2);
                List<City> cities = new ArrayList<>();
                for (String city : parts[1].split(",")) {
                    cities.add(new City(city.trim()));
                }
                list.add(new Province(parts[0].trim(), cities));
            }
        } catch (IOException e) {
            // On a read error, the provinces read so far are still returned.
            e.printStackTrace();
        } finally {
            try {
                // Closing the reader also closes the resource stream under it.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public Province getSelectProvince() {
        // The wheel value is the index into provinces.
        return provinces.get(provincePicker.getValue());
    }

    public City getSelectCity() {
        // The city index stays valid because updateCities resets it on each change of province.
        return getSelectProvince().getCities().get(cityPicker.getValue());
    }
}
