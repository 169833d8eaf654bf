/*
 * Lets a user enter a vehicle's type, brand and model, plate, engine and frame numbers, owner name
 * and phone, then POSTs them either as a new record or as an update of an existing one. onCreate
 * reads the "inPut" and "params" extras. When inPut equals USER_IN and a record came with it, the
 * fields are filled from that record and locked, and the action bar button must be tapped once to
 * unlock them before a second tap validates and sends. In add mode the pickers are live at once
 * and the button validates straight away. Type and brand/model come back from two selector screens
 * through onActivityResult, and the plate prefix comes from a popup of buttons.
 */
package com.seltario.hongbao.pages.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.entitys.CarInfoSubmitEntity;
import com.seltario.hongbao.entitys.CarListEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class AddCarInfoActivity extends XTActionBarActivity implements View.OnClickListener {
    private static final String TAG = "AddCarInfoEntity";
    private EditText mCarCardNum;
    private EditText mFdjNum;
    private EditText mCjNum;
    private EditText mCarName;
    private EditText mPhonepNum;
    private TextView mCarBrand;
    private TextView mCarTypeText;
    private TextView mCarNum;
    private PopupWindow mPopupWindow;
    /**
     * Guards the two selector launches: onClick clears it before starting a selector and
     * onActivityResult sets it back, so a quick double tap opens only one screen.
     */
    private Boolean isCheck = true;
    private String carBrand;
    private String carModel;
    private String carType;
    /**
     * Sent as vehicleTypeId unless a type is picked or copied from the edited record.
     */
    private String carTypeId = "02";
    /**
     * The two request codes differ so onActivityResult can tell which selector answered.
     */
    private static final int REQUEST_CAR_TYPE = 0x9999;
    private static final int REQUEST_CAR_MODEL = 0x8888;
    private InputMethodManager inputManager;//软键盘管理类
    private LinearLayout mCarType;
    private LinearLayout mCarTypeNum;
    /**
     * The record being edited; read only in edit mode, where its fields fill the form and its id
     * is sent by update.
     */
    private CarListEntity item = null;
    /**
     * Stays 0, meaning add mode, when the extras are missing or carry no "inPut" int; only USER_IN
     * switches to edit mode.
     */
    private int inType = 0;
    public static final int USER_IN = 999;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            inType = args.getInt("inPut");
            item = (CarListEntity) args.getSerializable("params");
        }
        // The layout must be set before setContent looks up views; initView only touches the
        // action bar, but it reads inType, so the extras are read first.
        setLYContentView(R.layout.add_car_info_activity);
        initView();
        setContent();
        obtainDataFromServer();
    }

    private void setContent() {
        mCarCardNum = (EditText) findViewById(R.id.car_card_num);
        mFdjNum = (EditText) findViewById(R.id.fdj_num);
        mCjNum = (EditText) findViewById(R.id.cj_num);
        mCarName = (EditText) findViewById(R.id.car_name);
        mPhonepNum = (EditText) findViewById(R.id.phone_num);
        inputManager = (InputMethodManager) mCarCardNum.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mCarBrand = (TextView) findViewById(R.id.car_brand_model);
        mCarTypeText = (TextView) findViewById(R.id.car_type_text);
        mCarNum = (TextView) findViewById(R.id.car_num);
        mCarCardNum.setTransformationMethod(new AllCapTransformationMethod());
        mFdjNum.setTransformationMethod(new AllCapTransformationMethod());
        mCjNum.setTransformationMethod(new AllCapTransformationMethod());
        // In edit mode the picker rows and prefix view get no listeners here; the edit button in
        // initView wires them later.
        if (inType == USER_IN){
            if (item != null){
                mCarTypeText.setText(item.getVehicleTypeName());
                mCarBrand.setText(item.getBrandName()+"  "+item.getModelName());
                carBrand = item.getBrandName();
                carModel = item.getModelName();
                carTypeId = item.getVehicleTypeId();
                // The stored plate is split into its first character, shown in the prefix view,
                // and the rest, put in the editable field. For a 7-character plate, substring(0,1)
                // takes character 0 and substring(1,7) takes characters 1 to 6. The plate needs at
                // least one character.
                mCarNum.setText(item.getPlateNo().substring(0,1));
                mCarCardNum.setText(item.getPlateNo().substring(1,item.getPlateNo().length()));
                // The hint color marks a locked field; Unlock turns the text black again.
                mCarCardNum.setTextColor(getResources().getColor(R.color.default_hint_color));
                mFdjNum.setText(item.getEngineNo());
                mFdjNum.setTextColor(getResources().getColor(R.color.default_hint_color));
                mCjNum.setText(item.getCarframeNo());
                mCjNum.setTextColor(getResources().getColor(R.color.default_hint_color));
                mCarName.setText(item.getOwnerName());
                mCarName.setTextColor(getResources().getColor(R.color.default_hint_color));
                mPhonepNum.setText(item.getOwnerPhone());
                mPhonepNum.setTextColor(getResources().getColor(R.color.default_hint_color));
                // Locking must come after the setText calls, because the lock filters also catch
                // setText and would keep the old empty text in place of the record's values.
                lock();
            }
        }else {
            // In add mode the type row, the brand/model row and the plate prefix are clickable
            // right away.
            findViewById(R.id.car_type_layout).setOnClickListener(this);
            findViewById(R.id.car_type_num_layout).setOnClickListener(this);
            mCarNum.setOnClickListener(this);
        }

    }

    @Override
    public String setTag() {
        return TAG;
    }

    /**
     * Hides the keyboard using the plate field's window token, so the plate popup is not covered.
     */
    private void closeInput() {
        inputManager.hideSoftInputFromWindow(mCarCardNum.getWindowToken(), 0); //强制隐藏键盘

    }
    /**
     * Builds the single action bar button. In edit mode its first tap wires the pickers, unlocks
     * the fields and swaps its own listener for Click, so only the second tap sends. The button is
     * final because that anonymous listener changes its text and listener.
     */
    private void initView() {
        getXTActionBar().setTitleText("添加车辆");
        final Button button = new Button(this);
        if (inType == USER_IN){
            getXTActionBar().setTitleText("编辑车辆");
            button.setText("编辑");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    findViewById(R.id.car_type_layout).setOnClickListener(AddCarInfoActivity.this);
                    findViewById(R.id.car_type_num_layout).setOnClickListener(AddCarInfoActivity.this);
                    mCarNum.setOnClickListener(AddCarInfoActivity.this);
                    Unlock();
                    button.setText("完成");
                    button.setOnClickListener(new Click());
                }
            });
        }else {
            button.setText("完成");
            button.setOnClickListener(new Click());
        }
        button.setTextColor(getResources().getColor(android.R.color.white));
        getXTActionBar().addRightView(button);


    }
    /**
     * Checks the form in a fixed order and stops at the first failure with a toast: type chosen,
     * brand/model set, plate filled, engine number of exactly 6 characters, frame number of
     * exactly 6 characters. For example, an engine number "12345" fails with the "last six"
     * message before the frame number is looked at.
     */
    class Click implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if (mCarTypeText.getText().equals("请选择")) {
                showToast("请选择车辆类型",Toast.LENGTH_SHORT);
                return;
            }
            if (TextUtils.isEmpty(mCarBrand.getText().toString())) {
                showToast("请选择车辆型号",Toast.LENGTH_SHORT);
                return;
            }
            if (TextUtils.isEmpty(mCarCardNum.getText().toString())) {
                showToast("请填写车牌号码",Toast.LENGTH_SHORT);
                return;
            }
            if (TextUtils.isEmpty(mFdjNum.getText().toString())) {
                showToast("请填写发动机号",Toast.LENGTH_SHORT);
                return;
            }
            if (mFdjNum.getText().toString().length() != 6) {
                showToast("请正确填写发动机号后六位",Toast.LENGTH_SHORT);
                return;
            }
            if (TextUtils.isEmpty(mCjNum.getText().toString())) {
                showToast("请填写车架号",Toast.LENGTH_SHORT);
                return;
            }
            if (mCjNum.getText().toString().length() != 6) {
                showToast("请正确填写车架号后六位",Toast.LENGTH_SHORT);
                return;
            }

            // The phone is optional: an empty field or one StringUtil.isPhone accepts lets the
            // request go out, update in edit mode and submit otherwise.
            if (StringUtil.isPhone(mPhonepNum.getText().toString()) || mPhonepNum.getText().toString().length() == 0) {
                if (inType == USER_IN){
                    update();
                }else{
                    submit();
                }
            } else {
                showToast("请填写正确的手机号码",Toast.LENGTH_SHORT);
                return;
            }
        }
    }

    /**
     * Posts the form to the update URL, and on success returns RESULT_OK and closes. On failure it
     * drops the dialog and hands the error to onShowErrorView, so the user stays on the form.
     */
    private void update() {
        showProgressDialog(this);
        GsonRequest<CarInfoSubmitEntity> gsonRequest = new GsonRequest<CarInfoSubmitEntity>(Request.Method.POST, BizConstants.UPDATE_APP_USER_AUTOCAR_URL, CarInfoSubmitEntity.class, new Response.Listener<CarInfoSubmitEntity>() {
            @Override
            public void onResponse(CarInfoSubmitEntity response) {
                setResult(RESULT_OK);
                finish();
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
                Map<String, String> params = new HashMap<>();
                params.put("brandName", carBrand);
                params.put("modelName", carModel);
                params.put("vehicleTypeId", carTypeId);
                params.put("plateNo", mCarNum.getText().toString() + mCarCardNum.getText().toString());
                params.put("engineNo", mFdjNum.getText().toString());
                params.put("carframeNo", mCjNum.getText().toString());
                params.put("ownerPhone", mPhonepNum.getText().toString());
                params.put("ownerName", mCarName.getText().toString());
                // Only the update carries the record id, which ties the change to the record
                // passed in "params".
                params.put("id", item.getId());
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(gsonRequest);

    }

    /**
     * Same flow as update, but posts to the save URL and sends no id, so a new record is made.
     */
    private void submit() {
        showProgressDialog(this);
        GsonRequest<CarInfoSubmitEntity> gsonRequest = new GsonRequest<CarInfoSubmitEntity>(Request.Method.POST, BizConstants.SAVE_APP_USER_AUTOCAR_URL,
                CarInfoSubmitEntity.class, new Response.Listener<CarInfoSubmitEntity>() {
            @Override
            public void onResponse(CarInfoSubmitEntity response) {
                setResult(RESULT_OK);
                finish();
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
                // Same keys as update except "id". An empty owner name or phone is sent as an
                // empty string.
                Map<String, String> params = new HashMap<>();
                params.put("brandName", carBrand);
                params.put("modelName", carModel);
                params.put("vehicleTypeId", carTypeId);
                params.put("plateNo", mCarNum.getText().toString() + mCarCardNum.getText().toString());
                params.put("engineNo", mFdjNum.getText().toString());
                params.put("carframeNo", mCjNum.getText().toString());
                params.put("ownerPhone", mPhonepNum.getText().toString());
                params.put("ownerName", mCarName.getText().toString());
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(gsonRequest);

    }

    private void obtainDataFromServer() {

    }

    /**
     * isCheck is reset for every result, cancelled ones too, so the pickers work again after
     * backing out. Extras are read only when the request code matches and the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isCheck = true;
        if (requestCode == REQUEST_CAR_TYPE && resultCode == RESULT_OK) {
            // The type's display name goes to the screen and its id to carTypeId. Both are used
            // later: the name by Click's placeholder check and the id by the request.
            carType = data.getStringExtra("carType");
            carTypeId = data.getStringExtra("carTypeId");
            mCarTypeText.setText(carType);
        }
        if (requestCode == REQUEST_CAR_MODEL && resultCode == RESULT_OK) {
            // Brand and model are kept apart for the request and joined with two spaces for
            // display, the same format setContent uses.
            carBrand = data.getStringExtra("carBrand");
            carModel = data.getStringExtra("carModel");
            mCarBrand.setText(carBrand + "  " + carModel);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.car_type_layout:
                if (isCheck) {
                    isCheck = false;
                    startActivityForResult(CarTypeSelectActivity.class, null, REQUEST_CAR_TYPE);
                }
                break;
            case R.id.car_type_num_layout:
                if (isCheck) {
                    isCheck = false;
                    startActivityForResult(CarModelActivity.class, null, REQUEST_CAR_MODEL);
                }
                break;
            case R.id.car_num:
                // The keyboard is closed before the popup opens so it doesn't sit over the prefix
                // buttons.
                closeInput();
                setPlatePopupMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Takes the tapped prefix button and copies its label into the prefix view. Then it closes the
     * popup and moves the cursor to the end of the plate field so typing can go on. The view must
     * be a Button because of the cast.
     */
    public void onClickButton(View v) {
        Button btn = (Button) v;
        mCarNum.setText(btn.getText());
        mPopupWindow.dismiss();
        mCarCardNum.requestFocus();
        mCarCardNum.setSelection(mCarCardNum.getText().length());
    }
    /**
     * Inflates a new popup view on each call, while the PopupWindow is made once and reused with
     * the new content. The cancel button only closes it.
     */
    private void setPlatePopupMenu() {
        View v = View.inflate(this, R.layout.take_car_popwindow, null);
        Button button = (Button) v.findViewById(R.id.cancel_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

        // The fade-in on the whole view and the slide-in on the button list are started before the
        // popup is shown.
        final Animation showing = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        v.startAnimation(showing);
        LinearLayout popmenuListLay = (LinearLayout) v
                .findViewById(R.id.pop_window_list_lay);
        popmenuListLay.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.pop_push_bottom_in));
        // The full-screen size and the translucent background cover the form behind the popup.
        // Because it is focusable it takes the key and touch input while open.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(this);
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(R.color.gl_layout_bg_color_alpha)));
            mPopupWindow.setFocusable(true);
            mPopupWindow
                    .setOutsideTouchable(false);

        }

        mPopupWindow.setContentView(v);
        // Anchored to car_info_layout at the bottom with zero offset. update() then applies the
        // settings just made to the window that is showing.
        mPopupWindow.showAtLocation((View) findViewById(R.id.car_info_layout), Gravity.BOTTOM, 0, 0);
        mPopupWindow.update();
    }

    /**
     * Replaces each lock filter with one that returns null, and a null return keeps every edit as
     * typed. Each field is then drawn in black to show it is editable.
     */
    private void Unlock() {
        mCarCardNum.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return null;
            }
        }});
        mCarCardNum.setTextColor(getResources().getColor(android.R.color.black));
        mFdjNum.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return null;
            }
        }});
        mFdjNum.setTextColor(getResources().getColor(android.R.color.black));
        mCjNum.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return null;
            }
        }});
        mCjNum.setTextColor(getResources().getColor(android.R.color.black));
        mCarName.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return null;
            }
        }});
        mCarName.setTextColor(getResources().getColor(android.R.color.black));
        mPhonepNum.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return null;
            }
        }});
        mPhonepNum.setTextColor(getResources().getColor(android.R.color.black));
    }
    /**
     * Makes the five text fields read-only while they keep showing the stored values. Any edit,
     * an insertion, a deletion or typing over a selection, gets back the text it would replace, so
     * nothing changes.
     */
    private void lock() {
        mCarCardNum.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deleting the last character of "12345" gives dstart 4 and dend 5, so "5" is
                // returned and the text stays as it was. Typing "6" at the end gives an empty
                // range and an empty return, so nothing is added.
                if (source.length() < 1) {
                    return dest.subSequence(dstart, dend);
                }
                return dest.subSequence(dstart, dend);
            }
        }});
        mFdjNum.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() < 1) {
                    return dest.subSequence(dstart, dend);
                }
                return dest.subSequence(dstart, dend);
            }
        }});
        mCjNum.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() < 1) {
                    return dest.subSequence(dstart, dend);
                }
                return dest.subSequence(dstart, dend);
            }
        }});
        mCarName.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() < 1) {
                    return dest.subSequence(dstart, dend);
                }
                return dest.subSequence(dstart, dend);
            }
        }});
        mPhonepNum.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() < 1) {
                    return dest.subSequence(dstart, dend);
                }
                return dest.subSequence(dstart, dend);
            }
        }});
    }
}
