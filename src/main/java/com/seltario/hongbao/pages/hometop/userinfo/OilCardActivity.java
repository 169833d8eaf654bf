/*
 * Shows the user's fuel cards in a list loaded from the server. From this list the user can open a
 * card's detail screen, delete a card with a long press, mark a card as default, or add a new
 * card. obtainDataFromServer builds a fresh ThisAdapter and keeps the rows in items, and the
 * click, delete and default handlers all index or walk that list. The detail screen and the add
 * screen are both started for a result, and a RESULT_OK from either one triggers a full reload.
 * Delete and set-default requests go to the server first and change local rows only in their
 * success callbacks.
 */
package com.seltario.hongbao.pages.hometop.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.AdapterBase;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.entitys.OilCardEntity;
import com.seltario.hongbao.entitys.base.BaseResponseWrapper;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.pages.homepage.AddCardActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OilCardActivity extends XTActionBarActivity {

    /**
     * Request code for the detail screen. onActivityResult compares it with REQUEST_ADD to tell
     * which screen returned, so the two values must stay distinct.
     */
    private static final int REQUEST_SETTING = 0x9999;

    private ThisAdapter mAdapter;
    private ListView mListView;
    private final static String TAG="OilCardActivity";
    /**
     * Rows from the last successful load. The field is null until the first response arrives, and
     * the click handlers index it by list position.
     */
    private List<OilCardEntity.GasCardLists> items;
    private int position;
    private static final int REQUEST_ADD = 0x8888;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bun = this.getIntent().getExtras();
        // The layout must be set before initView and setContent look views up. setContent must
        // also run before obtainDataFromServer, because the response callback puts the adapter on
        // mListView.
        setLYContentView(R.layout.oil_card_activity);
        initView();
        setContent();
        obtainDataFromServer();
    }

    private void setContent () {
        mListView = (ListView) findViewById(R.id.oil_card_list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bun = new Bundle ();
                // The tapped row is passed as a Serializable under "params", which is the key
                // OilCardSettingActivity reads in onCreate.
                bun.putSerializable("params", items.get(position));
                OilCardActivity.this.position = position;
                OilCardActivity.this.startActivityForResult(OilCardSettingActivity.class, bun, REQUEST_SETTING);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A long press asks for confirmation first. The first listener only closes the
                // dialog, and the second one runs the delete.
                OilCardActivity.this.showPromptDialog("提示",
                        "是否删除该数据?"
                        , "否", "是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OilCardActivity.this.hidePromptDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                              // position is the row index captured at long-press time.
                              final String num = items.get(position).getCardNo();
                                String issueUnit;
                                // The first digit of the card number picks issueUnit: a number
                                // starting with "1" sends "0", and any other first digit sends
                                // "1". OilCardSettingActivity.updateCard uses the same mapping.
                                if(num.substring(0,1).equals("1")){
                                    issueUnit = "0";
                                }else{
                                    issueUnit = "1";
                                }
                                deleItem(num,position,issueUnit);
                                OilCardActivity.this.hidePromptDialog();
                            }
                        });
                // Returning true consumes the long press, so the row's normal click listener does
                // not also open the detail screen.
                return true;
            }
        });
    }
    /**
     * Posts cardNo and issueUnit to the delete endpoint. Only on success is the row at the
     * captured position removed and the adapter redrawn. A failed request leaves the list as it
     * was and shows the error view; both paths close the progress dialog.
     */
    private void deleItem(final String num, final int position,final String issueUnit){
        showProgressDialog(this);
        GsonRequest<BaseResponseWrapper.EmptyEntity> gsonRequest = new GsonRequest<BaseResponseWrapper.EmptyEntity>(Request.Method.POST,
                BizConstants.DELETE_USER_GASCARD_URL,
                BaseResponseWrapper.EmptyEntity.class,
                new Response.Listener<BaseResponseWrapper.EmptyEntity>() {
                    @Override
                    public void onResponse(BaseResponseWrapper.EmptyEntity response) {
                        // Removes the row by the index captured at long-press time instead of
                        // reloading the whole list from the server.
                        items.remove(position);
                        mAdapter.notifyDataSetChanged();
                        removeProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeProgressDialog();
                onShowErrorView (error);
            }
        },this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cardNo", num);
                params.put("issueUnit", issueUnit);
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(gsonRequest);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both result codes lead to the same full reload, so changes made on the detail or add
        // screen show up without reading any extras from the returned Intent.
        if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK) {
            obtainDataFromServer();
        }
        if(requestCode==REQUEST_ADD&&resultCode==RESULT_OK){
            obtainDataFromServer();
        }
    }
    @Override
    public String setTag() {
        return TAG;
    }
    private void initView () {
        getXTActionBar().setTitleText("加油卡信息");
        final Button right = new Button(this);
        right.setText("添加");
        right.setTextColor(getResources().getColor(android.R.color.white));
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add screen with no extras; a RESULT_OK from it is caught by the
                // REQUEST_ADD branch in onActivityResult.
                OilCardActivity.this.startActivityForResult(AddCardActivity.class, null, REQUEST_ADD);
            }
        });
        getXTActionBar().addRightView(right);

    }

    /**
     * Posts only what the parameter wrapper adds. Each success replaces the adapter with a new one
     * built from the response, so repeated reloads never append to the old rows.
     */
    private void obtainDataFromServer() {
        showProgressDialog(OilCardActivity.this);
        GsonRequest<OilCardEntity> gsonRequest = new GsonRequest<OilCardEntity>(Request.Method.POST,
                BizConstants.GET_CARD_INFO_URL,
                OilCardEntity.class,
                new Response.Listener<OilCardEntity>() {
                    @Override
                    public void onResponse(OilCardEntity response) {
                        // The adapter and items both come from response.getGasCardLists(). The
                        // delete and default handlers change items and then ask mAdapter to
                        // redraw.
                        mAdapter = new ThisAdapter(response.getGasCardLists(), OilCardActivity.this);
                        mListView.setAdapter(mAdapter);
                        items = response.getGasCardLists();
                        removeProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeProgressDialog();
               onShowErrorView (error);
            }
        },this) {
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
     * 设置默认卡
     *
     */
    private void setDefaultCard (final OilCardEntity.GasCardLists item) {
        // Unlike the other requests, this one shows no progress dialog. The response body is not
        // read. On success the loop marks the card whose number matches with "1" and every other
        // card with "0", so afterwards only matching rows show as default.
        GsonRequest<OilCardEntity> gsonRequest = new GsonRequest<OilCardEntity>(Request.Method.POST,
                BizConstants.SET_DEFAULT_URL,
                OilCardEntity.class,
                new Response.Listener<OilCardEntity>() {
                    @Override
                    public void onResponse(OilCardEntity response) {

                        for (OilCardEntity.GasCardLists gitem : items) {
                            if (gitem.getCardNo().equals(item.getCardNo())) {
                                gitem.setIsDefault("1");
                            } else {
                                gitem.setIsDefault("0");
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onShowErrorView (error);
            }
        },this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cardNo", item.getCardNo());
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(gsonRequest);
    }

    /**
     * Renders each card row with an issuer icon and label, the holder name, the default state and
     * the grouped card number.
     */
    class ThisAdapter extends AdapterBase<OilCardEntity.GasCardLists> {

        public ThisAdapter (List<OilCardEntity.GasCardLists> dataList ,Context context) {
            super(dataList, context);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // Reuses a recycled row view when one is offered and inflates a new one only when
            // convertView is null.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.oil_card_list_view, parent, false);
            } else {
                view = convertView;
            }
            ImageView imageView = obtainViewFromViewHolder(view, R.id.oil_iamge);
            TextView name = obtainViewFromViewHolder(view, R.id.oil_name);
            TextView def = obtainViewFromViewHolder(view, R.id.oil_defaul);
            TextView num = obtainViewFromViewHolder(view, R.id.oil_num);
            TextView cardName = obtainViewFromViewHolder(view,R.id.name_text);
            OilCardEntity.GasCardLists item = null;
            if (getItem(position) != null) {
                item = getItem(position);
            }
            if (item!=null) {
                // A first digit of "1" selects the first icon and issuer label. Any other digit,
                // including "9", selects the second.
                String s=item.getCardNo().substring(0, 1);
                if(s.equals("1")){
                imageView.setImageResource(R.drawable.b_zsh_ic);
                    name.setText("中国石化");
                }else{
                    imageView.setImageResource(R.drawable.b_zsy_ic);
                    name.setText("中国石油");
                }
                cardName.setText(item.getCardholder());
                // A value of "1" shows a highlighted label and clears its click handler, so the
                // current default cannot be set again. A value of "0" shows a black label whose
                // click calls setDefaultCard for this row. Any other value leaves the label as the
                // recycled view had it.
                if (item.getIsDefault().equals("1")) {
                    def.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                    def.setText("默认设置");
                    def.setOnClickListener(null);
                } else if (item.getIsDefault().equals("0")) {
                    def.setTextColor(getResources().getColor(android.R.color.black));
                    def.setText("设为默认");
                    final OilCardEntity.GasCardLists lists = item;
                    def.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setDefaultCard(lists);
                        }
                    });
                }
                // Inserts a space after every four characters. For example, "1234567890123456"
                // becomes "1234 5678 9012 3456 " with a trailing space, because this text is not
                // trimmed.
                num.setText(item.getCardNo().replaceAll("(.{4})", "$1 "));
            }
            return view;
        }
    }
}
