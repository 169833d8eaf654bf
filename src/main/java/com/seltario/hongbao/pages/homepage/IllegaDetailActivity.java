/*
 * Shows the traffic-violation records for one car in one city, with totals for points, fines and
 * record count. onCreate reads the car and the city from the intent extras and fills the header.
 * It then posts cityId and carId to the query URL, and the response fills the list through
 * ThisAdapter and sums the totals. The action-bar button opens SelectCityActivity. Its result
 * replaces cityId and the city label, and the same query runs again for the same car.
 */
package com.seltario.hongbao.pages.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.AdapterBase;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.entitys.IllegalDetailEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 违章查询-详情
 */
public class IllegaDetailActivity extends XTActionBarActivity {

    private final static String TAG = "IllegaDetailActivity";
    /**
     * Request code for the city picker; onActivityResult acts only on a result that carries this
     * code together with RESULT_OK.
     */
    private static final int REQUEST_SELECT_CITY = 0x1111;

    private ListView mListView;

    /**
     * The last non-null list received; the adapter reads from it, and each non-null response
     * replaces it along with a new adapter.
     */
    private List<IllegalDetailEntity> items;
    private ThisAdapter mAdapter;

    private TextView mCarNum, mCarType, mCity;
    /**
     * Totals row: fen shows the summed points, qian the summed fines and wei the number of
     * records.
     */
    private TextView mFen,mQian,mWei;

    /**
     * Set from intent extras in onCreate, and a missing extra leaves the field null. cityId is
     * later replaced by the city picker, while carId stays fixed for the life of the screen.
     */
    private String carNum,carType,carId,city,cityId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before setContent, which copies carNum, carType and city into the
        // header views.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            carNum = extras.getString("carNum");
            carType = extras.getString("carType");
            city = extras.getString("cityName");

            carId = extras.getString("carId");
            cityId = extras.getString("cityId");
        }
        setLYContentView(R.layout.illegal_detail_activity);
        initView();
        setContent();
        // Runs last because the response listener writes into the list and totals views that
        // setContent binds.
        obtainDataFromServer();
    }

    private void setContent(){
        mCarNum = (TextView)findViewById(R.id.car_card_num_edit);
        mCarType = (TextView)findViewById(R.id.car_type_edit);
        mCity = (TextView)findViewById(R.id.city_edit);
        mListView = (ListView)findViewById(R.id.detail_list_view);
        mFen = (TextView)findViewById(R.id.fen);
        mQian = (TextView)findViewById(R.id.qian);
        mWei = (TextView)findViewById(R.id.wei);
        mCarNum.setText(carNum);
        mCarType.setText(carType);
        mCity.setText(city);

    }
    @Override
    public String setTag() {
        return TAG;
    }

    /**
     * Sets the title and adds a button that opens SelectCityActivity for a result; the chosen city
     * is handled in onActivityResult.
     */
    private void initView(){
        getXTActionBar().setTitleText("违章查询结果");
        Button btn = new Button(this);
        btn.setTextColor(getResources().getColor(android.R.color.white));
        btn.setText("切换城市");
        getXTActionBar().addRightView(btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(SelectCityActivity.class, null, REQUEST_SELECT_CITY);
            }
        });
    }


    /**
     * Shows a progress dialog that both the success and the error listener remove. Each call sends
     * a fresh request with the current cityId, so a city change reloads the records for the same
     * car.
     */
    private void obtainDataFromServer() {
        showProgressDialog(this);

        final GsonRequest<List<IllegalDetailEntity>> request = new GsonRequest<List<IllegalDetailEntity>>(
                Request.Method.POST,
                BizConstants.GET_PECCANY_QUERY_LIST_URL,
                new TypeToken<List<IllegalDetailEntity>>() {}.getType(),
                new Response.Listener<List<IllegalDetailEntity>>() {
                    @Override
                    public void onResponse(List<IllegalDetailEntity> response) {

                        // An empty list shows no rows and totals of 0; only a null response leaves
                        // the earlier rows and totals on screen.
                        if(response!=null){
                            items = response;
                            mAdapter = new ThisAdapter(items,IllegaDetailActivity.this);
                            mListView.setAdapter(mAdapter);
                            mWei.setText(""+items.size());
                            // Sums each record's points and fine as integers. For example, two
                            // records with points 3 and 6 and fines 200 and 100 give 9, 300 and a
                            // count of 2. Every value must be whole-number text, since
                            // Integer.parseInt throws on anything else.
                            int mFens = 0,mQians=0;

                            for (IllegalDetailEntity m : items) {
                                mFens += Integer.parseInt(m.getIllegalPoints());
                                mQians += Integer.parseInt(m.getIllegalFine());
                            }
                            mFen.setText(""+mFens);
                            mQian.setText(""+mQians);
                        }
                        removeProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeProgressDialog();
                onShowErrorView(error);
            }
        }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The server receives the city and the car id; the wrapper builds the final form
                // parameters from this map.
                Map<String, String> params = new HashMap<String, String>();
                params.put("cityId",cityId);
                params.put("id",carId);

                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(request);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker keeps the current city and results. On RESULT_OK, data is read
        // without a null check, so the picker must return an Intent carrying cityId and cityName.
        if (requestCode == REQUEST_SELECT_CITY && resultCode == Activity.RESULT_OK) {
            cityId = data.getStringExtra("cityId");
            mCity.setText(data.getStringExtra("cityName"));
            obtainDataFromServer();
        }
    }

    /**
     * Binds one record to each row of illegal_detail_list_view, inflating a view only when the
     * list passes no convertView to reuse.
     */
    class ThisAdapter extends AdapterBase<IllegalDetailEntity>{
        public ThisAdapter(List<IllegalDetailEntity> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.illegal_detail_list_view,parent,false);
            }
            TextView mPoint = obtainViewFromViewHolder(convertView,R.id.points_text);
            TextView mMoney = obtainViewFromViewHolder(convertView,R.id.money_text);
            TextView mTime = obtainViewFromViewHolder(convertView,R.id.time_text);
            TextView mDesc = obtainViewFromViewHolder(convertView,R.id.illegal_desc);
            TextView mAdd = obtainViewFromViewHolder(convertView,R.id.address_text);
            TextView deal = obtainViewFromViewHolder(convertView,R.id.deal_text);

            IllegalDetailEntity entity = (getItem(position)!=null ? getItem(position) : null);
            // A null item leaves the row's views unchanged, so a recycled row keeps the previous
            // record's text.
            if(entity != null ){
                mPoint.setText(entity.getIllegalPoints()+"分");
                mMoney.setText(entity.getIllegalFine()+"元");
                mTime.setText(entity.getIllegalTime());
                mDesc.setText(entity.getIllegalInfo());
                mAdd.setText(entity.getIllegalArea());
            }
            return convertView;
        }
    }
}
