/*
 * Lists cities from three parallel string-array resources and returns the tapped city to the
 * caller. setContent loads the arrays and joins province and city name into each row label. The
 * click listener then puts the id, name and province at the tapped position into the result Intent
 * and finishes.
 */
package com.seltario.hongbao.pages.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 违章查询的城市列表（res/values/arrays.xml）。点击返回 RESULT_OK 及 "cityId"、"cityName"、
 * "provinceName"。
 */
public class SelectCityActivity extends XTActionBarActivity {
    private static final String TAG = "SelectCityActivity";

    private String[] cityIds;
    private String[] cityNames;
    private String[] cityProvinces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLYContentView(R.layout.car_type_select_activity);
        getXTActionBar().setTitleText("选择城市");
        setContent();
    }

    /**
     * The three arrays are read by the same index, so they must have the same order and at least
     * as many entries as cityIds, which bounds the loop.
     */
    private void setContent() {
        cityIds = getResources().getStringArray(R.array.city_ids);
        cityNames = getResources().getStringArray(R.array.city_names);
        cityProvinces = getResources().getStringArray(R.array.city_provinces);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < cityIds.length; i++) {
            // Each row label is the province, a space, then the city name.
            items.add(cityProvinces[i] + " " + cityNames[i]);
        }
        ListView mListView = (ListView) findViewById(R.id.car_type_select_list);
        mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.car_type_select_list_view,
                R.id.car_type_text, items));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position matches the array index because items was built in the same order as
                // the arrays.
                intent.putExtra("cityId", cityIds[position]);
                intent.putExtra("cityName", cityNames[position]);
                intent.putExtra("provinceName", cityProvinces[position]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public String setTag() {
        return TAG;
    }
}
