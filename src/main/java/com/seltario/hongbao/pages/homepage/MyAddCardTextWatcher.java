/*
 * Formats a fuel-card number as it is typed into groups of four digits separated by spaces. It
 * also picks a card logo and a length limit from the first digit, and once the number reaches full
 * length it posts the number to the server and shows the returned holder name. beforeTextChanged
 * records the length before each edit, so afterTextChanged can tell typing from deleting.
 * afterTextChanged handles the spacing, the prefix check and the trigger for the lookup, and
 * getCardName sends the request through the application's Volley queue, whose callbacks fill or
 * clear the name view. Clearing the field also clears the name and phone views.
 */
package com.seltario.hongbao.pages.homepage;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.seltario.hongbao.MyApplication;
import com.seltario.hongbao.R;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.entitys.GetCardNameEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * 加油卡卡号的文本改变监听器：四位一组，显示卡的类型，卡号输完后获取持卡人姓名
 */
public class MyAddCardTextWatcher implements TextWatcher {
    private EditText numberEditText;
    private ImageView mCardImage;
    private Context mContext;
    private TextView mTextView;
    /** checkType: 充值传 "0"，添加/修改卡传 "1" */
    private String checkType;
    private EditText phone;
    /**
     * Holds the text length before the current edit, as set by beforeTextChanged; afterTextChanged
     * compares it with afterLen to decide whether the edit added or removed characters.
     */
    int beforeLen = 0;
    int afterLen = 0;

    /**
     * @param et        卡号输入框
     * @param imageView logo显示view
     * @param context   上下文
     * @param textView  持卡人姓名
     * @param type      checkType
     * @param phone     短信通知号码
     */
    public MyAddCardTextWatcher(EditText et, ImageView imageView, Context context, TextView textView
            , String type, EditText phone) {
        this.numberEditText = et;
        this.mCardImage = imageView;
        this.mContext = context;
        this.mTextView = textView;
        this.checkType = type;
        this.phone = phone;
    }

    @Override
    public void afterTextChanged(Editable s) {
        //处理空格的插入和删除
        String contents = numberEditText.getText().toString();
        afterLen = contents.length();
        // When the text grows to length 5, 10, 15 or 20, the digit just typed sits where a
        // separator belongs, so a space is inserted before it: '12345' becomes '1234 5'. The
        // setText call re-enters this watcher, but the new length 6 is not in the list, so no
        // second space is inserted.
        if (afterLen > beforeLen) {
            if (contents.length() == 5
                    || contents.length() == 10
                    || contents.length() == 15
                    || contents.length() == 20) {
                numberEditText.setText(new StringBuffer(contents)
                        .insert(contents.length() - 1, " ").toString());
                // Replacing the text resets the cursor, so it is moved back to the end.
                numberEditText.setSelection(numberEditText.getText().length());
            }
        } else {
            // Deleting the digit after a separator leaves a trailing space, which is removed as
            // well: '1234 5' minus one character gives '1234 ', which is then trimmed to '1234'.
            if (contents.endsWith(" ")) {
                numberEditText.setText(new StringBuffer(contents)
                        .delete(afterLen - 1, afterLen).toString());
                numberEditText.setSelection(numberEditText.getText().length());
            }
        }
        if (!contents.equals("")) {
            if (contents.substring(0, 1).equals("1")) {
                //中石化：19位数字加4个空格
                mCardImage.setImageResource(R.drawable.top_up_zsh);
                // 19 digits plus 4 separators make 23 characters. The filter blocks longer input,
                // and reaching exactly 23 triggers the name lookup. A first digit other than 1 or
                // 9 leaves the logo and the filter unchanged.
                numberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});
                if (contents.length() == 23) {
                    getCardName();
                }
            } else if (contents.substring(0, 1).equals("9")) {
                //中石油：16位数字加3个空格
                mCardImage.setImageResource(R.drawable.top_up_zsy);
                // 16 digits plus 3 separators make 19 characters, so this branch caps the field at
                // 19 and looks up the name at exactly that length.
                numberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
                if (contents.length() == 19) {
                    getCardName();
                }
            }
        } else {
            //清空卡号时清空姓名和手机号
            mTextView.setText("");
            phone.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Saves the length before the change for the typing-or-deleting comparison in
        // afterTextChanged.
        beforeLen = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 请求持卡人姓名后显示出来
     */
    private void getCardName() {
        // On success, shows the holder name; when the body or the name is null, it shows a toast
        // and leaves the name empty.
        Response.Listener<GetCardNameEntity> listener = new Response.Listener<GetCardNameEntity>() {
            @Override
            public void onResponse(GetCardNameEntity result) {
                //此处获取不到就输入空
                if (result == null || result.getHolderName() == null) {
                    Toast.makeText(mContext, "获取姓名失败，请检查卡号是否正确", Toast.LENGTH_SHORT).show();
                    mTextView.setText("");
                } else {
                    mTextView.setText(result.getHolderName());
                }
            }
        };

        // A network or parse failure clears the name and shows the same toast as an empty result.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mTextView.setText("");
                Toast.makeText(mContext, "获取姓名失败，请检查卡号是否正确", Toast.LENGTH_SHORT).show();
            }
        };

        GsonRequest<GetCardNameEntity> gsonRequest = new GsonRequest<GetCardNameEntity>(
                Request.Method.POST, BizConstants.GET_CARD_NAME_URL, GetCardNameEntity.class, listener, errorListener, mContext) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String trim = numberEditText.getText().toString().replaceAll(" ", "");
                params.put("cardNo", trim);
                if (trim.substring(0, 1).equals("1")) {
                    params.put("type", "0");
                } else {
                    params.put("type", "1");
                }
                params.put("checkType", checkType);
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }
        };

        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }
}
