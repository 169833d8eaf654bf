/*
 * Runs a screen for topping up a card with an amount and a set of ids taken from the launching
 * intent, then returns the resulting order number to the caller. At start it shows the amount,
 * wires the form and asks the server for the user's saved cards. That response fills an
 * autocomplete list and prefills the default card and phone. A holder-name lookup, a validation
 * chain and a confirm dialog come before the top-up post. The amount and ids can be replaced by
 * the result of UseRedEnvelopeActivity, and every request reads the widgets when it builds its
 * body.
 */
package com.seltario.hongbao.pages.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.seltario.hongbao.common.Constants;
import com.seltario.hongbao.entitys.GetCardNameEntity;
import com.seltario.hongbao.entitys.OilCardEntity;
import com.seltario.hongbao.entitys.TopUpResultEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.pages.CommonWebViewActivity;
import com.seltario.hongbao.utils.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activity whose form widgets, plus the fields num and redIds, supply every parameter of the
 * top-up request.
 */
public class RedEnvelopTopUpActivity extends XTActionBarActivity {
    private static final String TAG = "ExampleActivity";
    private AutoCompleteTextView mCardEdit;
    private EditText mPhone;
    private TextView mCardName;
    private Button mGotoButton;
    private TextView mBalanceCount;
    private TextView mTextView;
    private Button mAdd;
    private ImageView mShowAutoText;
    private ImageView mCardImage;
    private TextView mAgreementText;
    private CheckBox mAgreementCheck;
    /**
     * Amount string from the extra "params" or from the chooser result; it is shown with the
     * currency suffix and sent as both order amounts.
     */
    private String num;
    /**
     * Stays null until the card-list request succeeds; the dropdown item listener loops over it.
     */
    private List<OilCardEntity.GasCardLists> items;
    /**
     * Card numbers with a space after every four characters; as a set it drops duplicates, and the
     * dropdown follows the set's order rather than the server's order.
     */
    private Set<String> cathItms = new HashSet<>();
    /**
     * Formatted number of the card flagged as default, or of the first card when none is flagged;
     * it is written into the card field once the list loads.
     */
    private String defaultCardNum = null;
    private String defaultPhone;
    private String[] arr;
    private ArrayAdapter<String> arrayAdapter;
    /**
     * Passed through unchanged as "rpIds" in the top-up request; it can be replaced by the chooser
     * result.
     */
    private String redIds;
    private static final int MESSAGE_SHOW = 0X1122;
    private String type;
    private static final int REQUEST_URA = 0X1111;

    /**
     * The handler is created during field setup with no explicit looper, so it is bound to the
     * thread that builds the activity, and showDropDown runs there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_SHOW) {
                mCardEdit.showDropDown();
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, num and redIds keep their null defaults.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            num = bundle.getString("params");
            redIds = bundle.getString("redIds");
        }

        // The layout must be set before setContent looks up views, and the server call goes last
        // because its response writes into those views.
        setLYContentView(R.layout.red_envelop_top_up_activity);
        initView();
        setContent();

        obtainDataFromServer();

    }

    private void setContent() {
        mCardImage = (ImageView) findViewById(R.id.top_up_card_image);
        mCardEdit = (AutoCompleteTextView) findViewById(R.id.top_up_card_num);
        mTextView = (TextView) findViewById(R.id.red_count);
        mGotoButton = (Button) findViewById(R.id.go_to_top_up);
        mBalanceCount = (TextView) findViewById(R.id.balance_count);
        mCardName = (TextView) findViewById(R.id.top_up_card_name);
        mPhone = (EditText) findViewById(R.id.message_phone);
        mAdd = ((Button) findViewById(R.id.add_card));

        mShowAutoText = (ImageView) findViewById(R.id.show_top_down);
        mAgreementCheck = (CheckBox) findViewById(R.id.agreement_check);
        mAgreementText = (TextView) findViewById(R.id.agreement_text);
        // The same amount appears in both views, and onActivityResult updates both.
        mTextView.setText(num + "元");
        mBalanceCount.setText(num + "元");

        mCardEdit.addTextChangedListener(new MyAddCardTextWatcher(mCardEdit, mCardImage, this, mCardName
                , "0", mPhone));

        mCardEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dropdown entries carry grouping spaces, so they are removed before the entry is
                // compared with the raw server card numbers; a match copies that card's notify
                // phone.
                for (OilCardEntity.GasCardLists card : items) {
                    if (card.getCardNo().equals(mCardEdit.getText().toString().replaceAll(" ", ""))) {
                        mPhone.setText(card.getNotifyPhone());
                    }
                }
            }
        });

        mShowAutoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The limit of 23 fits 19 digits in groups of four: five groups plus four spaces.
                // Clearing the text comes before the delayed dropdown request.
                mCardEdit.setText("");
                mCardEdit.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(23)
                });

                // The dropdown opens through the handler 300 ms later instead of being called
                // directly here.
                mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW, 300);

            }
        });

        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Opens the chooser in PUT_IN mode; its result comes back to onActivityResult
                // under REQUEST_URA.
                bundle.putInt("params", UseRedEnvelopeActivity.PUT_IN);
                startActivityForResult(UseRedEnvelopeActivity.class, bundle, REQUEST_URA);
            }
        });

        mAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("params", Constants.TOPUP_AGREEMENT);
                bundle.putInt("commonInt", CommonWebViewActivity.REQUEST_FFXY);
                startActivity(CommonWebViewActivity.class, bundle);
            }
        });

        mGotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mCardEdit.getText().toString();

                // Checks run in order, and only the first one that fails shows its toast.
                // Emptiness is tested first, so the substring calls below always have a first
                // character.
                if (TextUtils.isEmpty(mCardEdit.getText().toString())) {
                    showToast("请填写卡号", Toast.LENGTH_SHORT);

                } else if (!mCardEdit.getText().toString().substring(0, 1).equals("1") && !mCardEdit.getText().toString().substring(0, 1).equals("9")) {
                    showToast("请填写正确的卡号", Toast.LENGTH_SHORT);

                } else if (mCardEdit.getText().toString().substring(0, 1).equals("1") && mCardEdit.getText().toString().replaceAll(" ", "").length() != 19) {
                    showToast("请填写正确的卡号", Toast.LENGTH_SHORT);

                } else if (mCardEdit.getText().toString().substring(0, 1).equals("9") && mCardEdit.getText().toString().replaceAll(" ", "").length() != 16) {
                    showToast("请填写正确的卡号", Toast.LENGTH_SHORT);

                } else if (!mCardEdit.getText().toString().substring(0, 1).equals("1") && !mCardEdit.getText().toString().substring(0, 1).equals("9")) {
                    showToast("请填写正确的卡号", Toast.LENGTH_SHORT);

                } else if (mPhone.getText().toString().length() == 0) {
                    showToast("请填写短信通知号码", Toast.LENGTH_SHORT);

                } else if (!StringUtil.isPhone(mPhone.getText().toString())) {
                    showToast("请填写正确的电话号码", Toast.LENGTH_SHORT);

                } else if (mCardName.getText().length() == 0) {
                    showToast("无法获取持卡人姓名", Toast.LENGTH_SHORT);

                } else if (!mAgreementCheck.isChecked()) {
                    showToast("请先同意服务协议", Toast.LENGTH_SHORT);

                } else {
                    // Only the second button ("是") starts the top-up; the first one just closes
                    // the dialog.
                    showPromptDialog(
                            "提示",
                            "您确定要充值吗?",
                            "否",
                            "是",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    hidePromptDialog();

                                }
                            },
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // The request is queued before the dialog is hidden; its own
                                    // progress dialog then covers the screen.
                                    setTopUp();
                                    hidePromptDialog();

                                }
                            });
                }
            }
        });

        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AddCardActivity.class, null);
            }
        });

    }

    /**
     * Copies the card set into an array and installs a fresh adapter, so it must run after the set
     * has been filled.
     */
    private void setCath() {

        if (cathItms != null) {
            arr = new String[cathItms.size()];
            cathItms.toArray(arr);
            arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arr);
            mCardEdit.setAdapter(arrayAdapter);
        }

    }

    @Override
    public String setTag() {
        return TAG;
    }

    /**
     * Posts the top-up. On success it returns the order number under "params" with RESULT_OK and
     * finishes. On failure it only removes the progress dialog and shows the error view, so the
     * user stays on the form.
     */
    private void setTopUp() {
        showProgressDialog(this);

        GsonRequest<TopUpResultEntity> gsonRequest = new GsonRequest<TopUpResultEntity>(
                Request.Method.POST,
                BizConstants.RED_ENVELOP_TOP_UP_URL,
                TopUpResultEntity.class,
                new Response.Listener<TopUpResultEntity>() {
                    @Override
                    public void onResponse(TopUpResultEntity response) {
                        Intent intent = new Intent();

                        intent.putExtra("params", response.getOrderNo());
                        setResult(RESULT_OK, intent);
                        removeProgressDialog();
                        RedEnvelopTopUpActivity.this.finish();      // 用完finish
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        removeProgressDialog();
                        onShowErrorView(error);
                    }
                }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                String cardText = mCardEdit.getText().toString().replaceAll(" ", "");
                params.put("rpIds", redIds);
                params.put("fuelcardNo", cardText);
                params.put("fuelcardHolder", mCardName.getText().toString());
                params.put("notifyPhoneNo", mPhone.getText().toString());
                params.put("orderAmt", num);
                params.put("orderRealAmt", num);
                // The order type comes only from the first digit: "0" for cards starting with '1',
                // and "1" for every other card, including those starting with '9'.
                if (cardText.substring(0, 1).equals("1")) {
                    params.put("orderType", "0");
                } else {
                    params.put("orderType", "1");
                }

                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(gsonRequest);
    }

    /**
     * 获取姓名
     * @param view
     */
    public void nameRefresh(View view) {
        String txt = mCardEdit.getText().toString();

        // The length test counts the spaced text: 23 characters is 19 digits in five groups, and
        // 19 characters is 16 digits in four groups (three spaces).
        if (txt.length() == 0 || (!txt.substring(0, 1).equals("1") && !txt.substring(0, 1).equals("9"))) {
            Toast.makeText(this, "请填写正确的卡号", Toast.LENGTH_SHORT).show();
        } else {
            if (txt.length() == 23 || txt.length() == 19) {
                // Passes the name view and card field so the request writes its answer straight
                // into the form.
                getName(mCardName, mCardEdit);
            } else {
                Toast.makeText(this, "请填写正确的卡号", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up the holder name for the card in the field and shows it in textView. A null name
     * shows a toast and clears the view, which then blocks submission through the empty-name
     * check.
     */
    private void getName(final TextView textView,
                         final AutoCompleteTextView autoCompleteTextView) {

        showProgressDialog(this);

        GsonRequest<GetCardNameEntity> gsonRequest = new GsonRequest<GetCardNameEntity>(
                Request.Method.POST,
                BizConstants.GET_CARD_NAME_URL,
                GetCardNameEntity.class,
                new Response.Listener<GetCardNameEntity>() {
                    @Override
                    public void onResponse(GetCardNameEntity response) {

                        if (response.getHolderName() == null) {
                            Toast.makeText(RedEnvelopTopUpActivity.this,
                                    "获取姓名失败，请检查卡号是否正确", Toast.LENGTH_SHORT).show();
                            textView.setText("");
                        } else {
                            textView.setText(response.getHolderName());
                        }

                        removeProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the name view keeps its previous text.
                        showToast("获取姓名失败，请检查卡号是否正确", Toast.LENGTH_SHORT);
                        removeProgressDialog();
                    }
                }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                String card = autoCompleteTextView.getText().toString().replaceAll(" ", "");
                params.put("cardNo", card);
                // Uses the same first-digit rule as the top-up's orderType, sent as "type".
                if (card.substring(0, 1).equals("1")) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the chooser replaces the amount and ids, and both
        // displayed amounts are refreshed to match.
        if (requestCode == REQUEST_URA && resultCode == RESULT_OK) {
            num = data.getStringExtra("params");

            mTextView.setText(num + "元");
            mBalanceCount.setText(num + "元");

            redIds = data.getStringExtra("redIds");
        }

    }

    private void initView() {
        getXTActionBar().setTitleText("油卡充值");
    }

    /**
     * Loads the saved cards with an empty parameter map wrapped like the other requests. An empty
     * list leaves the form as it is. Errors go to the error view without any progress dialog,
     * since none was shown.
     */
    private void obtainDataFromServer() {
        GsonRequest<OilCardEntity> gsonRequest = new GsonRequest<OilCardEntity>(
                Request.Method.POST,
                BizConstants.GET_CARD_INFO_URL,
                OilCardEntity.class,
                new Response.Listener<OilCardEntity>() {
                    @Override
                    public void onResponse(OilCardEntity response) {

                        if (response != null) {
                            items = response.getGasCardLists();
                            if (items.size() > 0) {
                                boolean noDefault = true;

                                for (OilCardEntity.GasCardLists list : items) {
                                    // The regex adds a space after each four characters and trim
                                    // drops a trailing one, so "1000113200001234567" becomes "1000
                                    // 1132 0000 1234 567".
                                    cathItms.add(list.getCardNo().replaceAll("(.{4})", "$1 ").trim());

                                    // When several cards are flagged "1", the loop keeps the last
                                    // one it sees.
                                    if (list.getIsDefault().equals("1")) {

                                        defaultCardNum = list.getCardNo().replaceAll("(.{4})", "$1 ").trim();
                                        defaultPhone = list.getNotifyPhone();
                                        noDefault = false;
                                    }
                                }

                                // With no flagged card, the first card in the server's list
                                // becomes the default.
                                if (noDefault) {
                                    defaultCardNum = items.get(0).getCardNo().replaceAll("(.{4})", "$1 ").trim();
                                    defaultPhone = items.get(0).getNotifyPhone();
                                }

                                // The adapter is set before the default text is written, so the
                                // dropdown already has its entries.
                                setCath();
                                mCardEdit.setText(defaultCardNum);
                                mPhone.setText(defaultPhone);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onShowErrorView(error);
                    }
                }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(gsonRequest);
    }
}
