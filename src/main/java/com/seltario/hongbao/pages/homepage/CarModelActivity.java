/*
 * Lists car brands from one string array and their models from a parallel array, where each entry
 * holds one brand's models separated by commas. Tapping a brand starts CarModelSelectActivity with
 * that brand's models. When the picker returns RESULT_OK, this activity passes the remembered
 * brand and the returned "carType" back as "carBrand" and "carModel", then finishes. Both arrays
 * must have the same length and order, because a brand's list position indexes its models.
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
import java.util.Arrays;

/**
 * 车辆品牌列表（res/values/arrays.xml）。点击品牌打开 CarModelSelectActivity 选车型，
 * 选定后返回 RESULT_OK 及 "carBrand"、"carModel"。
 */
public class CarModelActivity extends XTActionBarActivity {
    private static final String TAG = "CarModelActivity";

    /**
     * Request code that lets onActivityResult recognise the model picker's result.
     */
    private static final int REQUEST_CAR_MODEL_SELECT = 0x7777;

    private String[] carBrands;
    private String[] carModels;
    /**
     * 正在选车型的品牌
     */
    private String carBrand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLYContentView(R.layout.car_type_select_activity);
        getXTActionBar().setTitleText("车辆品牌");
        setContent();
    }

    private void setContent() {
        carBrands = getResources().getStringArray(R.array.car_brands);
        carModels = getResources().getStringArray(R.array.car_models);
        ListView mListView = (ListView) findViewById(R.id.car_type_select_list);
        mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.car_type_select_list_view,
                R.id.car_type_text, carBrands));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The brand is saved here because the picker returns only the model, and
                // onActivityResult pairs the two.
                carBrand = carBrands[position];
                Bundle bundle = new Bundle();
                // For example, an entry "A,B,C" gives the list [A, B, C], and an entry without a
                // comma gives a one-item list.
                bundle.putStringArrayList("modelList",
                        new ArrayList<String>(Arrays.asList(carModels[position].split(","))));
                startActivityForResult(CarModelSelectActivity.class, bundle, REQUEST_CAR_MODEL_SELECT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the picker, leaves this screen open and sets no
        // result; data is read only when the result is RESULT_OK.
        if (requestCode == REQUEST_CAR_MODEL_SELECT && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("carBrand", carBrand);
            intent.putExtra("carModel", data.getStringExtra("carType"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public String setTag() {
        return TAG;
    }
}
