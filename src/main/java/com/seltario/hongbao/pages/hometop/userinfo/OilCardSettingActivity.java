/*
 * Shows one fuel card's number, holder name and notification phone, read-only at first, and lets
 * the user edit and save them. onCreate reads the card passed under "params", and setContent fills
 * the fields and locks them. The action-bar button then moves from edit to save by replacing its
 * own click listener. Saving validates the fields, then updateCard posts them and, on success,
 * returns the updated card with RESULT_OK and finishes. nameRefresh and getName look up the holder
 * name on the server for the card number currently typed.
 */
package com.seltario.hongbao.pages.hometop.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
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
import com.seltario.hongbao.pages.homepage.MyAddCardTextWatcher;
import com.seltario.hongbao.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class OilCardSettingActivity extends XTActionBarActivity{

    private EditText mCardEdit, mPhone;
    private ImageView mCardImage;
    /**
     * The card being shown. setContent and updateCard both dereference it, so this screen needs
     * the "params" extra to be present.
     */
    private OilCardEntity.GasCardLists item;
    private TextView name;
    private static final String TAG="AddCardActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bun = this.getIntent().getExtras();
        if (bun != null) {
            item = (OilCardEntity.GasCardLists) bun.getSerializable("params");
        }
        // The layout must be set before initView and setContent, because both look views up by id.
        setLYContentView(R.layout.add_card_activity);
        initView();
        setContent();
    }

    private void setContent () {
        mCardEdit = (EditText) findViewById(R.id.top_up_card_num);
        name = (TextView) findViewById(R.id.top_up_card_name);
        mPhone = (EditText) findViewById(R.id.message_phone);
        mCardImage = (ImageView) findViewById(R.id.top_up_card_image);
        // Shows the number in groups of four with the trailing space trimmed. A 16-digit number
        // becomes 19 characters and a 19-digit number becomes 23 characters, which are the two
        // lengths nameRefresh accepts.
        mCardEdit.setText(item.getCardNo().replaceAll("(.{4})", "$1 ").trim());
        // The hint colour marks the fields as not editable until the edit button is pressed.
        mCardEdit.setTextColor(getResources().getColor(R.color.default_hint_color));
        name.setText(item.getCardholder());
        mPhone.setText(item.getNotifyPhone());
        // Locking comes after the fields are filled, because input filters also apply to text set
        // with setText.
        lock();
        mPhone.setTextColor(getResources().getColor(R.color.default_hint_color));
        // A prefix of "1" and a prefix of "9" each pick their own image. Any other prefix keeps
        // the layout's default image.
        if (item.getCardNo().substring(0, 1).equals("1")) {
            mCardImage.setImageResource(R.drawable.top_up_zsh);
        } else if (item.getCardNo().substring(0,1).equals("9")) {
            mCardImage.setImageResource(R.drawable.top_up_zsy);
        }
        mCardEdit.addTextChangedListener(new MyAddCardTextWatcher(mCardEdit, mCardImage, this,
                name, "1", mPhone));
    }

    @Override
    public String setTag() {
        return TAG;
    }
    private void initView () {
        getXTActionBar().setTitleText("加油卡详情");
        final Button right = new Button(this);
        right.setText("编辑");
        right.setTextColor(getResources().getColor(android.R.color.white));
        // The first click turns the button into a save button. It relabels the button, restores
        // black text, removes the locking filters and replaces this listener, so every later click
        // validates and saves.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button edit = (Button) v;
                edit.setText("保存");
                mCardEdit.setTextColor(getResources().getColor(android.R.color.black));
                mPhone.setTextColor(getResources().getColor(android.R.color.black));
                Unlock();
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // The checks run in order and stop at the first failure with a toast. They
                       // reject empty text or a leading space, then a first digit other than 1 or
                       // 9. After spaces are removed, a number starting with "1" must have 19
                       // digits and one starting with "9" must have 16. Then the phone must be
                       // present and pass StringUtil.isPhone, and the holder name must not be
                       // empty.
                       if (mCardEdit.getText().length() == 0||mCardEdit.getText().toString().substring(0,1).equals(" ")) {
                            showToast("请填写正确的卡号",Toast.LENGTH_SHORT);
                        } else if (TextUtils.isEmpty(mCardEdit.getText().toString())) {
                            showToast("请填写卡号", Toast.LENGTH_SHORT);
                        } else if (!mCardEdit.getText().toString().substring(0, 1).equals("1")
                               &&!mCardEdit.getText().toString().substring(0,1).equals("9")) {
                            showToast("请填写正确的卡号",Toast.LENGTH_SHORT);
                        } else if (mCardEdit.getText().toString().substring(0,1).equals("1")&&
                                mCardEdit.getText().toString().replaceAll(" ","").length()!=19) {
                            showToast("请填写正确的卡号",Toast.LENGTH_SHORT);
                        }else if(mCardEdit.getText().toString().substring(0,1).equals("9")&&
                                mCardEdit.getText().toString().replaceAll(" ","").length()!=16) {
                            showToast("请填写正确的卡号",Toast.LENGTH_SHORT);
                        } else if (mPhone.getText().toString().length() == 0) {
                            showToast("请填写短信通知号码", Toast.LENGTH_SHORT);
                        } else if (!StringUtil.isPhone(mPhone.getText().toString())) {
                            showToast("请填写正确的电话号码", Toast.LENGTH_SHORT);
                        } else if (name.getText().length() == 0){
                           showToast("无法获取持卡人姓名", Toast.LENGTH_SHORT);
                       }else{
                            OilCardSettingActivity.this.updateCard();
                        }
                    }
                });

            }
        });
        getXTActionBar().addRightView(right);
    }

    /**
     * 修改加油卡
     *
     */
    private void updateCard () {
        // On success it copies the edited fields into item and returns item under "params" with
        // RESULT_OK, which makes the list screen reload. On failure the screen stays open in edit
        // mode and shows the error view.
        showProgressDialog(OilCardSettingActivity.this);
        GsonRequest<OilCardEntity> gsonRequest = new GsonRequest<OilCardEntity>(Request.Method.POST,
                BizConstants.UPDATE_OIL_CARD_URL,
                OilCardEntity.class,
                new Response.Listener<OilCardEntity>() {
                    @Override
                    public void onResponse(OilCardEntity response) {
                        showToast("修改成功", Toast.LENGTH_SHORT);
                        // Stores the number exactly as shown in the field, spaces included; only
                        // the request parameters strip the spaces.
                        item.setCardNo(mCardEdit.getText().toString());
                        item.setCardholder(name.getText().toString());
                        item.setNotifyPhone(mPhone.getText().toString());
                        Intent intent = new Intent ();
                        intent.putExtra("params", item);
                        setResult(RESULT_OK, intent);
                        removeProgressDialog();
                        OilCardSettingActivity.this.finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeProgressDialog();
                onShowErrorView (error);
            }
        }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Spaces are removed before sending. For example, "1000 1234 5678 9012 345" goes
                // as a 19-digit string, and its first digit "1" picks issueUnit "0".
                String card=mCardEdit.getText().toString().replaceAll(" ","");
                params.put("cardholder", name.getText().toString());
                params.put("cardNo", card);
                String s=(card.substring(0,1));
                if(s.equals("1")){
                    params.put("issueUnit","0");
                }else{
                    params.put("issueUnit","1");
                }
                // Removes ".0" from the id string, so "12.0" is sent as "12".
                params.put("id",item.getId().replace(".0",""));
                params.put("notifyPhone", mPhone.getText().toString());
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(gsonRequest);
    }
    private void Unlock(){
        // A filter that returns null accepts the change as typed. setFilters replaces the locking
        // filter rather than adding to it.
        mCardEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest,
                                       int dstart, int dend) {
                return null;
            }
        }});
        mPhone.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest,
                                       int dstart, int dend) {
                return null;
            }
        }});
    }
    // Rejects any typed input, keeping the fields read-only until editing is enabled
    private void lock(){
        // Any insertion is replaced with "". A deletion, which has an empty source, is replaced
        // with the very text it would remove, so the field content stays the same in both cases.
        mCardEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest,
                                       int dstart, int dend) {
                return source.length()<1?dest.subSequence(dstart,dend):"";
            }
        }});
        // Applies the same blocking filter to the phone field, so neither field changes until
        // Unlock swaps the filters out.
        mPhone.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest,
                                       int dstart, int dend) {
                return source.length()<1?dest.subSequence(dstart,dend):"";
            }
        }});
    }

    public void nameRefresh(View v){
        // Rejects empty text or a first digit other than 1 or 9. It then accepts only 23 or 19
        // characters, the spaced forms of 19 and 16 digits, before asking the server for the
        // holder name.
        String cardNo=mCardEdit.getText().toString();
        if(cardNo.length()==0||(!cardNo.substring(0,1).equals("1")&&!cardNo.substring(0,1).equals("9"))){
            Toast.makeText(this,"请填写正确的卡号",Toast.LENGTH_SHORT).show();
        }else{
            if(!(cardNo.length()==23||cardNo.length()==19)){
                Toast.makeText(this, "请填写正确的卡号", Toast.LENGTH_SHORT).show();
            }else{
                getName(name,mCardEdit);
            }
        }
    }
    private void getName (final TextView textView, final EditText cardEdit) {
        // Posts the number without spaces, with a type of "0" for numbers starting with "1" and
        // "1" otherwise. A null holder name clears the name field and shows a toast. A request
        // error shows a toast only, and both outcomes close the progress dialog.
        showProgressDialog(this);
        GsonRequest<GetCardNameEntity> gsonRequest = new GsonRequest<GetCardNameEntity>(
                Request.Method.POST,
                BizConstants.GET_CARD_NAME_URL,
                GetCardNameEntity.class,
                new Response.Listener<GetCardNameEntity>() {
                    @Override
                    public void onResponse(GetCardNameEntity response) {
                        if(response.getHolderName()==null){
                            Toast.makeText(OilCardSettingActivity.this,"获取姓名失败，请检查卡号是否正确",Toast.LENGTH_SHORT).show();
                            textView.setText("");
                        }else
                            textView.setText(response.getHolderName());
                        removeProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               showToast("获取姓名失败，请检查卡号是否正确",Toast.LENGTH_SHORT);
                removeProgressDialog();
            }
        },this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String card=cardEdit.getText().toString().replaceAll(" ","");
                params.put("cardNo", card);
                if(card.substring(0,1).equals("1")){
                    params.put("type","0");
                }else {
                    params.put("type", "1");
                }
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(gsonRequest);
    }
}
