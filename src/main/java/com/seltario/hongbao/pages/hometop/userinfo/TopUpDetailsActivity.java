/*
 * Shows a list of top-up records, one per ViewPager page, where the user can step between records,
 * delete the current one, or pay again for an order still waiting for payment. onCreate reads the
 * records and the starting index, then initView and initViewPage build the toolbar, arrows,
 * counter and one page view per record. The shared position field ties the page callbacks to the
 * delete and arrow actions. Paying again fetches order data from the server and hands it either to
 * WeChat through msgApi or to LianLian through MobileSecurePayer, whose result comes back to
 * mPayHandler. Both pay paths and a delete set RESULT_OK for the caller.
 */
package com.seltario.hongbao.pages.hometop.userinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.utils.BaseHelper;
import com.utils.MobileSecurePayer;
import com.utils.PayOrder;
import com.seltario.hongbao.MyApplication;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.common.Constants;
import com.seltario.hongbao.common.UserToken;
import com.seltario.hongbao.entitys.GetOrderEntity;
import com.seltario.hongbao.entitys.TopUpRecordEntity;
import com.seltario.hongbao.entitys.base.BaseResponseWrapper;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.pages.homepage.TopUpResultActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TopUpDetailsActivity extends XTActionBarActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

    private static final String TAG = TopUpDetailsActivity.class.getSimpleName();

    /**
     * Records received as the "params" extra, kept in the same order as mViews so that one index
     * addresses both a record and its page.
     */
    private ArrayList<TopUpRecordEntity> items;

    /**
     * Index of the page being shown. It starts from the "inPut" extra and is updated by the page
     * callbacks, so delete and the arrow buttons act on the visible record.
     */
    private int position = 0;

    private ViewPager mViewPager;
    private RecentMsgPagerAdapter mViewAdapter;
    private List<View> mViews;
    private TextView mBottomText;

    /**
     * One PayReq object reused for every WeChat payment; openWeiX overwrites each of its fields
     * before sending it.
     */
    private PayReq req;
    private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    private Button leftButton;
    private Button rightButton;

    private Object mView;

    /**
     * Created during field initialization, so the Handler binds to the looper of the thread that
     * constructs the activity, which is the main thread; LianLian pay results are delivered to it.
     */
    private Handler mPayHandler = createHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            items = bundle.getParcelableArrayList("params");
            position = bundle.getInt("inPut");
        }
        // The layout must be set before initView and initViewPage look up views in it. initView
        // reads items.size(), so the "params" extra must be present.
        setLYContentView(R.layout.top_up_details_activity);
        req = new PayReq();
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        initView();
        initViewPage();
        obtainDataFromServer();
    }
    private void initViewPage() {
        mViewPager = (ViewPager) findViewById(R.id.top_up_viewPager);

        LayoutInflater inflater = LayoutInflater.from(this);
        mViews = new ArrayList<>();
        // One page view per record, in record order, so page i shows items.get(i).
        for (TopUpRecordEntity record : items){
            mViews.add(getView(record));
        }

        mViewAdapter = new RecentMsgPagerAdapter(mViews);

        mViewPager.setAdapter(mViewAdapter);
        // Opens on the record chosen by the caller; ViewPager clamps an out-of-range index to the
        // first or last page.
        mViewPager.setCurrentItem(position);
        mViewPager.setOnPageChangeListener(this);

    }
    @Override
    public String setTag() {
        return TAG;
    }


    private void initView(){

        getXTActionBar().setTitleText("充值详情");
    /* add right button */
        Button button = new Button(this);
        button.setText("删除");
        button.setTextColor(getResources().getColor(android.R.color.white));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPromptDialog("提示", "是否删除该数据?", "否", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        hidePromptDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The record is read when 是 is confirmed, so it is whichever page is
                        // current at that moment.
                        TopUpRecordEntity topUpRecordEntity = items.get(position);
                        deleItem(topUpRecordEntity.getOrderId(),position,topUpRecordEntity.getDetailId());

                        hidePromptDialog();
                    }
                });
            }
        });
        getXTActionBar().addRightView(button);

        leftButton = (Button)findViewById(R.id.left_next_button);
        leftButton.setOnClickListener(this);

        rightButton = (Button)findViewById(R.id.right_next_button);
        rightButton.setOnClickListener(this);

        mBottomText = (TextView)findViewById(R.id.bottom_text);
        // The counter is 1-based: with position 2 and five records it reads "3/5".
        mBottomText.setText((position+1)+"/"+items.size());

    }
    private void obtainDataFromServer(){

    }
    private View getView(TopUpRecordEntity record){

        View view = getLayoutInflater().inflate(R.layout.top_up_details_viewpager, null, false);

        ImageView imageView = (ImageView)view.findViewById(R.id.top_detail_iamge);
        TextView nameText = (TextView)view.findViewById(R.id.to_detail_card_name);
        TextView cardNumText = (TextView)view.findViewById(R.id.top_detail_card_num);
        TextView userName = (TextView)view.findViewById(R.id.top_detail_user_name);
        TextView payTypeText = (TextView)view.findViewById(R.id.top_detail_type);
        TextView price = (TextView)view.findViewById(R.id.top_detail_price);
        TextView phone = (TextView)view.findViewById(R.id.top_detail_phone);
        TextView time = (TextView)view.findViewById(R.id.top_detail_tiem);
        TextView over = (TextView)view.findViewById(R.id.top_detail_over);
        Button button = (Button)view.findViewById(R.id.cancel_button);
        Button unPayButton = (Button)view.findViewById(R.id.un_pay_button);


        String cardNum = record.getFuelcardNo();
        // The first digit of the card number picks the brand icon and name: 1 shows 中石化 and 9
        // shows 中石油, and any other first digit leaves the layout's defaults. substring(0,1) needs
        // a non-empty card number.
        if (cardNum.substring(0,1).equals("1")){
            imageView.setImageResource(R.drawable.zsh_ic);
            nameText.setText("中石化");
        }else if(cardNum.substring(0,1).equals("9")){
            imageView.setImageResource(R.drawable.zsy_ic);
            nameText.setText("中石油");
        }
        // Appends a space after every group of four characters. "12345678" becomes "1234 5678 ",
        // with a trailing space when the length is a multiple of four, and "123456" becomes "1234
        // 56".
        cardNumText.setText(cardNum.replaceAll("(.{4})", "$1 "));
        userName.setText(record.getFuelcardHolder());

        // payType must parse as an int or Integer.parseInt throws; codes not listed here leave the
        // text view as the layout set it.
        switch (Integer.parseInt(record.getPayType())){
            case 0:
                payTypeText.setText("微信支付");
                break;
            case 1:
                payTypeText.setText("连连支付");
                break;
            case 2:
                payTypeText.setText("红包支付");
                break;
            case 3:
                payTypeText.setText("充值卡支付");
                break;
            case 4:
                payTypeText.setText("油钱支付");
                break;
            case 9:
                payTypeText.setText("其他");
                break;
            default:
                break;
        }
        // An amount of exactly "0" is shown as 充值中 instead of "0元"; any other string is shown with
        // 元 appended.
        if (record.getOrderAmt().equals("0")){
            price.setText("充值中");
        }else {
            price.setText(record.getOrderAmt()+"元");
        }


        phone.setText(record.getNotifyPhoneNo());
        time.setText(record.getCreateTime());
        // Only status 0 (待支付) shows the pay-again button, wired to a ClickButton for this record's
        // pay type and order number. Statuses 1 and 3 are also coloured green.
        switch (Integer.parseInt(record.getOrderStatus())){
            case 0:
                over.setText("待支付");
                unPayButton.setVisibility(View.VISIBLE);
                unPayButton.setOnClickListener(new ClickButton(record.getPayType(),record.getOrderNo()));
                break;
            case 1:
                over.setText("充值中");
                over.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                break;
            case 2:
                over.setText("支付失败");
                break;
            case 3:
                over.setText("充值成功");
                over.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                break;
            case 4:
                over.setText("充值失败");
                break;
            case 9:
                over.setText("正在处理");
                break;
            case 10:
                over.setText("未知");
                break;
            default:
                break;
        }

        return view;
    }


    /**
     * Asks whether to cancel the order; the 否 and 是 listeners both only close the prompt.
     */
    class ClickCancelPay implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            showPromptDialog("提示", "是否取消该订单?", "否", "是", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePromptDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    hidePromptDialog();
                }
            });
        }
    }
    /**
     * Holds the pay type and order number of one unpaid record and asks the user before paying
     * again.
     */
    class ClickButton implements View.OnClickListener{
        private int payType;
        private String orderNo;

        public ClickButton(String payType,String no){
            // Parsing in the constructor means a non-numeric pay type throws while the page is
            // being built, not on click.
            this.payType = Integer.parseInt(payType);
            orderNo = no;
        }

        @Override
        public void onClick(View view) {

            showPromptDialog("提示", "是否继续支付?", "否", "是", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePromptDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only WeChat (0) and LianLian (1) orders can be paid again. Other pay types
                    // just close the dialog. The LianLian result handler reads PAY_ORDER_ID to
                    // report the order.
                    Constants.PAY_ORDER_ID = orderNo;
                    switch (payType){
                        case 0:
                            rechargeAgainPayWX(orderNo);
                            break;
                        case 1:
                            rechargeAgainPayLianlian(orderNo);
                            break;
                        default:
                            break;
                    }
                    hidePromptDialog();
                }
            });

        }
    }
    /**
     * Asks the server for WeChat payment data for orderNo and opens WeChat with it. On success the
     * progress dialog is removed after openWeiX; on failure it is removed before the error view is
     * shown.
     */
    private void rechargeAgainPayWX(final String orderNo){

        showProgressDialog(this);
        GsonRequest<GetOrderEntity> gsonRequest = new GsonRequest<GetOrderEntity>(Request.Method.POST,
                BizConstants.RECHARGE_AGAIN_PAY_URL,
                GetOrderEntity.class,
                new Response.Listener<GetOrderEntity>() {
                    @Override
                    public void onResponse(GetOrderEntity o) {

                        if (o != null){

                            openWeiX(o);
                            removeProgressDialog();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        removeProgressDialog();
                        onShowErrorView(volleyError);
                    }
                },this)
        {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError{

                // The order number is the only parameter given; RequestParamsWrapper builds the
                // final map from it.
                Map<String,String> params = new HashMap<String,String>();
                params.put("orderNo", orderNo);

                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params,null,true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(gsonRequest);
    }
    /**
     * 再次支付服务
     * @param orderNo
     */
    private void rechargeAgainPayLianlian(final String orderNo){

        showProgressDialog(this);
        // Same flow as the WeChat path, but it posts to LIANLIAN_PAY_AGAIN, parses the response as
        // a PayOrder and passes it to openLianLianPay.
        GsonRequest<PayOrder> gsonRequest = new GsonRequest<PayOrder>(Request.Method.POST,
                BizConstants.LIANLIAN_PAY_AGAIN,
                PayOrder.class,
                new Response.Listener<PayOrder>() {
                    @Override
                    public void onResponse(PayOrder payOrder) {
                        if (payOrder != null){

                            openLianLianPay(payOrder);
                            removeProgressDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        removeProgressDialog();
                        onShowErrorView(volleyError);

                    }
                },this)
        {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError{

                Map<String,String> params = new HashMap<String,String>();
                params.put("orderNo", orderNo);

                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params,null,true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(gsonRequest);
    }
    /**
     * open wexin pay
     */
    private void openWeiX(GetOrderEntity req1){

        // Copies the server's signed fields into the shared req. packageValue is the fixed
        // "Sign=WXPay" value that WeChat app payments use.
        req.appId = req1.getAppid();
        req.partnerId = req1.getPartnerid();
        req.prepayId = req1.getPrepayid();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = req1.getNoncestr();
        req.timeStamp = req1.getTimestamp();
        req.sign = req1.getSign();

        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        msgApi.sendReq(req);
        // The activity reports RESULT_OK and closes right after handing the request to WeChat,
        // without waiting for a payment result.
        setResult(RESULT_OK);
        finish();
    }
    private void openLianLianPay(PayOrder order){

        // The order goes to the LianLian payer as a JSON string. The handler below only acts on
        // messages whose what is 1, the same value passed here.
        String content4Pay = BaseHelper.toJSONString(order);
        MobileSecurePayer msp = new MobileSecurePayer();
        boolean bRet = msp.pay(content4Pay, mPayHandler, 1, this, false);
        // bRet is only logged; the payment outcome arrives later through mPayHandler.
        Log.i(TopUpDetailsActivity.class.getSimpleName(), String.valueOf(bRet));

    }
    private Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    // result of the LianLian pay request
                    case 1:
                        // ret_code decides the outcome. "0000" opens TopUpResultActivity with the
                        // order number stored in Constants.PAY_ORDER_ID. "2008" opens it with
                        // ret_msg and commonInt 100, but only when result_pay is PROCESSING. Any
                        // other code opens it with ret_msg and commonInt 100.
                        JSONObject objContent = BaseHelper.string2JSON(strRet);
                        String retCode = objContent.optString("ret_code");
                        String retMsg = objContent.optString("ret_msg");
                        if ("0000".equals(retCode)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("params", Constants.PAY_ORDER_ID);
                            startActivity(TopUpResultActivity.class, bundle);
                        } else if ("2008".equals(retCode)) {
                            String resulPay = objContent.optString("result_pay");
                            if ("PROCESSING".equalsIgnoreCase(resulPay)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("params", retMsg);
                                bundle.putInt("commonInt", 100);
                                startActivity(TopUpResultActivity.class, bundle);
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("params", retMsg);
                            bundle.putInt("commonInt", 100);
                            startActivity(TopUpResultActivity.class, bundle);
                        }

                        // Every message with code 1 ends the activity with RESULT_OK. This
                        // includes a 2008 code whose result_pay is not PROCESSING, which opens no
                        // result screen.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }
    /**
     * Deletes one order on the server. On success it removes the entry at index from both items
     * and mViews, so the two lists stay aligned. index is the page position at the moment 是 was
     * confirmed.
     */
    private void deleItem(final String id,final int index,final String orderDetailId){

        showProgressDialog(this);
        GsonRequest<BaseResponseWrapper.EmptyEntity> gsonRequest = new GsonRequest<BaseResponseWrapper.EmptyEntity>(Request.Method.POST,
                BizConstants.DEL_RECHARGE_ORDER_URL,
                BaseResponseWrapper.EmptyEntity.class,
                new Response.Listener<BaseResponseWrapper.EmptyEntity>() {
                    @Override
                    public void onResponse(BaseResponseWrapper.EmptyEntity emptyEntity) {

                        items.remove(index);
                        mViews.remove(index);
                        // Because getItemPosition returns POSITION_NONE, this rebuilds the pages
                        // from the shortened list.
                        mViewAdapter.notifyDataSetChanged();
                        // RESULT_OK tells the caller that its records changed. Once the last
                        // record is removed there is nothing left to show, so the activity closes.
                        setResult(RESULT_OK);

                        if(items.size() == 0){
                            finish();
                        }

                        removeProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        removeProgressDialog();
                        onShowErrorView(volleyError);
                    }
                },
                this)
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The logged-in user's phone and token are sent along with the two order ids.
                UserToken userToken = MyApplication.getInstance().getUserToken();

                Map<String, String> params = new HashMap<String, String>();

                params.put("phoneNo", userToken.getPhone());
                params.put("token", userToken.getToken());
                params.put("orderId",id);
                params.put("orderDetailId",orderDetailId);

                // atts holds the same four entries as params, but as a LinkedHashMap it keeps them
                // in insertion order: phoneNo, token, orderId, orderDetailId.
                Map<String, String> atts = new LinkedHashMap<String, String>();
                atts.put("phoneNo", userToken.getPhone());
                atts.put("token",userToken.getToken());
                atts.put("orderId",id);
                atts.put("orderDetailId",orderDetailId);

                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params,atts,false);
                return paramsWrapper.getParams();
            }
        };
        performRequest(gsonRequest);
    }
    @Override
    public void onPageScrolled(int i, float v, int i2) {

        // ViewPager reports the index of the leftmost visible page while scrolling, so position
        // and the counter follow the drag before the page settles. Swiping back from page 3
        // reports 2 as soon as page 2 comes into view.
        position = i;
        mBottomText.setText((position+1)+"/"+items.size());
    }

    @Override
    public void onPageSelected(int i) {

        position = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.left_next_button:
                // On the first or last page this asks for -1 or the page count; ViewPager clamps
                // the index, so the page stays where it is.
                mViewPager.setCurrentItem(position - 1);
                break;
            case R.id.right_next_button:
                mViewPager.setCurrentItem(position + 1);
                break;
        }
    }
    /**
     * Pager adapter over a list of prebuilt views. The list object is the same one the activity
     * edits in deleItem.
     */
    public class RecentMsgPagerAdapter extends PagerAdapter {

        public List<View> mViews;

        public RecentMsgPagerAdapter(List<View> mListViews) {
            mViews = mListViews;
        }

        @Override
        public int getCount() {
            return mViews != null ? mViews.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup con, int position) {
            // The returned key is the view itself, which is why isViewFromObject compares by
            // identity.
            con.addView(mViews.get(position), 0);
            return mViews.get(position);


        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // Treating every page as changed makes notifyDataSetChanged rebuild all pages, so the
            // view of a removed record disappears.
            return POSITION_NONE;
        }

    }
}
