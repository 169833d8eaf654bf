/*
 * Collects a fuel card number and an SMS notification phone, looks up the cardholder's name from
 * the server, and saves the card with a POST. The card field gets a text watcher at setup.
 * nameRefresh checks the raw text and calls getName, which writes the holder name into the name
 * view. The action bar's "完成" button checks all three fields and only then calls setCard, so a
 * save cannot start until a name has been fetched. On a successful save the card is handed back to
 * the caller as the activity result and the screen closes.
 */
package com.seltario.hongbao.pages.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.entitys.GetCardNameEntity;
import com.seltario.hongbao.entitys.OilCardEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class AddCardActivity extends XTActionBarActivity {
    private static final String TAG = "AddCardActivity";

    private EditText mCardEdit;
    private TextView name;
    private EditText mPhone;
    private ImageView mCardImage;
    /**
     * Obtained from the card field's context in setContent and used by closeInput to hide the
     * keyboard.
     */
    private InputMethodManager inputManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getExtras();
        // The layout is set before setContent so that its findViewById calls can find the views.
        setLYContentView(R.layout.add_card_activity);
        initView();
        setContent();
    }

    private void setContent() {
        mCardEdit = (EditText)findViewById(R.id.top_up_card_num);
        name = (TextView)findViewById(R.id.top_up_card_name);
        mPhone = (EditText)findViewById(R.id.message_phone);
        mCardImage = (ImageView)findViewById(R.id.top_up_card_image);
        inputManager = (InputMethodManager)mCardEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mCardEdit.addTextChangedListener(new MyAddCardTextWatcher(mCardEdit,mCardImage,this,name,"1",mPhone));
    }

    @Override
    public String setTag() {
        return TAG;
    }

    /**
     * Hides the soft keyboard for the card field, then finishes without calling setResult, so the
     * caller gets the default canceled result.
     */
    private void closeInput() {
        inputManager.hideSoftInputFromWindow(mCardEdit.getWindowToken(), 0);
        finish();
    }

    private void initView() {
        getXTActionBar().setTitleText("添加加油卡");
        getXTActionBar().setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInput();
            }
        });
        // Right-side action bar button, built in code with white text; its click runs the full
        // form check.
        Button view = new Button(this);
        view.setText("完成");
        view.setTextColor(getResources().getColor(android.R.color.white));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure with a single toast. A leading
                // space counts as an empty number. Spaces are stripped before digits are counted:
                // a number starting with 1 needs 19 digits, one starting with 9 needs 16, and any
                // other first digit is rejected.
                if (mCardEdit.getText().length() == 0 || mCardEdit.getText().toString().substring(0,1).equals(" ")){
                    showToast("卡号不能为空", Toast.LENGTH_SHORT);
                }else if(TextUtils.isEmpty(mCardEdit.getText().toString())) {
                    showToast("卡号不能为空", Toast.LENGTH_SHORT);
                }else if(!mCardEdit.getText().toString().substring(0,1).equals("1")
                        && !mCardEdit.getText().toString().substring(0,1).equals("9")){
                    showToast("请填写正确的卡号", Toast.LENGTH_SHORT);
                }else if(mCardEdit.getText().toString().substring(0,1).equals("1")
                        && mCardEdit.getText().toString().replaceAll(" ", "").length() != 19){
                    showToast("请填写正确的卡号", Toast.LENGTH_SHORT);
                }else if(mCardEdit.getText().toString().substring(0,1).equals("9")
                        && mCardEdit.getText().toString().replaceAll(" ", "").length() != 16){
                    showToast("请填写正确的卡号", Toast.LENGTH_SHORT);
                }else if(mPhone.getText().toString().length() == 0){
                    showToast("请填写短信通知号码", Toast.LENGTH_SHORT);
                }else if(!StringUtil.isPhone(mPhone.getText().toString())){
                    showToast("请填写正确的手机号码", Toast.LENGTH_SHORT);
                }else if(name.getText().length() == 0 ){
                    showToast("无法获取持卡人姓名", Toast.LENGTH_SHORT);
                }else {
                    setCard();
                }
            }
        });

        getXTActionBar().addRightView(view);
    }

    /**
     * Posts the card for saving. The progress dialog shown here is removed in both the success and
     * error callbacks.
     */
    private void setCard() {
        showProgressDialog(this);

        GsonRequest<OilCardEntity> gsonRequest = new GsonRequest<OilCardEntity>(Request.Method.POST, BizConstants.SET_CARD_URL,
                OilCardEntity.class, new Response.Listener<OilCardEntity>() {
            @Override
            public void onResponse(OilCardEntity response) {
                // The returned card is built from the form fields rather than from the response.
                // The number has its spaces stripped, isDefault is "0", and the card goes back
                // under the "params" extra with RESULT_OK.
                showToast("保存成功", Toast.LENGTH_SHORT);
                removeProgressDialog();
                OilCardEntity.GasCardLists mGasCardLists = new OilCardEntity.GasCardLists();
                mGasCardLists.setCardNo(mCardEdit.getText().toString().replaceAll(" ", ""));
                mGasCardLists.setNotifyPhone(mPhone.getText().toString());
                mGasCardLists.setCardholder(name.getText().toString());
                mGasCardLists.setIsDefault("0");
                Intent intent = new Intent();
                intent.putExtra("params",mGasCardLists);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeProgressDialog();
                onShowErrorView(error);

            }
        },this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String mCard = mCardEdit.getText().toString().replaceAll(" ", "");
                params.put("cardholder",name.getText().toString());
                params.put("cardNo",mCard);
                if(mCard.substring(0,1).equals("1")){
                    params.put("issueUnit","0");
                }else {
                    params.put("issueUnit","1");
                }
                params.put("notifyPhone",mPhone.getText().toString());
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params,null,true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(gsonRequest);
    }

    /**
     * Checks only the first digit and the raw text length before looking up the holder name.
     * Unlike the save check, it does not strip spaces and does not tie the length to the first
     * digit.
     */
    public void nameRefresh(View view){
        String num_str = mCardEdit.getText().toString();
        if(num_str.length() == 0 || (!num_str.substring(0, 1).equals("1")&&!num_str.substring(0, 1).equals("9"))) {
            Toast.makeText(this,"请填写正确的卡号",Toast.LENGTH_SHORT).show();
        }else {
            //accepted card number lengths 23 or 19, counting the separating spaces
            if(num_str.length() == 23 || num_str.length() == 19){
                // If digits are grouped by four with single spaces, 19 digits take 23 characters
                // and 16 digits take 19. Either length passes here whatever the first digit is.
                getName(name,mCardEdit);
            }else{
                Toast.makeText(this,"请填写正确的卡号",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up the holder name for the number in cardEdit and writes it into textView, with a
     * progress dialog shown until a callback runs.
     */
    private void getName (final TextView textView ,final EditText cardEdit) {
        showProgressDialog(this);

        GsonRequest<GetCardNameEntity> gsonRequest = new GsonRequest<GetCardNameEntity>(Request.Method.POST, BizConstants.GET_CARD_NAME_URL,
                GetCardNameEntity.class, new Response.Listener<GetCardNameEntity>() {
            @Override
            public void onResponse(GetCardNameEntity response) {
                // A null holder name is treated as a failed lookup and clears the view, so the
                // save button's empty-name check keeps failing.
                if (response.getHolderName() == null) {
                    Toast.makeText(AddCardActivity.this, "获取姓名失败，请检查卡号是否正确", Toast.LENGTH_SHORT).show();
                    textView.setText("");
                } else {
                    textView.setText(response.getHolderName());
                }
                removeProgressDialog();
            }
        }

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the name view is left as it was.
                showToast("获取姓名失败，请检查卡号是否正确", Toast.LENGTH_SHORT);
                removeProgressDialog();
            }
        }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String mCard = cardEdit.getText().toString().replaceAll(" ", "");
                params.put("cardNo", mCard);
                // type uses the same mapping as issueUnit in setCard: "0" for a leading 1 and "1"
                // otherwise.
                if (mCard.substring(0, 1).equals("1")) {
                    params.put("type", "0");
                } else {
                    params.put("type", "1");
                }
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(gsonRequest);
    }

}
