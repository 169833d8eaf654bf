/*
 * Shows a server-fetched message list split into month sections, with pull-down reload, pull-up
 * paging, tap-to-open and delete. After the views are set up, onCreate fetches the first page.
 * Every fetch merges the response into the one shared items list according to refshType, then
 * orderItem inserts month header rows into that list and binds or refreshes the adapter. Deletes
 * call the server first and change the local list only on success. The adapter tells header rows
 * from message rows by the length of createTime.
 */
package com.seltario.hongbao.pages.hometop;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.AdapterBase;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.entitys.MessageCenterEntity;
import com.seltario.hongbao.entitys.base.BaseResponseWrapper;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.pages.CommonWebViewActivity;
import com.seltario.hongbao.utils.CalendarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心
 */

public class MessageCenterActivity extends XTActionBarActivity implements SwipyRefreshLayout.OnRefreshListener{
    private static final String TAG = "MessageCenterActivity";
    /**
     * Values for refshType that decide how a non-empty response is merged with the rows already
     * shown.
     */
    public static final int REFSH_TYPE = 0;
    public static final int LOGDE_TYPE = 1;
    private ListView mListView;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    private MessageListAdapter adapter;
    private List<MessageCenterEntity.MessageData> items = new ArrayList<MessageCenterEntity.MessageData>();
    /**
     * Starts at -1, equal to DELETE_ALL, so until a bottom refresh sets it, a non-empty list is
     * replaced rather than merged.
     */
    private int refshType = -1;
    /**
     * Serves two roles: as a position for deleItem it means clear everything, and as refshType
     * (set by a top refresh) it selects the replace branch.
     */
    public static final int DELETE_ALL = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getExtras();
        setLYContentView(R.layout.message_center_activity);
        initView();
        setContent();
        // With both times null, neither upTime nor downTime is sent.
        obtainDataFromServer(null,null);
    }

    private void setContent() {
        mListView = (ListView)findViewById(R.id.message_listView);
        mSwipyRefreshLayout = (SwipyRefreshLayout)findViewById(R.id.swipy_refresh_layout);
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefreshLayout.setOnRefreshListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the detail page only when the row has a msgId and a non-empty url.
                if(items.get(position).getMsgId() !=null && !TextUtils.isEmpty(items.get(position).getUrl())){
                    Bundle mBundle = new Bundle();
                    // The url travels under the "params" key, which RedEnvelopeInfo reads back
                    // from its extras.
                    mBundle.putString("params", items.get(position).getUrl());
                    mBundle.putInt("commonInt", CommonWebViewActivity.REQUEST_MESSAGE);
                    startActivity(RedEnvelopeInfo.class, mBundle);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The position is captured as final so the confirm handler deletes the row that
                // was long-pressed.
                showPromptDialog("提示", "是否删除该消息?", "否", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePromptDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleItem(items.get(position).getMsgId(),position);
                        hidePromptDialog();
                    }
                });
                return true;
            }
        });
    }

    @Override
    public String setTag() {
        return TAG;
    }

    //初始化View
    private void initView() {
        getXTActionBar().setTitleText("消息中心");
        Button rightBut = new Button(this);
        rightBut.setText("全部删除");
        rightBut.setTextColor(getResources().getColor(android.R.color.white));
        getXTActionBar().addRightView(rightBut);
        rightBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPromptDialog("提示", "是否删除全部已读消息?", "否", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePromptDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null msgId leaves msgId out of the request body, and DELETE_ALL makes
                        // the success handler clear the whole local list.
                        deleItem(null,DELETE_ALL);
                        hidePromptDialog();
                    }
                });
            }
        });

    }

    /**删除消息，position为DELETE_ALL时删除全部*/
    private void deleItem(final String msgId,final int position){
        showProgressDialog(this);
        GsonRequest<BaseResponseWrapper.EmptyEntity> request = new GsonRequest<BaseResponseWrapper.EmptyEntity>(Request.Method.POST, BizConstants.DEL_MSG_URL, BaseResponseWrapper.EmptyEntity.class, new Response.Listener<BaseResponseWrapper.EmptyEntity>() {
            @Override
            public void onResponse(BaseResponseWrapper.EmptyEntity response) {
                // The list changes only in the success callback, so a failed request leaves every
                // row in place.
                if(position == DELETE_ALL){
                    items.clear();
                }else{
                    // The position is a ListView index into items, which also holds the month
                    // header rows.
                    items.remove(position);
                }
                if(adapter !=null)
                    adapter.notifyDataSetChanged();
                removeProgressDialog();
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
                Map<String, String> bodyParams =  new HashMap<String, String>();
                if(msgId != null){
                    bodyParams.put("msgId", msgId);
                }
                RequestParamsWrapper body = new RequestParamsWrapper(bodyParams,null,true);
                return body.getParams();
            }
        };
        performRequest(request);
    }
    /**与服务器交互*/
    private void obtainDataFromServer(final String refTime,final String upTime){
        showProgressDialog(this);
        GsonRequest<MessageCenterEntity> request = new GsonRequest<MessageCenterEntity>(Request.Method.POST,BizConstants.GET_MESSAGE_LIST_URL,MessageCenterEntity.class,new Response.Listener<MessageCenterEntity>(){
            @Override
            public void onResponse(MessageCenterEntity response) {
                /**对数据先进行整合*/
                if(response.getMsgs().size() == 0){
                    removeProgressDialog();
                    return;
                }
                if(items.size() == 0){
                    // The rows go into the one list that the adapter holds, and orderItem inserts
                    // headers into it in place.
                    items.addAll(response.getMsgs());
                    orderItem(items);
                }else{
                    // Retained rows with a non-null msgId go after the new rows. orderItem then
                    // builds month headers over the merged list.
                    if(refshType == REFSH_TYPE){
                        List<MessageCenterEntity.MessageData> datas = new ArrayList<MessageCenterEntity.MessageData>();
                        for(MessageCenterEntity.MessageData entity : items){
                            if(entity.getMsgId() !=null)
                                datas.add(entity);
                        }
                        items.clear();
                        items.addAll(response.getMsgs());
                        items.addAll(datas);
                        orderItem(items);
                    }else if(refshType == LOGDE_TYPE){
                        List<MessageCenterEntity.MessageData> datas = new ArrayList<MessageCenterEntity.MessageData>();
                        for(MessageCenterEntity.MessageData entity : items){
                            if(entity.getMsgId() !=null)
                                datas.add(entity);
                        }
                        items.clear();
                        items.addAll(datas);
                        items.addAll(response.getMsgs());
                        orderItem(items);
                    }else{
                        items.clear();
                        items.addAll(response.getMsgs());
                        orderItem(items);
                    }
                }
                removeProgressDialog();
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                removeProgressDialog();
                onShowErrorView(error);
            }
        },this){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if(upTime != null)
                    params.put("upTime", upTime);
                if(refTime != null)
                    params.put("downTime", refTime);
                RequestParamsWrapper wrapper = new RequestParamsWrapper(params,null,true);
                return wrapper.getParams();
            }
        };
        performRequest(request);
    }
    /**对响应数据进行分类*/
    private void orderItem(List<MessageCenterEntity.MessageData> items){
        String prevMonth = null;
        List<Integer> monthStarts = new ArrayList<Integer>();
        int i;
        for(i=0;i<items.size();i++){
            // createTime must begin with a yyyy-MM prefix. The first seven characters are the run
            // key, and a shorter string makes substring throw.
            String month = items.get(i).getCreateTime().substring(0,7);
            if(!month.equals(prevMonth)){
                // Records where each month run starts in the list before any header is inserted.
                // Runs go by year and month, so a month of an earlier year is not taken for this
                // month.
                monthStarts.add(i);
                prevMonth = month;
            }
        }
        // The current month key is taken from the same yyyy-MM prefix of today's date, so it
        // compares directly with the row keys.
        String currentMonth = CalendarUtil.getNowTime("yyyy-MM-dd").substring(0,7);
        for(i=0;i<monthStarts.size();i++){
            MessageCenterEntity.MessageData entity = new MessageCenterEntity.MessageData();
            // Adding i skips the i headers already inserted ahead of this run, so the index lands
            // on the run's first row.
            if(currentMonth.equals(items.get(monthStarts.get(i)+i).getCreateTime().substring(0,7))){
                entity.setCreateTime("本月");
                // The current month's header is labelled "本月" and goes at index 0.
                items.add(0, entity);
            }else{
                // Any other month's header holds only the two-digit month from characters 5 to 7.
                // Its length of 2 is what makes getView draw it as a header.
                entity.setCreateTime(items.get(monthStarts.get(i) + i).getCreateTime().substring(5, 7));
                items.add(monthStarts.get(i)+i, entity);
            }
        }
        // The adapter is built once over the same items list. Later calls only notify it, because
        // the list was changed in place.
        if(adapter == null){
            adapter = new MessageListAdapter(items,this);
            mListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }
    /**滑动实现刷新和加载操作*/
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if(direction == SwipyRefreshLayoutDirection.TOP){
            refshType = DELETE_ALL;
            obtainDataFromServer(null,null);
            // The swipe spinner stops at once. The progress dialog opened by obtainDataFromServer
            // covers the wait instead.
            mSwipyRefreshLayout.setRefreshing(false);
        }else if(direction == SwipyRefreshLayoutDirection.BOTTOM){
            // With an empty list there is no last row to take a time from, so the bottom pull does
            // nothing.
            if(items.size()>0){
                refshType = LOGDE_TYPE;
                obtainDataFromServer(null,items.get(items.size()-1).getCreateTime());
            }
            mSwipyRefreshLayout.setRefreshing(false);
        }
    }
    //listview的适配器
    class MessageListAdapter extends AdapterBase<MessageCenterEntity.MessageData> {

        public MessageListAdapter(List<MessageCenterEntity.MessageData> dataList, Context context) {
            super(dataList, context);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageCenterEntity.MessageData entity = null;
            if(getItem(position) != null){
                entity = getItem(position);
            }
            // A createTime longer than 2 characters marks a message row. Headers hold "本月" or a
            // two-digit month. A fresh view is inflated on each call, so visibility set for one
            // row never carries over to another.
            if(entity.getCreateTime().length() > 2){
                convertView = getLayoutInflater().inflate(R.layout.message_center_list_view, parent, false);
            }else{
                convertView = getLayoutInflater().inflate(R.layout.message_data_head_view, parent, false);
            }
            if(entity.getCreateTime().length() > 2){
                //年月日
                TextView dateView = obtainViewFromViewHolder(convertView, R.id.message_date);
                TextView priceView = obtainViewFromViewHolder(convertView, R.id.message_price);
                TextView msgFrom = obtainViewFromViewHolder(convertView, R.id.message_from);
                TextView msgDesc = obtainViewFromViewHolder(convertView, R.id.message_desc);
                ImageView rightImage = obtainViewFromViewHolder(convertView,R.id.right_image);
                if(entity !=null){

                    // Shows the arrow under the same non-empty url condition the tap listener
                    // checks.
                    if(!TextUtils.isEmpty(items.get(position).getUrl())){
                        rightImage.setVisibility(View.VISIBLE);
                    }else{
                        rightImage.setVisibility(View.INVISIBLE);
                    }
                    // Type "0" rows show actContent with createTime and hide amount and
                    // description. Other types show receiveTime, memberName and the red packet
                    // amount followed by "元".
                    if(entity.getType().equals("0")){
                        priceView.setVisibility(View.GONE);
                        msgDesc.setVisibility(View.GONE);
                        msgFrom.setText(entity.getActContent());
                        dateView.setText(entity.getCreateTime());
                    }else {
                        msgFrom.setVisibility(View.VISIBLE);
                        priceView.setVisibility(View.VISIBLE);
                        msgDesc.setVisibility(View.VISIBLE);
                        dateView.setText(entity.getReceiveTime());
                        msgDesc.setText(entity.getMemberName());
                        priceView.setText(entity.getRedpacketAmt()+"元");
                    }
                }
            }else{
                //月份
                TextView headTitle = obtainViewFromViewHolder(convertView, R.id.message_head_view);
                // Only index 0 can hold the "本月" header, because orderItem always inserts it
                // there.
                if(position == 0){
                    if(entity.getCreateTime().equals("本月")){
                        headTitle.setText(entity.getCreateTime());
                    }else{
                        if(entity.getCreateTime().startsWith("0")){
                            // The leading zero is dropped, so "04" is shown as "4月" while "11"
                            // becomes "11月".
                            headTitle.setText(entity.getCreateTime().substring(1,2)+"月");
                        }else{
                            headTitle.setText(entity.getCreateTime()+"月");
                        }
                    }

                }else{
                    if(entity.getCreateTime().startsWith("0")){
                        headTitle.setText(entity.getCreateTime().substring(1,2)+"月");
                    }else{
                        headTitle.setText(entity.getCreateTime()+"月");
                    }
                }
            }
            return  convertView;
        }
    }

}
