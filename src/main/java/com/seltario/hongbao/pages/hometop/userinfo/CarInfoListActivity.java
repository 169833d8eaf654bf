/*
 * Loads the user's cars from the server and shows them in a list, or shows an empty-state layout
 * when the server returns none. The shared fields items and mAdapter are replaced on each
 * successful load, and the tap, long-press and delete handlers all index into items by list
 * position. What a tap does depends on inType, which the caller sets through the "inPut" extra:
 * one value returns the chosen car to the caller, and the other opens AddCarInfoActivity to edit
 * it. The action-bar button opens AddCarInfoActivity to add a car, and any RESULT_OK coming back
 * triggers a full reload.
 */
package com.seltario.hongbao.pages.hometop.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.AdapterBase;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.entitys.CarListEntity;
import com.seltario.hongbao.entitys.base.BaseResponseWrapper;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.pages.homepage.AddCarInfoActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
  车辆信息
 */
public class CarInfoListActivity extends XTActionBarActivity {

	private static final String TAG = "CarInfoListActivity";
	private ListView mListView;
	private LinearLayout noCarLayout;
	private ThisAdapter mAdapter;
	/**
	 * The list from the last non-empty server response. An empty response leaves it unchanged, so
	 * after an earlier load it can still hold the old cars while the list view is hidden.
	 */
	private List<CarListEntity> items;

	/**
	 * USER_IN and ILLEGAL_IN are the values compared against inType in the item-click handler.
	 */
	public static final int USER_IN = 11;
	public static final int ILLEGAL_IN = 12;

	/**
	 * Stays 0 when the intent has no extras, and 0 matches neither constant, so taps then do
	 * nothing.
	 */
	private int inType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			inType = extras.getInt("inPut");
		}

		// The layout must contain no_car_layout and illegal_list, which initView looks up by id.
		setLYContentView(R.layout.illegal_select_activity);

		// initView must run before obtainDataFromServer, because the response callback writes to
		// mListView and noCarLayout.
		initView();

		obtainDataFromServer();
	}

	@Override
	public String setTag() {
		return TAG;
	}


	private void initView(){
		Button button = new Button(this);
		button.setText("添加");
		button.setTextColor(getResources().getColor(android.R.color.white));
		getXTActionBar().setTitleText("车辆信息");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0. onActivityResult ignores the code and reloads on any RESULT_OK.
				startActivityForResult(AddCarInfoActivity.class, null, 0);
			}
		});
		getXTActionBar().addRightView(button);

		noCarLayout = (LinearLayout) findViewById(R.id.no_car_layout);
		mListView = (ListView) findViewById(R.id.illegal_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(inType == ILLEGAL_IN){
					Intent intent = new Intent();
					intent.putExtra("carNum", items.get(position).getPlateNo());
					intent.putExtra("carModel", items.get(position).getModelName());
					intent.putExtra("carBrand", items.get(position).getBrandName());
					// Joins brand and model with one space, so brand "A" and model "B" give "A B".
					intent.putExtra("carType", items.get(position).getBrandName() +" " +items.get(position).getModelName());
					intent.putExtra("carId", items.get(position).getId());
					setResult(RESULT_OK, intent);
					// Finishing after setResult hands the selected car's fields back to the
					// activity that started this one.
					finish();
				}else if(inType == USER_IN){
					Bundle params = new Bundle();
					// The whole entity is passed as a Serializable under "params", together with
					// AddCarInfoActivity's own USER_IN value.
					params.putSerializable("params", items.get(position));
					params.putInt("inPut", AddCarInfoActivity.USER_IN);
					startActivityForResult(AddCarInfoActivity.class, params, 0);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The first listener ("否") only closes the prompt; the second ("是") deletes the
				// car pressed.
				showPromptDialog("提示", "是否删除该信息?", "否", "是", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hidePromptDialog();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleItem(items.get(position).getId(), position);
						hidePromptDialog();
					}
				});
				// Returning true consumes the long press, so the item-click handler does not also
				// fire.
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code reloads the list from the server, so one path covers both add and
		// edit.
		if(resultCode == RESULT_OK){
			obtainDataFromServer();
		}
	}


	private void deleItem(final String id, final int position){
		showProgressDialog(this);
		GsonRequest<BaseResponseWrapper.EmptyEntity> request = new GsonRequest<BaseResponseWrapper.EmptyEntity>(Request.Method.POST,
				BizConstants.DELETE_APP_USER_AUTOCAR_URL,
				BaseResponseWrapper.EmptyEntity.class,
				new Response.Listener<BaseResponseWrapper.EmptyEntity>() {
					@Override
					public void onResponse(BaseResponseWrapper.EmptyEntity response) {
						// On success the row is removed locally by the position captured at
						// long-press time, instead of reloading the list from the server.
						items.remove(position);
						mAdapter.notifyDataSetChanged();
						removeProgressDialog();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						removeProgressDialog();
						onShowErrorView(error);
					}
				},
				this){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<String, String>();
				// Only the car's id is sent. The wrapper builds the final parameter map.
				params.put("id", id);
				RequestParamsWrapper requestParamsWrapper =
						new RequestParamsWrapper(params, null, true);
				return requestParamsWrapper.getParams();
			}
		};
		performRequest(request);
	}


	private void obtainDataFromServer(){
		showProgressDialog(this);
		GsonRequest<List<CarListEntity>> request = new GsonRequest<List<CarListEntity>>(Request.Method.POST,
				BizConstants.GET_APP_USER_AUTOCAR_URL,
				new TypeToken<List<CarListEntity>>() {
				}.getType(),
				new Response.Listener<List<CarListEntity>>() {
					@Override
					public void onResponse(List<CarListEntity> response) {
						// A non-empty list replaces items and the adapter and shows the list. An
						// empty list only swaps visibility to the empty-state layout.
						if(response.size() != 0){
							items = response;
							// A new adapter is built on every load rather than updating the
							// existing one.
							mAdapter = new ThisAdapter(items, CarInfoListActivity.this);
							mListView.setAdapter(mAdapter);
							mListView.setVisibility(View.VISIBLE);
							noCarLayout.setVisibility(View.GONE);
						}else{
							mListView.setVisibility(View.GONE);
							noCarLayout.setVisibility(View.VISIBLE);
						}
						// The progress dialog is removed in both branches. The error path removes
						// it separately.
						removeProgressDialog();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						removeProgressDialog();
						onShowErrorView(error);
					}
				},
				this){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<String, String>();
				// No fields are added here; the parameter map comes from RequestParamsWrapper
				// alone.
				RequestParamsWrapper requestParamsWrapper =
						new RequestParamsWrapper(params, null, true);
				return requestParamsWrapper.getParams();
			}
		};
		performRequest(request);
	}

	/**
	 * Renders each car as a brand-and-model line plus its plate number.
	 */
	class ThisAdapter extends AdapterBase<CarListEntity> {

		public ThisAdapter(List<CarListEntity> dataList, Context context) {
			super(dataList, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when the list offers no recycled row.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.illegal_select_list_view,
						parent, false);
			}
			TextView card_type = obtainViewFromViewHolder(convertView, R.id.card_type);
			TextView card_city = obtainViewFromViewHolder(convertView,R.id.illegal_city);
			TextView card_num = obtainViewFromViewHolder(convertView,R.id.crd_num);
			CarListEntity item = getItem(position);
			if (item != null) {
				// Separates brand and model with two spaces, unlike the single space in the
				// carType result extra.
				card_type.setText(item.getBrandName() + "  " + item.getModelName());
				// INVISIBLE hides the city field but keeps its space in the row layout.
				card_city.setVisibility(View.INVISIBLE);
				card_num.setText(item.getPlateNo());
			}
			return convertView;
		}
	}
}
