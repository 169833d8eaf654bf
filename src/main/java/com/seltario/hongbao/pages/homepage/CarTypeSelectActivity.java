/*
 * Loads the list of vehicle types from the server when the screen opens and returns the one the
 * user taps. onCreate sets the layout, the title and the click handler, then starts the POST. The
 * list has no adapter until the response arrives. A tap returns the type's name under "carType"
 * and its id under "carTypeId" with RESULT_OK, then closes the screen. The progress dialog shown
 * before the request is removed in both the success and error callbacks.
 */
package com.seltario.hongbao.pages.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.seltario.hongbao.entitys.CarTypeSelectEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarTypeSelectActivity extends XTActionBarActivity {
    private static final String TAG = "CarTypeSelectActivity";

    private ListView mListView;
    private ThisAdapter mAdapter;
    /**
     * Starts empty and is replaced by the server list. Both the adapter and the click handler read
     * from it, so a tapped position matches what is shown.
     */
    private List<CarTypeSelectEntity> items = new ArrayList<CarTypeSelectEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getExtras();
        setLYContentView(R.layout.car_type_select_activity);
        initView();
        setContent();
        obtainDataFromServer();
    }

    private void setContent() {
        mListView = (ListView)findViewById(R.id.car_type_select_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Correct only while items is the same list the current adapter was created over,
                // which the response handler keeps true by assigning both together.
                intent.putExtra("carType",items.get(position).getGetVehicleTypeName());
                intent.putExtra("carTypeId", items.get(position).getVehicleTypeId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public String setTag() {
        return TAG;
    }

    private void initView() {
        getXTActionBar().setTitleText("车辆类型选择");
    }

    class ThisAdapter extends AdapterBase<CarTypeSelectEntity> {
        public ThisAdapter(List<CarTypeSelectEntity> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused; a new one is inflated only when none is passed in.
            if (view == null) {
                view = this.getLayoutInflater().inflate(R.layout.car_type_select_list_view,viewGroup,false);
            }
            TextView carTypeText = obtainViewFromViewHolder(view,R.id.car_type_text);
            CarTypeSelectEntity entity = null;
            if (getItem(i) != null){
                entity = getItem(i);
            }
            if(entity!=null) {
                carTypeText.setText(entity.getGetVehicleTypeName());
            }
            return view;
        }
    }

    private void obtainDataFromServer() {
        showProgressDialog(this);

        // A TypeToken is used because the response is a generic List. Its element type is erased
        // at runtime and cannot be passed as a plain Class.
        GsonRequest<List<CarTypeSelectEntity>> gsonRequest = new GsonRequest<List<CarTypeSelectEntity>>(Request.Method.POST, BizConstants.GET_GETVEHICLETYPE_URL,
        new TypeToken<List<CarTypeSelectEntity>>(){}.getType(),
                        new Response.Listener<List<CarTypeSelectEntity>>() {
                            @Override
                            public void onResponse(List<CarTypeSelectEntity> response) {
                                // An empty response leaves items empty and the list without an
                                // adapter, so nothing is shown and nothing can be tapped.
                                if (response.size() != 0) {
                                    items = response;
                                    mAdapter = new ThisAdapter(items, CarTypeSelectActivity.this);
                                    mListView.setAdapter(mAdapter);
                                }
                                removeProgressDialog();
                            }
                        }

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeProgressDialog();
                // The dialog is removed before the error view is shown.
                onShowErrorView(error);
            }
        },this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // No request-specific parameters are sent; the empty map still goes through
                // RequestParamsWrapper, as in the other requests.
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params,null,true);
                return paramsWrapper.getParams();
            }

        };
        performRequest(gsonRequest);
    }
}
