/*
 * Shows a list of recharge orders that can be pulled from both ends, and lets the user open or
 * delete an entry. onCreate builds the list and its adapter, then requests the records.
 * getRechargeHistory posts the query, and its response handler replaces or appends to the shared
 * items list, depending on the refresh mode that onRefresh or onActivityResult set beforehand. A
 * bottom pull sends the last entry's createTime as upTime to fetch more. Tapping an entry opens
 * the detail screen. A RESULT_OK coming back from it, or a confirmed delete, changes the list and
 * reports RESULT_OK to this screen's own caller.
 */
package com.seltario.hongbao.pages.hometop.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.seltario.hongbao.MyApplication;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.AdapterBase;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.common.UserToken;
import com.seltario.hongbao.entitys.TopUpRecordEntity;
import com.seltario.hongbao.entitys.base.BaseResponseWrapper;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TopUpRecordActivity extends XTActionBarActivity implements SwipyRefreshLayout.OnRefreshListener {
    private final static String TAG = "TopUpRecordActivity";
    private SwipyRefreshLayout mSwipyRefreshLayout;
    private ListView mListView;
    private ThisListAdapter mAdapter;
    /**
     * Backing list shared with mAdapter. Handlers edit it in place and call notifyDataSetChanged,
     * except when it is empty, where the reference itself is replaced together with the adapter.
     */
    private List<TopUpRecordEntity> items  = new ArrayList<>();
    /**
     * Mode read by the history response handler: 0 replaces the list with the response, and
     * ON_LOAD appends the response after the current entries.
     */
    private int refresh = 0;
    private static final int ON_REFRESH = 1;
    private static final int ON_LOAD = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getIntent().getExtras();


        setLYContentView(R.layout.top_up_record_activity);

        initView();

        setContent();

        // Runs after setContent, so the adapter and list view exist when the response handler
        // calls notifyDataSetChanged or swaps the adapter.
        obtainDataFromServer();
    }

    /**
     * 设置view内容
     */
    private void setContent() {
        mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipy_refresh_layout);
        // BOTH lets the user pull from the top to reload and from the bottom to load more;
        // onRefresh tells the two apart by direction.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefreshLayout.setOnRefreshListener(this);
        mListView = (ListView) findViewById(R.id.top_up_listview);
        mAdapter = new ThisListAdapter(items, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The detail screen gets the whole list plus the tapped index rather than a single
                // entry; request code 0 brings its result back to onActivityResult.
                bundle.putParcelableArrayList("params",(ArrayList)items);
                bundle.putInt("inPut", position);
                startActivityForResult(TopUpDetailsActivity.class, bundle, 0);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showPromptDialog("提示", "是否删除该数据?", "否", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePromptDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // position is fixed when the long press happens, and deleItem removes that
                        // same index from items once the server confirms.
                        deleItem(items.get(position).getOrderId(), position, items.get(position).getDetailId());
                        hidePromptDialog();
                    }
                });

                // Returning true consumes the long press, so the item click listener does not also
                // open the detail screen.
                return true;
            }
        });
    }

    /**
     * 删除数据
     * @param id
     * @param index
     * @param orderDetailId
     */
    private void deleItem(final String id, final int index, final String orderDetailId) {
        // The dialog is removed in both the success and the error listener, so each request closes
        // the dialog it opened.
        showProgressDialog(this);

        GsonRequest<BaseResponseWrapper.EmptyEntity> gsonRequest = new GsonRequest<BaseResponseWrapper.EmptyEntity>(Request.Method.POST, BizConstants.DEL_RECHARGE_ORDER_URL,
                BaseResponseWrapper.EmptyEntity.class, new Response.Listener<BaseResponseWrapper.EmptyEntity>() {
            @Override
            public void onResponse(BaseResponseWrapper.EmptyEntity response) {
                // The list changes only on success; an error leaves it untouched and shows the
                // error view instead.
                items.remove(index);
                mAdapter.notifyDataSetChanged();
                removeProgressDialog();
                // Tells the screen that started this one that the data changed, while this screen
                // stays open.
                setResult(RESULT_OK);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeProgressDialog();
                onShowErrorView(error);
            }
        },this){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                UserToken userToken;
                userToken = MyApplication.getInstance().getUserToken();

                Map<String, String> params = new HashMap<String, String>();
                params.put("phoneNo", userToken.getPhone());
                params.put("token",userToken.getToken());
                params.put("orderId",id);
                params.put("orderDetailId",orderDetailId);

                Map<String, String> atts = new LinkedHashMap<>();
                atts.put("phoneNo",userToken.getPhone());
                atts.put("token",userToken.getToken());
                atts.put("orderId",id);
                atts.put("orderDetailId",orderDetailId);


                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(
                        params, atts, false);
                //由于参数与头信息一致，所以直接返回
                return paramsWrapper.getParams();
            }
        };

        performRequest(gsonRequest);
    }

    /**
     * 获取充值历史
     *
     * @param upTime   upTime
     * @param downTime downTime
     */
    private void getRechargeHistory(final String upTime, final String downTime) {
        showProgressDialog(this);
        GsonRequest<List<TopUpRecordEntity>> gsonRequest = new GsonRequest<List<TopUpRecordEntity>>(Request.Method.POST,
                BizConstants.GET_RECHARGE_HISTORY_URL, new TypeToken<List<TopUpRecordEntity>>() {
        }.getType(), new Response.Listener<List<TopUpRecordEntity>>() {
            @Override
            public void onResponse(List<TopUpRecordEntity> response) {
                // With entries present, the existing adapter's list is edited in place and refresh
                // picks how. With none, the response list itself becomes items.
                if (items.size() != 0) {
                    if (refresh == ON_REFRESH) {
                        List<TopUpRecordEntity> oldItems = new ArrayList<TopUpRecordEntity>();
                        oldItems.addAll(items);
                        items.clear();
                        items.addAll(response);
                        items.addAll(items);
                        mAdapter.notifyDataSetChanged();
                    } else if(refresh == ON_LOAD){
                        // Appending keeps the earlier entries; this request was bounded by the
                        // previous last entry's createTime in onRefresh.
                        items.addAll(response);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        items.clear();
                        items.addAll(response);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The field now points to a new list that the old adapter does not hold, so a
                    // fresh adapter is built around it and attached.
                    items = response;
                    mAdapter = new ThisListAdapter(items, TopUpRecordActivity.this);
                    mListView.setAdapter(mAdapter);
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
                Map<String, String> params = new HashMap<String, String>();

                // A null bound is left out of the request, so a call with (null, null) sends
                // neither upTime nor downTime.
                if(upTime != null){
                    params.put("upTime", upTime);
                }

                if(downTime != null){
                    params.put("downTime", downTime);
                }

                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(
                        params, null, true);
                return paramsWrapper.getParams();
            }
        };

        performRequest(gsonRequest);
    }

    @Override
    public String setTag() {
        return TAG;
    }

    private void initView() {
        getXTActionBar().setTitleText("充值记录");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // Resetting to 0 makes the coming response replace the list instead of being appended
            // to it.
            refresh = 0;
            obtainDataFromServer();
            // Passes the change on to this screen's caller and reloads the first page in place of
            // the list, so a change made in the detail screen shows in both places.
            setResult(RESULT_OK);
        }
    }

    private void obtainDataFromServer() {
        getRechargeHistory(null, null);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if(direction == SwipyRefreshLayoutDirection.TOP){
            // Reloads with no time bounds, and refresh is reset to 0 so the handler replaces the
            // list rather than appending.
            getRechargeHistory(null, null);
            refresh = 0;
            // The swipe spinner stops at once; the progress dialog shown by getRechargeHistory
            // marks the load instead.
            mSwipyRefreshLayout.setRefreshing(false);
        } else if(direction == SwipyRefreshLayoutDirection.BOTTOM){
            // With no entries there is no createTime to page from, so a bottom pull only stops the
            // spinner.
            if(items.size() > 0){
                refresh = ON_LOAD;
                // If the last entry has createTime T, the request carries upTime T with no
                // downTime, and because refresh is ON_LOAD the returned entries go after the
                // current ones.
                getRechargeHistory(items.get(items.size() - 1).getCreateTime(), null);
            }
            mSwipyRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 历史记录的adapter
     */
    private class ThisListAdapter extends AdapterBase<TopUpRecordEntity> {

        public ThisListAdapter(List<TopUpRecordEntity> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is passed in; obtainViewFromViewHolder then looks
            // up the four child views on either kind of row.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.top_up_list_view, parent, false);
            }

            ImageView image = obtainViewFromViewHolder(convertView,R.id.top_up_image);
            TextView number = obtainViewFromViewHolder(convertView, R.id.top_up_num);
            TextView price = obtainViewFromViewHolder(convertView, R.id.top_up_price);
            TextView result = obtainViewFromViewHolder(convertView, R.id.order_result);

            TopUpRecordEntity item = null;
            if(getItem(position) != null){
                item = getItem(position);
            }

            if(item != null){
                // Shows the last six characters of the card number. For example, "12345678" has
                // length 8, so substring(2, 8) gives "345678". The number needs at least six
                // characters.
                number.setText(item.getFuelcardNo().substring(item.getFuelcardNo().length() - 6, item.getFuelcardNo().length()));

                // An amount of exactly "0" hides the price, and any other string is shown after
                // the yuan sign. VISIBLE is set again because a recycled row may have been hidden.
                if(item.getOrderAmt().equals("0")){
                    price.setVisibility(View.INVISIBLE);
                }else{
                    price.setVisibility(View.VISIBLE);
                    price.setText("￥" + item.getOrderAmt());
                }

                // The status string is parsed as an int. Codes 0, 2, 4, 9 and 10 show red labels,
                // and 1 and 3 show green ones.
                switch (Integer.parseInt(item.getOrderStatus())){
                    case 9:
                        result.setText("正在处理");
                        result.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                        break;
                    case 10:
                        result.setText("未知");
                        result.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                        break;
                    case 0:
                        result.setText("待支付");
                        result.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                        break;
                    case 1:
                        result.setText("充值中");
                        result.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                        break;
                    case 3:
                        result.setText("充值成功");
                        result.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                        break;
                    case 2:
                        result.setText("支付失败");
                        result.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                        break;
                    case 4:
                        result.setText("充值失败");
                        result.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                        break;
                }
                // Only the first character of the card number picks the icon: "1" shows zsh_ic,
                // and anything else shows zsy_ic.
                if(item.getFuelcardNo().substring(0,1).equals("1")){
                    image.setImageResource(R.drawable.zsh_ic);
                }else {
                    image.setImageResource(R.drawable.zsy_ic);
                }

            }

            return convertView;
        }
    }
}
