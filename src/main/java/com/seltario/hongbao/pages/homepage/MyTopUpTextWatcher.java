/*
 * Formats a card-number field into groups of four digits, tells the card kind from its first
 * digit, and updates the top-up screen to match. beforeTextChanged records the old length, and
 * afterTextChanged compares it with the new one to decide whether to insert or drop a group space.
 * The kind in effect is kept as a tag on mCardImage. When that tag changes, the screen is reset
 * and getIsCanUseCoupon runs. Its response shows or hides the coupon row and then calls raido,
 * which shows the packages for the card's channel. When the number reaches full length,
 * getCardName fetches the holder name into mTextView.
 */
package com.seltario.hongbao.pages.homepage;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.seltario.hongbao.MyApplication;
import com.seltario.hongbao.R;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.common.UserToken;
import com.seltario.hongbao.entitys.GetCardNameEntity;
import com.seltario.hongbao.entitys.GetPackageEntity;
import com.seltario.hongbao.entitys.IsCanUseCoupon;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值的文本改变监听器
 */
public class MyTopUpTextWatcher implements TextWatcher {
    private String TAG = "MyTextWatcher";
    private EditText numberEditText;
    private ImageView mCardImage;
    private Context mContext;
    private TextView mTextView;
    /**
     * Set back to true by each coupon response and set to false by raido when any package matches;
     * if it is still true afterwards, the response's listener shows the "not supported" toast.
     */
    private boolean noPackageMatched = true;
    /**
     * beforeLen is recorded by beforeTextChanged and afterLen by afterTextChanged; a larger
     * afterLen means characters were added, anything else means a deletion.
     */
    int beforeLen = 0;
    int afterLen = 0;
    /**
     * True while the field is empty or has not yet grown past one character. Deleting back down to
     * a single "1" leaves it false, so the prefill below does not fire again.
     */
    private boolean isDelete = true;
    private RadioGroup mRadioGroup;
    private List<GetPackageEntity.SetMealList> items;
    private LinearLayout OhterLayout;
    private EditText otherEdit;
    private Button rightButton;
    private LinearLayout mCouponLayout;
    private EditText phone;

    /**
     * Tag values stored on mCardImage to mark the active card kind; a change in this tag is what
     * triggers the reset and the coupon request.
     */
    private static final int ZSH_CODE = 33;
    private static final int ZSY_CODE = 44;

    /**
     * Sent as the coupon request's "code" parameter, and used by its listener to choose the
     * package channel.
     */
    private static final String ZSH = "zsh.use.coupon";
    private static final String ZSY = "zsy.use.coupon";
    private LinearLayout mPackageLayout;
    private TextView mOtherText;

    /**
     * @param et          卡号输入框
     * @param imageView   logo显示view
     * @param topUpActivity 上下文
     * @param textView
     * @param radioGroup
     * @param otherLayout
     * @param otherEditText
     */
    public MyTopUpTextWatcher(EditText et, ImageView imageView, Context topUpActivity, TextView textView
            , List<GetPackageEntity.SetMealList> setMealLists, RadioGroup radioGroup, LinearLayout otherLayout
            , EditText otherEditText, Button rightButton, LinearLayout mCouponLayout
            , EditText phone, LinearLayout mPackageLayout, TextView otherJIne) {
        this.numberEditText = et;
        this.mCardImage = imageView;
        this.mContext = topUpActivity;
        this.mTextView = textView;
        this.mRadioGroup = radioGroup;
        this.items = setMealLists;
        this.OhterLayout = otherLayout;
        this.otherEdit = otherEditText;
        this.rightButton = rightButton;
        this.mCouponLayout = mCouponLayout;
        this.phone = phone;
        this.mPackageLayout = mPackageLayout;
        this.mOtherText = otherJIne;
    }

    /**
     * Removes only ASCII spaces, e.g. "1234 5678" becomes "12345678".
     */
    public String removeAllSpace(String value) {
        value = value.replace(" ", "");
        return value;
    }

    /**
     * Runs after every edit, including the edits made here by setText, which re-enter this
     * watcher. Each pass fixes spacing first, then updates the card kind, then handles the prefill
     * and the empty field.
     */
    @Override
    public void afterTextChanged(Editable s) {
        //处理空格的插入和删除
        String contents = numberEditText.getText().toString();
        afterLen = contents.length();
        // Typing a fifth character gives "12345", and a space is inserted before the last
        // character to make "1234 5". Lengths 10, 15 and 20 do the same, so digits stay in groups
        // of four. The nested pass sees length 6, which is not in the list, so it stops there.
        if (afterLen > beforeLen){
            if (contents.length() == 5
                    || contents.length() == 10
                    || contents.length() == 15
                    || contents.length() == 20){
                numberEditText.setText(new StringBuffer(contents)
                        .insert(contents.length()-1, " ").toString());
                numberEditText.setSelection(numberEditText.getText().length());
            }
        } else {
            // A deletion that leaves a group's space at the end takes that space too.
            if (contents.endsWith(" ")){
                numberEditText.setText(new StringBuffer(contents)
                        .delete(afterLen-1, afterLen).toString());
                numberEditText.setSelection(numberEditText.getText().length());
            }
        }
        // Only a leading "1" or "9" selects a kind; any other first digit leaves the current kind
        // and its views unchanged.
        if (!contents.equals("")){
            if (contents.substring(0, 1).equals("1")) {
                // Setup runs only when the kind changes, so later keystrokes on the same card
                // neither repeat the coupon request nor clear the chosen package.
                if (mCardImage.getTag() != Integer.valueOf(ZSH_CODE)) {
                    GoneView();
                    mCardImage.setImageResource(R.drawable.top_up_zsh);
                    //保存tag，充值类型
                    mCardImage.setTag(Integer.valueOf(ZSH_CODE));
                    // Clearing the check and the price drops the selection left from the previous
                    // kind; mContext must be a TopUpActivity, or this cast throws.
                    mRadioGroup.clearCheck();
                    ((TopUpActivity)mContext).cleanPrice();
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText("充值卡充值");
                    getIsCanUseCoupon(ZSH);
                }
                // 23 characters is 19 digits plus four spaces ("1234 5678 9012 3456 789"); the
                // holder name is requested once that length is reached.
                numberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});
                if (contents.length() == 23) {
                    getCardName();
                }
            } else if (contents.substring(0, 1).equals("9")) {
                if (mCardImage.getTag() != Integer.valueOf(ZSY_CODE)) {
                    GoneView();
                    mCardImage.setImageResource(R.drawable.top_up_zsy);
                    //保存tag，充值类型
                    mCardImage.setTag(Integer.valueOf(ZSY_CODE));
                    mRadioGroup.clearCheck();
                    ((TopUpActivity)mContext).cleanPrice();
                    rightButton.setVisibility(View.GONE);
                    getIsCanUseCoupon(ZSY);
                }
                // 19 characters is 16 digits in four groups plus three spaces.
                numberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
                if (contents.length() == 19) {
                    getCardName();
                }
            }
        }else {
            // With the tag cleared, the next first digit counts as a change of kind, so setup and
            // the coupon request run again.
            mCardImage.setTag(null);
        }
        if (contents.length() > 1){
            isDelete = false;
        } else if (contents.length() == 0) {
            isDelete = true;
        }

        // A lone "1" in a field that was empty is replaced with "1000 11", with the cursor at the
        // end. The kind setup above has already run for "1", and the nested pass sees length 7,
        // which sets isDelete to false.
        if (contents.length() == 1 && contents.equals("1") && isDelete) {
            numberEditText.setText("1000 11");
            // 设置光标位置在最后
            numberEditText.setSelection(numberEditText.getText().length());
        }
        // An empty field hides the button, clears the holder name and the phone field, and hides
        // every package view.
        if (contents.length() == 0 || contents.equals("")){
            rightButton.setVisibility(View.GONE);
            mTextView.setText("");
            phone.setText("");
            GoneView();
        }
    }

    /**
     * Hides the custom-amount row, the package row, and the four radio buttons that raido fills
     * for 50, 100, 500 and 1000. The radio group must have at least four children.
     */
    private void GoneView() {
        OhterLayout.setVisibility(View.GONE);
        mPackageLayout.setVisibility(View.GONE);
        mRadioGroup.getChildAt(0).setVisibility(View.GONE);
        mRadioGroup.getChildAt(1).setVisibility(View.GONE);
        mRadioGroup.getChildAt(2).setVisibility(View.GONE);
        mRadioGroup.getChildAt(3).setVisibility(View.GONE);
    }

    /**
     * Shows the packages whose channel equals type ("0" for cards starting with 1, "1" for cards
     * starting with 9). Any match sets noPackageMatched to false, which suppresses the
     * "not supported" toast in the caller.
     */
    private void raido(String type) {
        // radio becomes true only on the last loop pass, so a button is preselected only when the
        // last list item is a matching fixed package. For example, with three items only the third
        // can be checked.
        boolean radio = false;
        for (int i = 0; i < items.size(); i++) {
            //循环套餐
            GetPackageEntity.SetMealList itemChild = items.get(i);
            //最后一个套餐时，默认选中套餐
            if (i + 1 == items.size()) {
                radio = true;
            }
            //如果匹配，相应的控制view显示，
            if (itemChild.getChannel().equals(type)) {
                noPackageMatched = false;
                // Setmeal type "1" is a custom-amount package: its maximum goes on otherEdit's tag
                // as a Float, and its code goes on the custom row's tag.
                if (itemChild.getSetmealType().equals("1")) {
                    OhterLayout.setVisibility(View.VISIBLE);
                    //获取套餐最大值，给other框设置Tag
                    otherEdit.setTag(Float.valueOf(itemChild.getSetmealMaxValue()));
                    //获取套餐码传递后台
                    OhterLayout.setTag(itemChild.getSetmealCode());
                    //other(金额自定义)显示
                    mOtherText.setVisibility(View.VISIBLE);
                } else {
                    RadioButton radioButton = null;
                    // The integer part before the first '.' picks the slot, e.g. "100.00" gives
                    // 100 and the second button. A value without '.' makes substring throw, and
                    // any amount other than the four listed leaves radioButton null, so nothing is
                    // shown.
                    switch (Integer.parseInt(itemChild.getSetmealValue().substring(0,itemChild.getSetmealValue().indexOf(".")))) {
                        case 50:
                            radioButton = (RadioButton) mRadioGroup.getChildAt(0);
                            break;
                        case 100:
                            radioButton = (RadioButton) mRadioGroup.getChildAt(1);
                            break;
                        case 500:
                            radioButton = (RadioButton) mRadioGroup.getChildAt(2);
                            break;
                        case 1000:
                            radioButton = (RadioButton) mRadioGroup.getChildAt(3);
                            break;
                    }

                    if (radioButton != null) {
                        //other(金额自定义)隐藏
                        mOtherText.setVisibility(View.GONE);
                        //radio显示出来
                        radioButton.setVisibility(View.VISIBLE);
                        mPackageLayout.setVisibility(View.VISIBLE);
                        //设置套餐的Tag
                        radioButton.setTag(itemChild.getSetmealCode());
                        //如果可用 选择默认套餐
                        if (radio) {
                            radioButton.setChecked(true);
                            //只设置第一个
                            radio = false;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Recorded here because afterTextChanged sees only the new text.
        beforeLen = s.length();

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private SweetAlertDialog mProgressDialog;

    //加载提示
    private void showDialog() {
        // A new dialog is built on each call and replaces the field, so the listeners dismiss the
        // most recent one.
        mProgressDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        mProgressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        mProgressDialog.setTitleText("请稍后...");
        mProgressDialog.show();
    }

    /**
     * 请求持卡人姓名后显示出来
     */
    private void getCardName() {
        // Called each time the field reaches full length. Both the success listener and the error
        // listener dismiss the dialog.
        showDialog();
        Response.Listener<GetCardNameEntity> listener = new Response.Listener<GetCardNameEntity>() {
            @Override
            public void onResponse(GetCardNameEntity result) {
                //此处获取不到就输入空
                if (result.getHolderName() == null) {
                    Toast.makeText(mContext, "获取姓名失败，请检查卡号是否正确", Toast.LENGTH_SHORT).show();
                    mTextView.setText("");
                } else {
                    mTextView.setText(result.getHolderName());
                }
                //取消对话框
                mProgressDialog.dismiss();
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mTextView.setText("");
                Toast.makeText(mContext, "获取姓名失败，请检查卡号是否正确", Toast.LENGTH_SHORT).show();
                //取消对话框
                mProgressDialog.dismiss();
            }
        };

        GsonRequest<GetCardNameEntity> gsonRequest = new GsonRequest<GetCardNameEntity>(
                Request.Method.POST, BizConstants.GET_CARD_NAME_URL, GetCardNameEntity.class, listener,errorListener,mContext) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The number is sent without spaces. A leading "1" gives type "0" and anything
                // else gives type "1", the same mapping the coupon listener uses for package
                // channels.
                String trim = numberEditText.getText().toString().replaceAll(" ", "");
                params.put("cardNo", trim);
                if (trim.substring(0,1).equals("1")) {
                    params.put("type", "0");
                } else {
                    params.put("type", "1");
                }
                //固定传 0
                params.put("checkType", "0");
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }
        };

        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * 获取是否有优惠券
     */
    private void getIsCanUseCoupon(final String type) {
        // Called once per change of card kind. On success, the coupon row is set before the
        // package views are filled.
        Response.Listener<IsCanUseCoupon> listener = new Response.Listener<IsCanUseCoupon>() {
            @Override
            public void onResponse(IsCanUseCoupon result) {
                //0为有优惠不为零没有优惠
                if (result.getValue().equals("0")){
                    mCouponLayout.setVisibility(View.VISIBLE);
                }else {
                    mCouponLayout.setVisibility(View.GONE);
                }
                // Reset before raido so that the toast reflects only this response's matches.
                noPackageMatched = true;

                //判断充值类型
                if (type == ZSY){
                    raido("1");
                }else if (type == ZSH){
                    raido("0");
                }
                if (noPackageMatched) {
                    //不可用提示
                    Toast.makeText(mContext, "暂不支持此类卡的充值", Toast.LENGTH_SHORT).show();
                }
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the coupon row is hidden, the error shown, and the type tag cleared,
                // so the next keystroke asks again.
                mCouponLayout.setVisibility(View.GONE);
                mCardImage.setTag(null);
                ((TopUpActivity)mContext).onShowErrorView(error);
            }
        };

        GsonRequest<IsCanUseCoupon> gsonRequest = new GsonRequest<IsCanUseCoupon>(
                Request.Method.POST, BizConstants.GET_IS_CAN_USE_COUPON_URL, IsCanUseCoupon.class, listener,errorListener,mContext) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                UserToken userToken = MyApplication.getInstance().getUserToken();
                params.put("phoneNo", userToken.getPhone());
                params.put("token", userToken.getToken());
                params.put("code", type);
                // The same three values go into an unordered map and into this insertion-ordered
                // footer; both are handed to RequestParamsWrapper with false, while the card-name
                // request passes no footer and true.
                Map<String, String> requestFooter = new LinkedHashMap<>();
                requestFooter.put("phoneNo", userToken.getPhone());
                requestFooter.put("token", userToken.getToken());
                requestFooter.put("code", type);
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, requestFooter, false);
                return paramsWrapper.getParams();
            }
        };

        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

}
