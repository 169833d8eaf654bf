/*
 * Runs a fuel-card top-up screen with two panels: a cash panel, where a package amount or a typed
 * amount is reduced by a matching coupon and by account balance, and a card panel, which redeems a
 * recharge-card password. setContent binds the views and starts the coupon, balance and package
 * loads. The package response attaches the card-number watcher and then loads the saved cards;
 * each of these four responses posts MESSAGE_MS to a shared counter that closes the startup
 * dialog. Two text watchers keep price, UseBalance and payPrice in step, and the submit requests
 * read those fields when they build their parameters.
 */
package com.seltario.hongbao.pages.homepage;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.client.android.CaptureActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.utils.BaseHelper;
import com.utils.MobileSecurePayer;
import com.utils.PayOrder;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.common.Constants;
import com.seltario.hongbao.entitys.CouponEntity;
import com.seltario.hongbao.entitys.GetBalanceEntity;
import com.seltario.hongbao.entitys.GetCardNameEntity;
import com.seltario.hongbao.entitys.GetOrderEntity;
import com.seltario.hongbao.entitys.GetPackageEntity;
import com.seltario.hongbao.entitys.OilCardEntity;
import com.seltario.hongbao.entitys.TopUpResultEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.pages.CommonWebViewActivity;
import com.seltario.hongbao.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * One instance serves as the click, radio-group, focus and checkbox listener for its own views,
 * and each callback dispatches on the view id.
 */
public class TopUpActivity extends XTActionBarActivity implements
        View.OnClickListener ,RadioGroup.OnCheckedChangeListener , View.OnFocusChangeListener , CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "TopUpActivity";
    //正常充值层
    private ScrollView mCZCCZLayout;
    //充值卡充值层
    private LinearLayout  mXJCZLayout;
    //用户自定义金额层
    private LinearLayout  OtherLayout;
    //抵扣券布局
    private LinearLayout  mCouponLayout;
    /**
     * Its tag holds the index, within selectCouPonItems, of the chosen coupon. The balance watcher
     * and both cash submit methods read the coupon through that index, so the tag must be reset
     * whenever selectCouPonItems is rebuilt.
     */
    private TextView mCouponDescText;
    //扫码请求
    private static final int REQUEST_ZINXG = 0x2222;

    /**
     * Obtained in setContent; closeInput uses it to hide the soft keyboard whenever the panel or
     * the package changes.
     */
    private InputMethodManager inputManager ;

    /**
     * Created on the first showPopMenu call and reused afterwards; each call only swaps its
     * content view.
     */
    private PopupWindow mPopupWindow;

    /**
     * mCardNum belongs to the cash panel and mCardNum2 to the card panel. Both hold card numbers
     * in the spaced form built in getOilCardList, and both get suggestions from setCache.
     */
    private AutoCompleteTextView mCardNum,mCardNum2;

    private ImageView mCardImage,mCardImage2 , zxingImage;

    /**
     * The saved-card list from the latest getOilCardList response; setPhone searches it for the
     * notify phone of a picked card.
     */
    private List<OilCardEntity.GasCardLists> items;

    private TextView mCardName,mCardName2;

    /**
     * submitButton acts on whichever panel is visible when it is tapped: card-panel checks and
     * submitTopUpByCard, or cash-panel checks and one of the two cash submits.
     */
    private Button mAddButton,mAddButton2,submitButton;

    private RadioGroup mRadioGroup;

    private CheckBox mAgreementCheck,mAgreementCheck2;

    private EditText mOtherEdit,mPhone,mPhone2;

    /**
     * Request code used by both add-card buttons; an OK result from AddCardActivity reloads the
     * card list.
     */
    private static final int ADDCARD = 0x1111;

    //总充值金额
    private TextView mPriceCount;

    /**
     * Shows payPrice followed by 元; the watchers, setCouPon and cleanPrice rewrite it whenever
     * payPrice changes.
     */
    private TextView mPayPrice;

    /**
     * Filled by getBalance with the server balance string, shown as 可用…元.
     */
    private TextView mBalanceText;

    //需支付现金的金额
    private float payPrice;

    /**
     * arr and arrayAdapter are rebuilt on every setCache call, so after loading they hold whatever
     * was built for mCardNum2, which is set up last.
     */
    private String[] arr;

    private TextView mOhterJine;

    private ArrayAdapter<String> arrayAdapter;

    /**
     * The package list from getackageType, handed to the cash-panel card-number watcher.
     */
    private List<GetPackageEntity.SetMealList> setMealItems;
    //余额
    private EditText mBalance;
    //套餐层
    private LinearLayout mPackageLayout;

    /**
     * Every coupon returned by getCoupon. After an order is created the used coupon is removed
     * from this list locally, so it no longer matches until the next coupon load.
     */
    private List<CouponEntity.CouponList> couponItems = new ArrayList<CouponEntity.CouponList>();
    //当前所选优惠券
    private List<CouponEntity.CouponList> selectCouPonItems = new ArrayList<CouponEntity.CouponList>();

    //充值金额
    private float price = 0;
    //油卡余额
    private float OilBalance = 0;
    //使用余额的金额
    private float UseBalance = 0;

    /**
     * The package radio that is selected. It is null when a custom amount is in use, and then the
     * submit requests send the OtherLayout tag as setMealCode instead of this button's tag.
     */
    private RadioButton checkButton;

    /**
     * Holds "0" or "1" as set by the two pay-type checkboxes, or "" when both are unchecked; the
     * cash confirm parses it to choose the submit path.
     */
    private String topType = "0";

    /**
     * Created during field initialisation with this activity as context. openWeiX sends PayReq
     * objects through it.
     */
    private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    /**
     * Created in setContent and filled in openWeiX before each send.
     */
    private PayReq req;

    private String otherCode;

    /**
     * Counts startup responses through MESSAGE_MS; onLoadError jumps it straight to MESSAGE_COUNT.
     */
    private int sendCount = 0;

    /**
     * Spaced card number and phone of the default saved card, filled by getOilCardList and copied
     * into the card panel when it is first opened empty.
     */
    private String defaultCardNum = null,defaultPhone = null;

    /**
     * Matches the four startup responses that post MESSAGE_MS: coupons, balance, packages and card
     * list.
     */
    private static final int MESSAGE_COUNT = 4;

    //发送handler
    private static final int MESSAGE_MS = 0x01;
    //自动提示Message
    private static final int MESSAGE_SHOW_1 = 0x1121;
    /**
     * MESSAGE_SHOW_1 and MESSAGE_SHOW_2 are posted after a delay from the drop-down arrows to open
     * the suggestion list of mCardNum or mCardNum2.
     */
    private static final int MESSAGE_SHOW_2 = 0x1122;

    /**
     * mCheck00 and mCheck09 act as a pair of mutually exclusive pay-type boxes whose listener
     * writes topType.
     */
    private CheckBox mCheck00,mCheck09,mCheck05,mCheck01;

    //联联支付
    private Handler mPayHandler = createHandler();

    /**
     * Built with no explicit looper, so it runs on the thread that constructs the activity. It
     * handles the load counter and the delayed drop-down requests.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == MESSAGE_MS) {
                // MESSAGE_MS equals 1, so each response adds one. After the coupon, balance,
                // package and card-list responses the counter reaches 4 and the dialog closes.
                // Later reloads push it past 4 and only call hide again.
                sendCount += msg.what;
                if (sendCount >= MESSAGE_COUNT) {
                    hideSweetProgressDialog();
                }
            }else if (msg.what == MESSAGE_SHOW_1) {
                mCardNum.showDropDown();
            } else if(msg.what == MESSAGE_SHOW_2){
                mCardNum2.showDropDown();
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Must run after the layout is set, because every view lookup here depends on it. The loads it
     * starts at the end complete asynchronously and fill the fields that the watchers and submits
     * read.
     */
    private void setContent(){

        req = new PayReq();
        // The WeChat API registers the app id here and again in openWeiX just before each payment
        // request.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        //正常充值层
        mCZCCZLayout = (ScrollView)findViewById(R.id.czccz_layout);

        //充值卡充值层
        mXJCZLayout = (LinearLayout)findViewById(R.id.xjcz_layou);

        //抵扣券布局
        mCouponLayout = (LinearLayout)findViewById(R.id.coupon_layout);;
        mCouponDescText = (TextView)findViewById(R.id.coupon_desc);;

        //普通充值填写所需资料
        mCardNum = (AutoCompleteTextView)findViewById(R.id.top_up_card_num);
        mCardImage = (ImageView)findViewById(R.id.top_up_card_iamge);
        mAddButton = (Button)findViewById(R.id.top_up_add_card);
        mCardName = (TextView)findViewById(R.id.top_up_card_name);
        mOtherEdit = (EditText)findViewById(R.id.other_price);
        mPhone = (EditText)findViewById(R.id.message_phone);
        PayTypeLayout = (LinearLayout)findViewById(R.id.pay_type_layout);
        mShowAutoText = (ImageView)findViewById(R.id.show_top_down);

        //套餐层
        mPackageLayout = (LinearLayout)findViewById(R.id.package_layout);
        //其他金额
        mOhterJine = (TextView)findViewById(R.id.other_jine);
        //余额操作
        mBalance = (EditText)findViewById(R.id.price_balance);
        //支付金额
        mPayPrice = (TextView)findViewById(R.id.money_num);
        //其他金额输入点
        OtherLayout = (LinearLayout)findViewById(R.id.other_price_layout);
        //套餐层
        mRadioGroup = (RadioGroup)findViewById(R.id.price_group);
        //可用余额
        mBalanceText = (TextView)findViewById(R.id.price_balance_text);

        //支付方式
        mCheck00 = (CheckBox)findViewById(R.id.top_check_0);
        mCheck09 = (CheckBox)findViewById(R.id.top_check_09);

        //充值卡充值填写所需资料
        mCardNum2 = (AutoCompleteTextView)findViewById(R.id.top_up_card_num2);
        mCardImage2 = (ImageView)findViewById(R.id.top_up_card_image2);
        mAddButton2 = (Button)findViewById(R.id.add_card);
        mCardName2 = (TextView)findViewById(R.id.top_up_card_name2);
        mPriceCount = (TextView)findViewById(R.id.price_count);
        zxingImage = (ImageView)findViewById(R.id.zxing_iamge);
        mCardPass = (TextView)findViewById(R.id.crad_pass);
        mPhone2 = (EditText)findViewById(R.id.message_phone2);
        mShowAutoText2 = (ImageView)findViewById(R.id.show_top_down2);
        // The card-panel watcher is attached at once. The cash-panel watcher is only attached once
        // the package response arrives, because it needs the package list.
        mCardNum2.addTextChangedListener(new MyAddCardTextWatcher(mCardNum2,mCardImage2,this,mCardName2,"0",mPhone2));

        // The service is looked up through mOtherEdit's context, which is this activity.
        inputManager = (InputMethodManager) mOtherEdit.getContext()
                .getSystemService(TopUpActivity.this.INPUT_METHOD_SERVICE);

        //提交充值
        submitButton = (Button)findViewById(R.id.submit_top_up);
        mAgreementCheck = (CheckBox)findViewById(R.id.agreement_check);
        mAgreementText = (TextView)findViewById(R.id.agreement_text);

        mAgreementCheck2 = (CheckBox)findViewById(R.id.agreement_check2);
        mAgreementText2 = (TextView)findViewById(R.id.agreement_text2);
        //查看充值协议
        mAgreementText.setOnClickListener(this);
        mAgreementText2.setOnClickListener(this);


        mShowAutoText2.setOnClickListener(this);
        //点击向下箭头加载缓存记录
        mShowAutoText.setOnClickListener(this);

        //扫码请求
        zxingImage.setOnClickListener(this);
        //套餐选择
        mRadioGroup.setOnCheckedChangeListener(this);
        //提交充值
        submitButton.setOnClickListener(this);
        //优惠券选择弹窗
        mCouponLayout.setOnClickListener(this);

        mAddButton.setOnClickListener(this);

        //用户自定义金额layout
        mOtherEdit.setOnFocusChangeListener(this);
        mOtherEdit.setOnClickListener(this);
        //添加卡后获取卡片信息
        mAddButton2.setOnClickListener(this);

        // Both pay-type checkboxes share onCheckedChanged(CompoundButton, boolean), which keeps at
        // most one checked.
        mCheck00.setOnCheckedChangeListener(this);
        mCheck09.setOnCheckedChangeListener(this);
        //点击自动提示栏后填入通知号码
        mCardNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setPhone(mCardNum, mPhone);
            }
        });

        mCardNum2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setPhone(mCardNum2, mPhone2);
            }
        });
        //余额增减
        mBalance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = mBalance.getText().toString();
                // Collapses a leading double zero; the setText re-enters this watcher with "0",
                // which then takes the normal path.
                if (txt.equals("00")) {
                    mBalance.setText("0");
                    mBalance.setSelection(mBalance.getText().length());
                } else {
                    // Amount after the selected coupon. For example, price 100 with a selected
                    // coupon whose value is 10 gives 90. The tag index picks the coupon, and it is
                    // read only when at least one coupon matched.
                    float couponPayPrice = price - (selectCouPonItems.size() == 0 ? 0 : Float.parseFloat(selectCouPonItems.get((int)mCouponDescText.getTag()).getCouponValue()));

                    // A lone "." would not parse as a float, so it is routed to the else branch
                    // along with empty text.
                    if (txt.length() > 0 && !txt.equals(".")) {
                        // Typing more than the balance rewrites the field to the balance. With
                        // OilBalance 50 and input 60 the field becomes "50.0", and the re-entered
                        // watcher sets UseBalance 50 and payPrice 90 − 50 = 40 for the example
                        // above.
                        if (Float.parseFloat(txt) > OilBalance) {
                            UseBalance = 0;
                            mBalance.setText(""+OilBalance);
                            mBalance.setSelection(mBalance.getText().length());
                            isPay();
                        } else {
                            UseBalance = Float.parseFloat(txt);
                            // Balance beyond what is still owed is cut back. With couponPayPrice
                            // 90, OilBalance 200 and input 95 the field becomes "90.0", and the
                            // re-entered pass sets UseBalance 90 and payPrice 0, so isPay hides
                            // the pay options.
                            if (UseBalance > couponPayPrice) {
                                mBalance.setText("" + couponPayPrice);
                            } else {
                                payPrice = couponPayPrice - UseBalance;
                                mPayPrice.setText(payPrice+"元");
                                isPay();
                            }
                            // setText puts the caret at the start, so it is moved back to the end
                            // to let typing continue naturally.
                            mBalance.setSelection(mBalance.getText().length());
                        }
                    } else {
                        // A lone dot is cleared. Both this branch and the empty-text branch mean
                        // no balance is used, so the whole coupon-adjusted amount becomes due in
                        // cash.
                        if (txt.equals(".") || txt.equals(" ")) {
                            UseBalance = 0;
                            mBalance.setText("");
                            payPrice = couponPayPrice - UseBalance;
                            mPayPrice.setText(payPrice+"元");
                            isPay();
                        } else {
                            UseBalance = 0;
                            payPrice = couponPayPrice - UseBalance;
                            mPayPrice.setText(payPrice+"元");
                            isPay();
                        }

                    }
                }
            }
        });
        //设置用户自定义金额
        mOtherEdit.addTextChangedListener(new TextWatcher() {
            // Text captured before each change, so that clearing a field that had content can be
            // told apart from a change that leaves it empty.
            String oldText = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = mOtherEdit.getText().toString();
                // With no tag set, the maximum stays 0, so any positive amount is refused until
                // something stores a float limit in the tag.
                float maxPrice = 0;
                if(mOtherEdit.getTag() != null){
                    maxPrice = (float)mOtherEdit.getTag();
                }
                if (txt.length()>0) {

                    // The last typed character is dropped when the limit is exceeded. With a limit
                    // of 1000, typing 1,5,0,0 leaves "150". The setText re-runs this watcher on
                    // the shortened text.
                    if (Float.parseFloat(txt) > maxPrice) {
                        showToast("您输入的金额超出"+maxPrice+"元",Toast.LENGTH_SHORT);
                        mOtherEdit.setText(txt.substring(0,txt.length() - 1));
                        mOtherEdit.setSelection(txt.length() - 1);
                    }else{
                        price = Float.parseFloat(txt);
                        // Coupons are matched by exact equality of their use condition with the
                        // amount. An amount of 100 selects only coupons whose condition parses to
                        // 100, and the first one becomes the default choice.
                        selectCouPonItems.clear();
                        if (mCouponLayout.getVisibility() != View.GONE) {
                            for(CouponEntity.CouponList item : couponItems) {
                                if (Float.parseFloat(item.getUseCondition()) == price) {
                                    selectCouPonItems.add(item);
                                }
                            }
                        }
                        if (selectCouPonItems.size() == 0) {
                            payPrice = price;
                            mPayPrice.setText(payPrice+"元");
                        } else {
                            mCouponDescText.setText(selectCouPonItems.get(0).getCouponName());
                            mCouponDescText.setTag(0);
                            // Provisional figure using the old UseBalance; the write to mBalance
                            // just below re-runs the balance watcher, which sets the final
                            // payPrice.
                            payPrice = price - Float.parseFloat(selectCouPonItems.get(0).getCouponValue()) - UseBalance;
                            mPayPrice.setText(payPrice+"元");
                        }
                        mPriceCount.setText(price+"元");
                        // Balance defaults to the whole amount, capped at OilBalance. Setting
                        // mBalance runs its watcher, which recomputes payPrice with the coupon and
                        // leaves UseBalance at what it keeps. Example: amount 300 with OilBalance
                        // 120 and no coupon gives a balance of "120.0" and cash 180.
                        if (Float.parseFloat(txt) > OilBalance) {
                            UseBalance = OilBalance;
                            mBalance.setText(""+OilBalance);
                        } else {
                            UseBalance = Float.parseFloat(txt);
                            mBalance.setText(txt);
                        }
                    }
                }else if(txt.length() == 0 && oldText.length() > 0){
                    if (txt.length() == 0){
                        mBalance.setText("");
                        UseBalance = 0;
                        price = 0;
                        mPriceCount.setText(price+"元");
                        payPrice = price;
                        mPayPrice.setText(payPrice+"元");
                    }
                }
                // Runs on every pass so the pay-type section follows the latest payPrice.
                isPay();
            }
        });

        Constants.FIRST_OPEN = true;
        // Coupons and balance load in parallel with packages; the card list is chained from the
        // package response.
        getCoupon();
        getBalance();
        getackageType();

    }

    /**
     * Card numbers are compared with spaces removed. If several saved cards match, the last one's
     * phone wins; if none match, the phone field is left unchanged.
     */
    private void setPhone(AutoCompleteTextView cardNum, TextView phone){
        for (OilCardEntity.GasCardLists car : items) {
            if (car.getCardNo().equals(cardNum.getText().toString().replaceAll(" ",""))) {
                phone.setText(car.getNotifyPhone());
            }
        }
    }

    /**
     * Rebuilds the suggestion adapter for one of the two card fields from cacheItms; other view
     * ids are ignored.
     */
    private void setCache(AutoCompleteTextView editText){
        switch (editText.getId()) {
            case R.id.top_up_card_num:
                if (cacheItms != null) {
                    // The cash panel is offered every saved number.
                    arr = new String[cacheItms.size()];
                    cacheItms.toArray(arr);
                    arrayAdapter = new ArrayAdapter<String>(TopUpActivity.this,android.R.layout.simple_list_item_1, arr);
                    editText.setAdapter(arrayAdapter);
                }
                break;
            case R.id.top_up_card_num2:
                if (cacheItms != null) {
                    // The card panel only gets 23-character entries, which are spaced 19-digit
                    // numbers such as "1234 5678 9012 3456 789". A 16-digit number spaces to 19
                    // characters and is left out.
                    Set<String> strs = new HashSet<>();
                    for(String cardNo : cacheItms){
                        if (cardNo.length() == 23) {
                            strs.add(cardNo);
                        }
                    }
                    arr = new String[strs.size()];
                    strs.toArray(arr);
                    arrayAdapter = new ArrayAdapter<String>(TopUpActivity.this,android.R.layout.simple_list_item_1, arr);
                    editText.setAdapter(arrayAdapter);
                }
                break;
        }
    }

    /**
     * Zeroes the amount, balance use and cash due. Clearing mOtherEdit afterwards can run its
     * watcher, which resets the same fields when the field had content.
     */
    public void cleanPrice(){
        mBalance.setText("");
        UseBalance = 0;
        price = 0;
        mPriceCount.setText(price+"元");
        payPrice = price;
        mPayPrice.setText(payPrice+"元");
        mOtherEdit.setText("");
    }

    /**
     * Accepts text starting with 1 or 9 whose length is 23 or 19, the spaced forms of 19- and
     * 16-digit numbers, and then looks up the holder name for the card panel.
     */
    public void nameRefresh2(View view){
        String txt = mCardNum2.getText().toString();
        if (txt.length() == 0 || !(txt.substring(0, 1).equals("1") || txt.substring(0, 1).equals("9"))) {
            Toast.makeText(this,"请填写正确的卡号",Toast.LENGTH_SHORT).show();
        } else {
            if (txt.length() != 23 && txt.length() != 19) {
                Toast.makeText(this,"请填写正确的卡号",Toast.LENGTH_SHORT).show();
            } else {
                getName(mCardName2,mCardNum2);
            }
        }
    }

    /**
     * Same check as nameRefresh2, applied to the cash-panel card field and its name view.
     */
    public void nameRefresh(View view){
        String txt = mCardNum.getText().toString();
        if (txt.length() == 0 || !(txt.substring(0, 1).equals("1") || txt.substring(0, 1).equals("9"))) {
            Toast.makeText(this,"请填写正确的卡号",Toast.LENGTH_SHORT).show();
        } else {
            if (txt.length() != 23 && txt.length() != 19) {
                Toast.makeText(this,"请填写正确的卡号",Toast.LENGTH_SHORT).show();
            } else {
                getName(mCardName,mCardNum);
            }
        }
    }

    /**
     * 根据油卡号获取姓名 *
     */
    private void getName(final TextView textView, final AutoCompleteTextView autoCompleteTextView) {
        // The progress dialog is removed in both the success and the error listener.
        showProgressDialog(this);
        GsonRequest<GetCardNameEntity> gsonRequest = new GsonRequest<GetCardNameEntity>(
                Request.Method.POST,
                BizConstants.GET_CARD_NAME_URL,
                GetCardNameEntity.class,
                new Response.Listener<GetCardNameEntity>() {
                    @Override
                    public void onResponse(GetCardNameEntity response) {
                        // A missing holder name clears the name view; validateRMB and validateCard
                        // then refuse to submit until a name is present.
                        if (response.getHolderName() == null) {
                            Toast.makeText(TopUpActivity.this,"获取姓名失败，请检查卡号是否正确",Toast.LENGTH_SHORT).show();
                            textView.setText("");
                        } else {
                            textView.setText(response.getHolderName());
                        }
                        removeProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("获取姓名失败，请检查卡号是否正确", Toast.LENGTH_SHORT);
                removeProgressDialog();
            }
        },
                this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Spaces are stripped before sending. A leading "1" sends type "0", and any other
                // first digit sends type "1".
                String card = autoCompleteTextView.getText().toString().replaceAll(" ","");
                params.put("cardNo",card);
                if (card.substring(0,1).equals("1")) {
                    params.put("type","0");
                } else {
                    params.put("type","1");
                }
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }

        };
        performRequest(gsonRequest);
    }

    @Override
    public String setTag() {
        // Returns the class tag string to the base activity.
        return TAG;
    }

    /**
     * 获取抵扣券 *
     */
    private void getCoupon() {
        // A single sweet dialog covers all four startup loads; mHandler closes it once the counter
        // reaches MESSAGE_COUNT or onLoadError forces it there.
        showSweetProgressDialog("请稍后...",this);
        GsonRequest<CouponEntity> gsonRequest = new GsonRequest<CouponEntity>(
                Request.Method.POST,
                BizConstants.GET_COUPON_RUL,
                CouponEntity.class,
                new Response.Listener<CouponEntity>() {
                    @Override
                    public void onResponse(CouponEntity response) {
                        // A null list keeps the previous couponItems rather than clearing them.
                        if (response.getCouponList() != null) {
                            couponItems = response.getCouponList();
                        }
                        // Counts toward the four responses that close the startup dialog.
                        mHandler.sendEmptyMessage(MESSAGE_MS);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoadError(error);
            }
        },
                this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Starts from an empty map; every value sent comes from RequestParamsWrapper.
                Map<String, String> params = new HashMap<String, String>();
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }

        };
        performRequest(gsonRequest);
    }
    /**
     * A failed coupon, balance, package or card-list request. Setting the counter straight to
     * MESSAGE_COUNT makes the message close the progress dialog at once, without waiting for the
     * other responses, and the error is shown.
     */
    private void onLoadError(VolleyError error) {
        sendCount = MESSAGE_COUNT;
        mHandler.sendEmptyMessage(MESSAGE_MS);
        onShowErrorView(error);
    }

    /**
     * 获取余额 *
     */
    private void getBalance() {

        // Runs at startup and again after each successful cash order, so the shown balance and the
        // clamp in the balance watcher follow the server.
        GsonRequest<GetBalanceEntity> gsonRequest = new GsonRequest<GetBalanceEntity>(
                Request.Method.POST,
                BizConstants.GET_BALANCE_URL,
                GetBalanceEntity.class,
                new Response.Listener<GetBalanceEntity>() {
                    @Override
                    public void onResponse(GetBalanceEntity response) {
                        // The balance string is parsed as-is into OilBalance, which caps how much
                        // balance the watchers allow.
                        OilBalance = Float.parseFloat(response.getBalance());
                        mBalanceText.setText("可用"+response.getBalance()+"元");
                        // A zero balance shows "0" and locks the field against editing through
                        // lock.
                        if (OilBalance == 0) {
                            mBalance.setText("0");
                            lock(mBalance);
                        }
                        // A non-empty field is rewritten to the current amount so the balance
                        // watcher clamps it again to the new balance. For example, after a balance
                        // drop from 120 to 20 with price 100, "100.0" is cut to "20.0".
                        if (mBalance.getText().length() > 0) {
                            mBalance.setText(""+price);
                        }
                        // Counts toward the four responses that close the startup dialog.
                        mHandler.sendEmptyMessage(MESSAGE_MS);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoadError(error);
            }
        },
                this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }

        };
        performRequest(gsonRequest);
    }

    /**
     * 获取充值套餐 *
     */
    private void getackageType() {
        GsonRequest<GetPackageEntity> gsonRequest = new GsonRequest<GetPackageEntity>(
                Request.Method.POST,
                BizConstants.GET_RECHARGE_SETMEAL_URL,
                GetPackageEntity.class,
                new Response.Listener<GetPackageEntity>() {
                    @Override
                    public void onResponse(GetPackageEntity response) {
                        // The cash-panel watcher needs the package list and the right button, so
                        // it is attached only here, after initView has created rightButton.
                        if (response != null) {
                            setMealItems = response.getSetMealList();
                            mCardNum.addTextChangedListener(new MyTopUpTextWatcher(
                                    mCardNum,
                                    mCardImage,
                                    TopUpActivity.this,
                                    mCardName,
                                    setMealItems,
                                    mRadioGroup,OtherLayout,
                                    mOtherEdit,
                                    rightButton,
                                    mCouponLayout,mPhone,
                                    mPackageLayout,
                                    mOhterJine));
                            // The card list loads only after packages succeed. Its default card
                            // text then reaches the watcher just attached. If the package load
                            // fails, onLoadError runs instead and no card list is loaded at
                            // startup.
                            getOilCardList();
                        }
                        // Counts toward the four responses that close the startup dialog.
                        mHandler.sendEmptyMessage(MESSAGE_MS);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoadError(error);
            }
        },
                this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }

        };
        performRequest(gsonRequest);
    }

    /**
     * Spaced card numbers used for suggestions. Being a set, reloads do not duplicate entries, and
     * entries are only ever added here.
     */
    private Set<String> cacheItms = new HashSet<String>();

    /***
     * 获取油卡列表
     ***/
    private void getOilCardList() {

        // Called after the package load and again when AddCardActivity returns OK.
        GsonRequest<OilCardEntity> gsonRequest = new GsonRequest<OilCardEntity>(
                Request.Method.POST,
                BizConstants.GET_CARD_INFO_URL,
                OilCardEntity.class,
                new Response.Listener<OilCardEntity>() {
                    @Override
                    public void onResponse(OilCardEntity response) {
                        if (response != null) {
                            items = response.getGasCardLists();

                            // An empty list leaves the suggestions, defaults and fields untouched.
                            if (items.size() > 0) {
                                // noDefault stays true only when no entry has IsDefault "1", and
                                // then the first card is used. If several entries are flagged, the
                                // last one wins.
                                boolean noDefault = true;
                                for (OilCardEntity.GasCardLists item : items) {
                                    // Inserts a space after every four characters. For example,
                                    // "1234567890123456789" becomes "1234 5678 9012 3456 789", and
                                    // trim drops the trailing space that a length divisible by
                                    // four would leave.
                                    cacheItms.add(item.getCardNo().replaceAll("(.{4})","$1 ").trim());
                                    if(item.getIsDefault().equals("1")){
                                        defaultCardNum = item.getCardNo().replaceAll("(.{4})","$1 ").trim();
                                        defaultPhone = item.getNotifyPhone();
                                        noDefault = false;
                                    }
                                }

                                if (noDefault) {
                                    defaultCardNum = items.get(0).getCardNo().replaceAll("(.{4})","$1 ").trim();
                                    defaultPhone = items.get(0).getNotifyPhone();
                                }

                                // Both adapters are rebuilt from the updated set each time the
                                // list loads.
                                setCache(mCardNum);
                                setCache(mCardNum2);

                                // Only the cash panel receives the default card here. Setting the
                                // text runs the cash-panel card watcher. The card panel copies
                                // these values when it is first opened.
                                mCardNum.setText(defaultCardNum);
                                mPhone.setText(defaultPhone);
                            }
                        }
                        // Counts toward the four responses that close the startup dialog.
                        mHandler.sendEmptyMessage(MESSAGE_MS);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoadError(error);
            }
        },
                this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(gsonRequest);
    }

    //打开微信进行支付
    private void openWeiX(GetOrderEntity response){
        // Fills the payment request from the order response; only the package value is a fixed
        // string.
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = response.getPrepayid();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = response.getNoncestr();
        req.timeStamp = response.getTimestamp();
        req.sign = response.getSign();

        // The app id is registered again before sending the request through msgApi.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        msgApi.sendReq(req);
    }

    private void openLianLianPay(PayOrder order){
        // The order is sent as JSON, and the payer reports its result to mPayHandler with what 1,
        // the only case that handler acts on.
        String content4Pay = BaseHelper.toJSONString(order);
        MobileSecurePayer msp = new MobileSecurePayer();
        boolean bRet = msp.pay(content4Pay, mPayHandler,
                1, TopUpActivity.this, false);

        // The returned flag is only logged; the outcome arrives through mPayHandler.
        Log.i(TopUpActivity.class.getSimpleName(), String.valueOf(bRet));
    }

    /**
     * Called from a field initializer, so the handler binds to the thread that constructs the
     * activity. It turns the payer's JSON result into a TopUpResultActivity launch.
     */
    private Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Expects a String result in msg.obj.
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1: {
                        // optString returns "" for missing keys, so an absent ret_code falls
                        // through to the final else branch.
                        JSONObject objContent = BaseHelper.string2JSON(strRet);
                        String retCode = objContent.optString("ret_code");
                        String retMsg = objContent.optString("ret_msg");

                        // ret_code "0000" opens the result screen with Constants.PAY_ORDER_ID,
                        // which submitTopUpForLianLian stored when the order was created.
                        if ("0000".equals(retCode)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("params", Constants.PAY_ORDER_ID);
                            startActivity(TopUpResultActivity.class, bundle);
                        }
                        else if ("2008".equals(retCode)) {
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

                    }
                    break;
                    default:
                        break;
                }
                // Passes the message on to Handler's default handling after the switch.
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Hides the pay-type choice only when a non-zero amount is fully covered. For example, price
     * 100 with a coupon of 10 and a balance of 90 gives payPrice 0 and hides it; price 0 keeps it
     * visible.
     */
    private void isPay(){
        if(price!=0 && payPrice == 0){
            PayTypeLayout.setVisibility(View.GONE);
        }else{
            PayTypeLayout.setVisibility(View.VISIBLE);
        }
    }
    //联联支付
    private void submitTopUpForLianLian(){
        // Creates an order through LIANLIAN_PAY_URL and, on success, passes the returned order to
        // openLianLianPay.
        showProgressDialog(this);
        GsonRequest<PayOrder> gsonRequest = new GsonRequest<PayOrder>(
                Request.Method.POST,
                BizConstants.LIANLIAN_PAY_URL,
                PayOrder.class,
                new Response.Listener<PayOrder>() {
                    @Override
                    public void onResponse(PayOrder response) {
                        // A returned order number is taken as success; without it, only a toast is
                        // shown.
                        if (response.getNo_order() != null) {
                            //联联支付
                            openLianLianPay(response);
                            // Stored for mPayHandler, which reads it when the payer later reports
                            // "0000".
                            Constants.PAY_ORDER_ID = response.getNo_order();
                            // The used coupon is dropped from the local list, and settingCouPon
                            // re-selects coupons for the current amount.
                            if (mCouponDescText.getTag() != null && selectCouPonItems.size() != 0 ) {
                                couponItems.remove(selectCouPonItems.get((int)mCouponDescText.getTag()));
                                settingCouPon();
                            }
                            // Reloads the balance so the shown figure reflects any balance spent.
                            getBalance();
                            removeProgressDialog();
                        } else {
                            removeProgressDialog();
                            showToast("充值异常，请稍后再试", Toast.LENGTH_SHORT);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeProgressDialog();
                onShowErrorView(error);
            }
        },
                this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the values are read
                // from the fields at that point.
                Map<String, String> params = new HashMap<String, String>();
                String txt = mCardNum.getText().toString();
                params.put("orderAmt",""+price);
                params.put("orderPayAmt",""+payPrice);
                params.put("fuelcardNo",txt.replaceAll(" ",""));
                params.put("fuelcardHolder",mCardName.getText().toString());
                params.put("notifyPhoneNo",mPhone.getText().toString());
                // The first digit picks orderType: "1" sends "0" and "9" sends "1"; any other
                // digit leaves orderType out.
                if (txt.substring(0,1).equals("1")) {
                    params.put("orderType","0");
                } else if (txt.substring(0,1).equals("9")) {
                    params.put("orderType","1");
                }
                // An order needing no cash is sent with payType "4" whatever topType holds.
                if (price!=0 && payPrice == 0){
                    params.put("payType","4");
                } else {
                    params.put("payType",topType);
                }
                // The coupon id is taken at the tag index; isCoupon is sent only when at least one
                // coupon matched.
                if (selectCouPonItems.size() != 0) {//判断是否有可用优惠券
                    params.put("isCoupon","1");
                    params.put("couponId",selectCouPonItems.get((int)mCouponDescText.getTag()).getUserCouponId());
                }
                if (UseBalance != 0) {//判断是否使用余额
                    params.put("isBalance","1");
                    params.put("useAmt",""+UseBalance);
                }
                // A custom amount sends the OtherLayout tag as setMealCode, cast to String.
                if (checkButton != null) {
                    params.put("setMealCode",(String) checkButton.getTag());
                } else {
                    params.put("setMealCode",(String) OtherLayout.getTag());
                }
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }

        };
        performRequest(gsonRequest);
    }
    //微信支付
    private void submitTopUp() {
        // Sends the same order fields as submitTopUpForLianLian to SUBMIT_TOP_UP_URL, and acts on
        // the payType the server returns.
        showProgressDialog(this);
        GsonRequest<GetOrderEntity> gsonRequest = new GsonRequest<GetOrderEntity>(
                Request.Method.POST,
                BizConstants.SUBMIT_TOP_UP_URL,
                GetOrderEntity.class,
                new Response.Listener<GetOrderEntity>() {
                    @Override
                    public void onResponse(GetOrderEntity response) {
                        if (response.getOrderNo() != null) {
                            // payType 4 goes straight to the result screen and closes this one; 0
                            // opens the WeChat payment; any other value only runs the coupon and
                            // balance updates below.
                            switch (Integer.parseInt(response.getPayType())) {
                                case 4://抵扣完成
                                    Bundle bundle = new Bundle();
                                    bundle.putString("params", response.getOrderNo());
                                    startActivity(TopUpResultActivity.class,bundle);
                                    finish();
                                    break;
                                case 0://微信支付
                                    openWeiX(response);
                                    Constants.PAY_ORDER_ID = response.getOrderNo();
                                    break;
                            }

                            // The used coupon is removed locally and the coupon selection is
                            // rebuilt.
                            if (mCouponDescText.getTag() != null && selectCouPonItems.size() != 0 ) {
                                couponItems.remove(selectCouPonItems.get((int)mCouponDescText.getTag()));
                                settingCouPon();
                            }
                            // Reloads the balance so the shown figure reflects any balance spent.
                            getBalance();
                            removeProgressDialog();
                        } else {
                            removeProgressDialog();
                            showToast("充值异常，请稍后再试", Toast.LENGTH_SHORT);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeProgressDialog();
                onShowErrorView(error);
            }
        },
                this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String txt = mCardNum.getText().toString();
                params.put("orderAmt",""+price);
                params.put("orderPayAmt",""+payPrice);
                params.put("fuelcardNo",txt.replaceAll(" ",""));
                params.put("fuelcardHolder",mCardName.getText().toString());
                params.put("notifyPhoneNo",mPhone.getText().toString());
                // The first digit picks orderType: "1" sends "0" and "9" sends "1"; any other
                // digit leaves orderType out.
                if (txt.substring(0,1).equals("1")) {
                    params.put("orderType","0");
                } else if (txt.substring(0,1).equals("9")) {
                    params.put("orderType","1");
                }
                // An order needing no cash is sent with payType "4" whatever topType holds.
                if (price!=0 && payPrice == 0){
                    params.put("payType","4");
                } else {
                    params.put("payType",topType);
                }
                if (selectCouPonItems.size() != 0) {//判断是否有可用优惠券
                    params.put("isCoupon","1");
                    params.put("couponId",selectCouPonItems.get((int)mCouponDescText.getTag()).getUserCouponId());
                }
                if (UseBalance != 0) {//判断是否使用余额
                    params.put("isBalance","1");
                    params.put("useAmt",""+UseBalance);
                }
                if (checkButton != null) {
                    params.put("setMealCode",(String) checkButton.getTag());
                } else {
                    params.put("setMealCode",(String) OtherLayout.getTag());
                }
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }

        };
        performRequest(gsonRequest);
    }

    /**
     * Redeems the recharge-card password for the card-panel fuel card; no amount is sent.
     */
    private void submitTopUpByCard() {
        showProgressDialog(this);
        GsonRequest<TopUpResultEntity> gsonRequest = new GsonRequest<TopUpResultEntity>(
                Request.Method.POST,
                BizConstants.RECHARGE_USE_CARD_URL,
                TopUpResultEntity.class,
                new Response.Listener<TopUpResultEntity>() {
                    @Override
                    public void onResponse(TopUpResultEntity response) {
                        // The response opens the result screen with its order number and closes
                        // this activity; no field of the response is checked first.
                        removeProgressDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("params", response.getOrderNo());
                        startActivity(TopUpResultActivity.class,bundle);
                        finish();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeProgressDialog();
                onShowErrorView(error);
            }
        },
                this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String txt = mCardNum2.getText().toString();
                // The first digit of the card-panel number picks orderType, in the same way as the
                // cash requests.
                if (txt.substring(0, 1).equals("1")) {
                    params.put("orderType","0");
                } else if (txt.substring(0, 1).equals("9")) {
                    params.put("orderType","1");
                }
                params.put("fuelcardNo", txt.replaceAll(" ", ""));
                params.put("fuelcardHolder", mCardName2.getText().toString());
                params.put("notifyPhoneNo", mPhone2.getText().toString());
                // Marks the request as a card recharge and sends the password typed or scanned
                // into mCardPass.
                params.put("isRecharge","1");
                params.put("rechargeCardNo", mCardPass.getText().toString());
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }

        };
        performRequest(gsonRequest);
    }

    /**
     * Sets the title and creates rightButton, which the cash-panel card watcher later receives.
     * onCreate therefore runs this before setContent.
     */
    private void initView() {

        getXTActionBar().setTitleText("油卡充值");

        rightButton = new Button(this);
        rightButton.setTextColor(getResources().getColor(android.R.color.white));
        getXTActionBar().addRightView(rightButton);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between the cash and card panels, hiding the amount totals while the
                // card panel is shown.
                if (mCZCCZLayout.getVisibility() == View.VISIBLE) {
                    mCZCCZLayout.setVisibility(View.GONE);
                    mXJCZLayout.setVisibility(View.VISIBLE);
                    rightButton.setText("现金充值");
                    mPriceCount.setVisibility(View.INVISIBLE);
                    mPayPrice.setVisibility(View.INVISIBLE);
                    // The card panel is only pre-filled when its own card field is empty. It takes
                    // the cash-panel card if one is entered, otherwise the default saved card.
                    if (mCardNum2.getText().length() == 0) {
                        if(mCardNum.getText().length() == 0){
                            mCardNum2.setText(defaultCardNum);
                            mPhone2.setText(defaultPhone);
                        }else{
                            mCardNum2.setText(mCardNum.getText().toString());
                            mPhone2.setText(mPhone.getText().toString());
                        }
                    }
                    findViewById(R.id.count_txt).setVisibility(View.GONE);
                    findViewById(R.id.shifu_txt).setVisibility(View.GONE);
                    // Hides the keyboard after each switch.
                    closeInput();
                } else if (mXJCZLayout.getVisibility() == View.VISIBLE) {
                    mXJCZLayout.setVisibility(View.GONE);
                    mCZCCZLayout.setVisibility(View.VISIBLE);
                    rightButton.setText("充值卡充值");
                    mPriceCount.setVisibility(View.VISIBLE);
                    mPayPrice.setVisibility(View.VISIBLE);
                    findViewById(R.id.count_txt).setVisibility(View.VISIBLE);
                    findViewById(R.id.shifu_txt).setVisibility(View.VISIBLE);
                    closeInput();
                }
            }
        });

    }


    @Override
    public void onClick(View v) {

        // Each case sets its own bundle; a null bundle is passed for the activities started for a
        // result.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.agreement_text:
                bundle = new Bundle();
                bundle.putString("params",Constants.TOPUP_AGREEMENT);
                bundle.putInt("commonInt",CommonWebViewActivity.REQUEST_FFXY);
                startActivity(CommonWebViewActivity.class,bundle);
                break;
            case R.id.agreement_text2:
                bundle = new Bundle();
                bundle.putString("params",Constants.TOPUPDC_AGREEMENT);
                bundle.putInt("commonInt",CommonWebViewActivity.REQUEST_FFXY);
                startActivity(CommonWebViewActivity.class,bundle);
                break;
            case R.id.top_up_add_card:
                bundle = null;
                startActivityForResult(AddCardActivity.class, bundle,ADDCARD);
                break;
            case R.id.add_card:
                bundle = null;
                startActivityForResult(AddCardActivity.class, bundle,ADDCARD);
                break;
            // Tapping the custom-amount field drops the package choice and its coupons. clearCheck
            // reports id -1 to onCheckedChanged, which matches no case.
            case R.id.other_price:
                mRadioGroup.clearCheck();
                selectCouPonItems.clear();
                mCouponDescText.setText("暂无可使用的抵扣券");
                checkButton = null;
                break;
            case R.id.coupon_layout:
                // The coupon picker opens only when some coupon matches the current amount.
                if (selectCouPonItems.size() > 0) {
                    String[] arrs = new String[selectCouPonItems.size()];
                    for (int i = 0; i < selectCouPonItems.size(); i++) {
                        arrs[i] = selectCouPonItems.get(i).getCouponName();
                    }
                    showPopMenu(arrs);
                }
                break;
            // Clears the field, replaces any input filters with a 23-character limit (a spaced
            // 19-digit number), and opens the suggestion list 300 ms later through mHandler.
            case R.id.show_top_down:
                mCardNum.setText("");
                mCardNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});
                mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_1,300);
                break;
            case R.id.show_top_down2:
                mCardNum2.setText("");
                mCardNum2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});
                mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_2,300);
                break;
            case R.id.zxing_iamge:
                bundle = null;
                startActivityForResult(CaptureActivity.class, bundle,REQUEST_ZINXG);
                break;
            case R.id.submit_top_up:
                // The visible panel decides which checks and which submit run.
                if (mXJCZLayout.getVisibility() == View.VISIBLE) {//充值卡充值
                    if (validateCard()) {
                        String cardPass = mCardPass.getText().toString();
                        // The password must be non-empty and must not start with a space. A length
                        // of 18 is refused as unsupported; anything other than 20 characters, or
                        // any non-digit, shows the format toast. For example, 20 digits reach the
                        // confirm dialog.
                        if (!cardPass.equals("") && !cardPass.substring(0, 1).equals(" ") && cardPass.length() != 0) {
                            if (cardPass.length() == 18) {
                                showToast("暂不支持该充值卡充值",Toast.LENGTH_SHORT);
                            } else {
                                if (cardPass.length() != 20 && cardPass.length() != 18) {
                                    showToast("充值卡密码只能为18或20位纯数字",Toast.LENGTH_SHORT);
                                } else {
                                    if (!StringUtil.isNum(cardPass)) {
                                        showToast("充值卡密码只能为18或20位纯数字",Toast.LENGTH_SHORT);
                                    } else {
                                        showPromptDialog("提示", "您确定要充值吗?", "否", "是", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                hidePromptDialog();
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                submitTopUpByCard();
                                                hidePromptDialog();
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            showToast("充值卡密码不能为空",Toast.LENGTH_SHORT);
                        }
                    }
                } else if (mCZCCZLayout.getVisibility() == View.VISIBLE) {//现金充值
                    // validateRMB shows its own toast and returns false on the first failed check.
                    if (validateRMB()) {//验证非空
                        //价钱为0
                        if (price == 0) {
                            showToast("请输入需要充值的金额", Toast.LENGTH_SHORT);
                        }else if(topType.equals("") && payPrice!=0){
                            showToast("请选择支付方式",Toast.LENGTH_SHORT);
                        } else {
                            // On confirm, topType "0" submits through WeChat and "1" through
                            // submitTopUpForLianLian; an order that needs no cash goes through
                            // submitTopUp, which sends payType "4".
                            showPromptDialog("提示", "您确定要充值吗?", "否", "是", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hidePromptDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // When nothing is owed the switch uses 0 without parsing
                                    // topType, so an empty topType is never parsed; submitTopUp
                                    // then sends payType "4".
                                    switch (payPrice == 0 ? 0 : Integer.parseInt(topType)) {
                                        case 0:
                                            submitTopUp();
                                            break;
                                        case 1:
                                            submitTopUpForLianLian();
                                            break;
                                    }
                                    hidePromptDialog();
                                }
                            });
                        }
                    }
                }
                break;
        }
    }

    /**
     * Checks the card-panel fields in order, shows a toast for the first failure and returns true
     * only when all pass. After spaces are removed, a leading "1" needs 19 digits and a leading
     * "9" needs 16; then the phone, holder name and agreement box are checked.
     */
    private boolean validateCard() {
        if (mCardNum2.getText().length() == 0 || mCardNum2.getText().toString().substring(0, 1).equals(" ")) {
            showToast("请填写正确的卡号", Toast.LENGTH_SHORT);
        } else {
            if (TextUtils.isEmpty(mCardNum2.getText().toString())) {
                showToast("请填写卡号", Toast.LENGTH_SHORT);
            } else if (!(mCardNum2.getText().toString().substring(0, 1).equals("1") || mCardNum2.getText().toString().substring(0, 1).equals("9"))) {
                showToast("请填写正确的卡号", Toast.LENGTH_SHORT);
            } else if (mCardNum2.getText().toString().substring(0, 1).equals("1") && mCardNum2.getText().toString().replaceAll(" ", "").length() != 19) {
                showToast("请填写正确的卡号", Toast.LENGTH_SHORT);
            } else if (mCardNum2.getText().toString().substring(0, 1).equals("9") && mCardNum2.getText().toString().replaceAll(" ", "").length() != 16) {
                showToast("请填写正确的卡号", Toast.LENGTH_SHORT);
            } else if (mPhone2.getText().length() == 0) {
                showToast("请填写短信通知号码", Toast.LENGTH_SHORT);
            } else if (!StringUtil.isPhone(mPhone2.getText().toString())) {
                showToast("请填写正确的电话号码", Toast.LENGTH_SHORT);
            }else if (mCardName2.getText().length() == 0) {
                showToast("无法获取持卡人姓名", Toast.LENGTH_SHORT);
            }else if (!mAgreementCheck2.isChecked()) {
                showToast("请先同意服务协议", Toast.LENGTH_SHORT);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the same ordered checks as validateCard to the cash-panel card, phone, holder name
     * and agreement box.
     */
    private boolean validateRMB() {
        if (mCardNum.getText().length() == 0 || mCardNum.getText().toString().substring(0, 1).equals(" ")) {
            showToast("请填写正确的卡号", Toast.LENGTH_SHORT);
        } else {
            if (TextUtils.isEmpty(mCardNum.getText().toString())) {
                showToast("请填写卡号", Toast.LENGTH_SHORT);
            } else if (!(mCardNum.getText().toString().substring(0, 1).equals("1") || mCardNum.getText().toString().substring(0, 1).equals("9"))) {
                showToast("请填写正确的卡号", Toast.LENGTH_SHORT);
            } else if (mCardNum.getText().toString().substring(0, 1).equals("1") && mCardNum.getText().toString().replaceAll(" ", "").length() != 19) {
                showToast("请填写正确的卡号", Toast.LENGTH_SHORT);
            } else if (mCardNum.getText().toString().substring(0, 1).equals("9") && mCardNum.getText().toString().replaceAll(" ", "").length() != 16) {
                showToast("请填写正确的卡号", Toast.LENGTH_SHORT);
            } else if (mPhone.getText().length() == 0) {
                showToast("请填写短信通知号码", Toast.LENGTH_SHORT);
            } else if (!StringUtil.isPhone(mPhone.getText().toString())) {
                showToast("请填写正确的电话号码", Toast.LENGTH_SHORT);
            } else if (mCardName.getText().length() == 0) {
                showToast("无法获取持卡人姓名", Toast.LENGTH_SHORT);
            } else if (!mAgreementCheck.isChecked()) {
                showToast("请先同意服务协议", Toast.LENGTH_SHORT);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a wheel of coupon names over the screen. Confirming stores the chosen index and
     * re-runs the balance computation.
     */
    private void showPopMenu(String[] strs) {
        View v = View.inflate(this, R.layout.take_coupon_popup_window, null);
        final TextView view = (TextView) v.findViewById(R.id.text_text);

        final AbstractWheel wheel = (AbstractWheel) v.findViewById(R.id.service_wheelVertical);
        // Names appear in selectCouPonItems order, so a wheel index is also a list index.
        final ArrayWheelAdapter adapter = new ArrayWheelAdapter<String>(this, strs);
        adapter.setTextSize(20);
        adapter.setTextTypeface(Typeface.DEFAULT);
        wheel.setViewAdapter(adapter);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCouponDescText.setText(adapter.getItemText(wheel.getCurrentItem()).toString());
                // The index becomes the tag that the balance watcher and the submit methods use to
                // read the coupon.
                mCouponDescText.setTag(wheel.getCurrentItem());
                // Writing the amount into the balance field re-runs its watcher, which clamps the
                // balance and recomputes payPrice with the new coupon.
                mBalance.setText(""+price);
                mPopupWindow.dismiss();
            }
        });

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        v.startAnimation(animation);

        LinearLayout popmenuListLay = (LinearLayout) v.findViewById(R.id.pop_window_list_lay);
        popmenuListLay.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_push_bottom_in));

        // The window is configured once as a full-screen focusable popup, then reused.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(this);
            mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gl_layout_bg_color_alpha)));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(false);
        }
        mPopupWindow.setContentView(v);
        // Anchored at the bottom of the top_up_layout view.
        mPopupWindow.showAtLocation((View) findViewById(R.id.top_up_layout), Gravity.BOTTOM, 0, 0);
        mPopupWindow.update();
    }

    /**
     * Maps the four package radios to amounts 50, 100, 500 and 1000; other ids, including -1 from
     * clearCheck, are ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton radioButton = (RadioButton)group.findViewById(checkedId);
        switch (checkedId) {
            case R.id.radio_button_01:
                setCouPon(50,radioButton);
                break;
            case R.id.radio_button_02:
                setCouPon(100,radioButton);
                break;
            case R.id.radio_button_03:
                setCouPon(500,radioButton);
                break;
            case R.id.radio_button_04:
                setCouPon(1000,radioButton);
                break;
        }
    }

    /**
     * Rebuilds the matching coupons for the current price. The first match becomes the choice at
     * index 0, and with no match the placeholder text is shown.
     */
    private void settingCouPon(){
        selectCouPonItems.clear();
        if (mCouponLayout.getVisibility() != View.GONE) {//判断是否有优惠券下表布局
            for(CouponEntity.CouponList item : couponItems) { //塞入所有相符优惠券
                // Exact float equality between the parsed use condition and the amount, so a
                // coupon for 100 matches only price 100.
                if (Float.parseFloat(item.getUseCondition()) == price) {
                    selectCouPonItems.add(item);
                }
            }
        }
        if (selectCouPonItems.size() == 0) {
            mCouponDescText.setText("暂无可使用的抵扣券");
        } else {
            mCouponDescText.setText(selectCouPonItems.get(0).getCouponName());
            mCouponDescText.setTag(0);
        }
    }

    /**
     * Applies a package amount, or resets everything when the given radio is not checked.
     */
    private void setCouPon(int amount,RadioButton button){
        if (button.isChecked()) {
            checkButton = button;
            price = amount;
            mPriceCount.setText(price+"元");
            settingCouPon();
            // The balance used is the smaller of the amount and the balance. For example, amount
            // 500 with OilBalance 120 uses 120, and the mBalance write below runs its watcher,
            // which sets payPrice to 500 − coupon − 120.
            if (amount > OilBalance) {
                UseBalance = OilBalance;
            } else {
                UseBalance = amount;
            }
            mBalance.setText(""+UseBalance);
            // Clears the custom amount and its focus, so the package amount is the only amount in
            // use.
            mOtherEdit.setText("");
            mOtherEdit.clearFocus();
            closeInput();
        } else {
            // Resets the package, coupons, amounts and balance use to zero and updates the
            // pay-type section.
            checkButton = null;
            selectCouPonItems.clear();
            mCouponDescText.setText("暂无可使用的抵扣券");
            price = 0;
            mPriceCount.setText(price+"元");
            payPrice = 0;
            mPayPrice.setText(payPrice+"元");
            isPay();
            mBalance.setText("");
            UseBalance = 0;
        }
    }

    private void closeInput() {
        // Uses mOtherEdit's window token to hide the keyboard.
        inputManager.hideSoftInputFromWindow(mOtherEdit.getWindowToken(),0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.other_price:
                if (hasFocus) {
                    mRadioGroup.clearCheck();
                    selectCouPonItems.clear();
                    mCouponDescText.setText("暂无可使用的抵扣券");
                    checkButton = null;
                }
                break;
        }
    }

    /**
     * Keeps the two pay-type boxes exclusive. Checking top_check_09 while top_check_0 is checked
     * sets topType "1"; unchecking top_check_0 then fires this callback, but topType is no longer
     * "0", so it stays "1".
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.top_check_0:
                if (isChecked) {
                    topType = "0";
                    mCheck09.setChecked(false);
                } else {
                    // Unchecking a box clears topType only if that box owned it, leaving "" when
                    // neither is checked.
                    if (topType.equals("0")) {
                        topType = "";
                    }
                }
                break;
            case R.id.top_check_09:
                if (isChecked) {
                    topType = "1";
                    mCheck00.setChecked(false);
                } else {
                    if (topType.equals("1")) {
                        topType = "";
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A card added in AddCardActivity is picked up by reloading the saved-card list.
        if (requestCode == ADDCARD && resultCode == RESULT_OK) {
            getOilCardList();
        }
        if (requestCode == REQUEST_ZINXG && resultCode == RESULT_OK) {
            // The scanner returns its text under zxing_result_value; non-empty text becomes the
            // recharge-card password.
            final String text = data.getStringExtra("zxing_result_value");
            if (!TextUtils.isEmpty(text)) {
                mCardPass.setText(text);
                mCardPass.setText(text);
            }
        }
    }

    /**
     * Holds the recharge-card password, typed or filled from a scan; submitTopUpByCard sends it.
     */
    private TextView mCardPass;

    /**
     * The drop-down arrows next to the two card fields.
     */
    private ImageView mShowAutoText,mShowAutoText2;

    /**
     * The pay-type section that isPay shows or hides.
     */
    private LinearLayout PayTypeLayout;

    /**
     * Tapping either agreement text opens the matching agreement page in CommonWebViewActivity.
     */
    private TextView mAgreementText,mAgreementText2;
    
    /**
     * Created in initView and toggles between the two panels.
     */
    private Button rightButton;

    /**
     * Replaces the field's filters with one that blocks editing by typing, used when the balance
     * is zero.
     */
    private void lock(EditText edit) {
        edit.setFilters(new InputFilter[] {
                new InputFilter(){
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // An empty source means a deletion; returning the deleted range from dest
                        // keeps it. Any inserted text is replaced by "".
                        if (source.length() < 1) {
                            return dest.subSequence(dstart, dend);
                        } else {
                            return "";
                        }
                    }
                }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initView and setContent, because both look up views from it.
        super.onCreate(savedInstanceState);
        getIntent().getExtras();
        setLYContentView(R.layout.top_up_activity);

        // initView comes first because rightButton must exist before the package response passes
        // it to the card watcher.
        initView();
        setContent();
    }

}
