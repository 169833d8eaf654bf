/*
 * Lets the user pick a car and a city, then opens the violation results for that pair. Tapping the
 * car row opens CarInfoListActivity for a result, and tapping the city row opens
 * SelectCityActivity for a result. onActivityResult stores the returned ids and labels. The next
 * button checks that both ids are set, then starts IllegaDetailActivity with the same extra keys
 * that screen reads.
 */
package com.seltario.hongbao.pages.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.pages.hometop.userinfo.CarInfoListActivity;

/**
 * 违章查询-添加
 */
public class IllegalAddActivity extends XTActionBarActivity implements View.OnClickListener{

    private final static String TAG = "IllegalAddActivity";
    private static final int REQUEST_SELECT_CITY = 0x9999;
    /**
     * These request codes tell onActivityResult which picker returned.
     */
    private static final int REQUEST_SELECT_CAR = 0x8888;

    private LinearLayout carInfoLayout,cityLayout;
    private Button mButton;
    private TextView mCityName,mCarNum,mCarModel;

    private String carNum,carModel,carBrand,carType,carId;
    private String cityName,cityId,provinceName;
    /**
     * True while no picker is open. It is cleared when a picker is launched and set again on any
     * result, even a cancelled one, so a quick double tap cannot start two pickers.
     */
    private Boolean isCheck = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getExtras();
        // Null ids mean nothing has been chosen yet; the next button relies on this to ask for a
        // car or a city.
        carNum = null;carModel = null;carBrand =null;carType = null;carId=null;cityId=null;

        setLYContentView(R.layout.illegal_add_activity);
        initView();
        setContent();
        obtainDataFromServer();
    }

    private void setContent(){
        carInfoLayout = (LinearLayout)findViewById(R.id.car_info_layout);
        cityLayout = (LinearLayout)findViewById(R.id.city_layout);
        mCityName = (TextView)findViewById(R.id.city_name);
        mCarNum = (TextView)findViewById(R.id.car_num);
        mCarModel = (TextView)findViewById(R.id.car_model);

        findViewById(R.id.next_btn).setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        carInfoLayout.setOnClickListener(this);
    }

    @Override
    public String setTag() {
        return TAG;
    }

    private void initView(){
        getXTActionBar().setTitleText("添加违章查询");
        Button btn = new Button(this);
        btn.setText("添加");
        btn.setTextColor(getResources().getColor(android.R.color.white));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    private void obtainDataFromServer() {
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.car_info_layout:
                if(isCheck){
                    isCheck = false;
                    Bundle bundle= new Bundle();
                    bundle.putInt("inPut",CarInfoListActivity.ILLEGAL_IN);
                    startActivityForResult(CarInfoListActivity.class, bundle, REQUEST_SELECT_CAR);
                }
                break;
            case R.id.city_layout:
                if(isCheck) {
                    isCheck = false;
                    startActivityForResult(SelectCityActivity.class, null, REQUEST_SELECT_CITY);
                }
                break;
            case R.id.next_btn:
                Bundle bundle= new Bundle();
                // The car is checked before the city, so when neither is chosen only the car
                // prompt shows.
                if(carId == null){
                    showToast("请选择车辆",Toast.LENGTH_SHORT);
                    break;
                }else if(cityId == null){
                    showToast("请选择城市",Toast.LENGTH_SHORT);
                    break;
                }else{
                    // These keys match the ones IllegaDetailActivity reads in onCreate; carType is
                    // whatever the car picker returned.
                    bundle.putString("carNum",carNum);
                    bundle.putString("carType",carType);
                    bundle.putString("cityName",cityName);

                    bundle.putString("cityId",cityId);
                    bundle.putString("carId",carId);

                    // Marks success for the caller, which receives it when this screen finishes;
                    // IllegalSelectActivity reloads its list on RESULT_OK.
                    setResult(RESULT_OK);
                    startActivity(IllegaDetailActivity.class, bundle);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset before the request-code checks, so a cancelled or unrelated result still makes the
        // rows tappable again.
        isCheck = true;
        if (requestCode == REQUEST_SELECT_CITY && resultCode == Activity.RESULT_OK) {
            cityName = data.getStringExtra("cityName");
            cityId = data.getStringExtra("cityId");
            provinceName = data.getStringExtra("provinceName");

            mCityName.setText(cityName);
        }
        if(requestCode == REQUEST_SELECT_CAR && resultCode == Activity.RESULT_OK){
            carNum = data.getStringExtra("carNum");
            carModel = data.getStringExtra("carModel");
            carBrand = data.getStringExtra("carBrand");
            carType = data.getStringExtra("carType");
            carId = data.getStringExtra("carId");

            mCarNum.setText(carNum);
            // The model label joins brand and model with two spaces, for example "brand  model".
            mCarModel.setText(carBrand+"  "+carModel);
        }
    }
}
