/*
 * Lists the user's saved violation queries and leads to adding, viewing or deleting them. onCreate
 * sets the layout and wires the add button, the agreement link and the list listeners, then loads
 * the list from the server. Adding and viewing both require the agreement checkbox to be ticked. A
 * tap opens IllegaDetailActivity with the row's car and city. A long press asks for confirmation,
 * deletes the query on the server and then removes the row locally. Any screen started for a
 * result that returns RESULT_OK triggers a fresh load.
 */
package com.seltario.hongbao.pages.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.AdapterBase;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.common.Constants;
import com.seltario.hongbao.entitys.IllegalSelectEntity;
import com.seltario.hongbao.entitys.base.BaseResponseWrapper;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.pages.CommonWebViewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 违章查询-选择车辆
 */
public class IllegalSelectActivity extends XTActionBarActivity {

    private final static String TAG = "IllegalSelectActivity";

    private ListView mListView;
    private LinearLayout noCarLayout;
    private CheckBox mAgreementCheck;
    private TextView mAgreementText;

    /**
     * Rows from the last non-empty response. The click, long-click and delete code index into it
     * by position, so it must stay in step with the adapter.
     */
    private List<IllegalSelectEntity> items;
    private ThisAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getExtras();
        // The layout is set before initView, which looks up views in it.
        setLYContentView(R.layout.illegal_select_activity);
        initView();
        obtainDataFromServer();
    }

    @Override
    public String setTag() {
        return TAG;
    }

    private void initView(){
        Button btn = new Button(this);
        btn.setText("添加");
        btn.setTextColor(getResources().getColor(android.R.color.white));
        getXTActionBar().setTitleText("违章查询");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAgreementCheck.isChecked()){
                    // Request code 0 is not checked on return; onActivityResult reloads on any
                    // RESULT_OK.
                    startActivityForResult(IllegalAddActivity.class,null,0);
                }else{
                    showToast("请先同意服务协议",Toast.LENGTH_SHORT);
                }
            }
        });

        getXTActionBar().addRightView(btn);
        noCarLayout = (LinearLayout)findViewById(R.id.no_car_layout);
        mListView = (ListView)findViewById(R.id.illegal_list);
        mAgreementCheck = (CheckBox)findViewById(R.id.agreement_check);
        mAgreementText = (TextView)findViewById(R.id.agreement_text);
        mAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the common web view with the agreement constant under params and the
                // REQUEST_FFXY value under commonInt.
                Bundle bundle = new Bundle();
                bundle.putString("params", Constants.ILL_AGREEMENT);
                bundle.putInt("commonInt", CommonWebViewActivity.REQUEST_FFXY);
                startActivity(CommonWebViewActivity.class, bundle);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Until the agreement is ticked, a tap only shows a toast.
                if(mAgreementCheck.isChecked()) {
                    Bundle bundle = new Bundle();
                    IllegalSelectEntity mEntity = items.get(i);
                    bundle.putString("carNum", mEntity.getPlateNo());
                    // carType is built as brand plus model, the same text this list shows for the
                    // row.
                    bundle.putString("carType", mEntity.getBrandName() + " " + mEntity.getModelName());
                    bundle.putString("cityName", mEntity.getCityName());

                    // cityId and carId are the two values that IllegaDetailActivity posts to fetch
                    // the records.
                    bundle.putString("cityId", mEntity.getCityId());
                    bundle.putString("carId", mEntity.getCarId());

                    startActivity(IllegaDetailActivity.class, bundle);
                }else {
                    showToast("请先同意服务协议",Toast.LENGTH_SHORT);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // The second button (是) deletes; the first only closes the dialog.
                showPromptDialog("提示","是否删除该信息?","否","是", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hidePromptDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the row's history id and its position, both captured at the
                        // moment of the long press.
                        deleItem(items.get(i).getHistoryId(), i);
                        hidePromptDialog();
                    }
                });
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

    }

    /**
     * Deletes one saved query on the server. Only after a successful response is the row at index
     * i removed from items and the adapter refreshed. On error the row stays and the error view is
     * shown.
     */
    private void deleItem(final String id,final int i){
        showProgressDialog(this);
        final GsonRequest<BaseResponseWrapper.EmptyEntity> request = new GsonRequest<BaseResponseWrapper.EmptyEntity>(
                Request.Method.POST, BizConstants.DELETE_QUERY_HISTORY_URL,
                BaseResponseWrapper.EmptyEntity.class, new Response.Listener<BaseResponseWrapper.EmptyEntity>() {
            @Override
            public void onResponse(BaseResponseWrapper.EmptyEntity response) {
                items.remove(i);
                mAdapter.notifyDataSetChanged();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);

                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(request);
    }


    private void obtainDataFromServer() {
        showProgressDialog(this);
        final GsonRequest<List<IllegalSelectEntity>> request = new GsonRequest<List<IllegalSelectEntity>>(
                Request.Method.POST,
                BizConstants.ILLEGAL_SELECT_URL,
                new TypeToken<List<IllegalSelectEntity>>() {}.getType(),
                new Response.Listener<List<IllegalSelectEntity>>() {
                    @Override
                    public void onResponse(List<IllegalSelectEntity> response) {
                        // An empty list hides the list and shows the no-car layout, while items
                        // and the adapter keep their previous contents out of sight. size() is
                        // called directly, so the response is expected to be non-null.
                        if(response.size() != 0){
                            items = response;
                            mAdapter = new ThisAdapter(items,IllegalSelectActivity.this);
                            mListView.setAdapter(mAdapter);
                            mListView.setVisibility(View.VISIBLE);
                            noCarLayout.setVisibility(View.GONE);
                        }else{
                            mListView.setVisibility(View.GONE);
                            noCarLayout.setVisibility(View.VISIBLE);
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
                // Sends no fields of its own; the empty map still goes through the same wrapper as
                // the other requests.
                Map<String, String> params = new HashMap<String, String>();
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(request);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from any request triggers a full reload; a cancelled add leaves the list as
        // it is.
        if(resultCode == Activity.RESULT_OK){
            obtainDataFromServer();
        }
    }

    /**
     * Each row shows the brand and model, the city and the plate number of one saved query.
     */
    class ThisAdapter extends AdapterBase<IllegalSelectEntity>{
        public ThisAdapter(List<IllegalSelectEntity> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.illegal_select_list_view,parent,false);
            }
            TextView mCarType = obtainViewFromViewHolder(convertView,R.id.card_type);
            TextView mCity = obtainViewFromViewHolder(convertView,R.id.illegal_city);
            TextView mCarNumb = obtainViewFromViewHolder(convertView,R.id.crd_num);

            // A null item leaves a recycled row's old text in place.
            IllegalSelectEntity entity = (getItem(position)!=null ? getItem(position) : null);
            if(entity != null ){
                mCarType.setText(entity.getBrandName()+" "+entity.getModelName());
                mCity.setText(entity.getCityName());
                mCarNumb.setText(entity.getPlateNo());
            }
            return convertView;
        }
    }
}
