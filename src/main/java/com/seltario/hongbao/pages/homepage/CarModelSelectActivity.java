/*
 * Shows a list of vehicle model strings passed in by the caller under "modelList" and returns the
 * one tapped. Each row displays its string in upper case, but the "carType" result extra carries
 * the string as stored. The list is built once in setContent from the extras read in onCreate, and
 * nothing here reloads it.
 */
package com.seltario.hongbao.pages.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltario.hongbao.R;
import com.seltario.hongbao.base.AdapterBase;
import com.seltario.hongbao.base.XTActionBarActivity;

import java.util.List;

public class CarModelSelectActivity extends XTActionBarActivity {
    private static final String TAG = "CarModelSelectActivity";

    private ListView mListView;
    private ThisAdapter mAdapter;
    private List<String> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // items stays null if the intent carries no extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            items= bundle.getStringArrayList("modelList");
        }
        setLYContentView(R.layout.car_type_select_activity);
        initView();
        setContent();
        obtainDataFromServer();
    }

    private void setContent() {
        mListView = (ListView)findViewById(R.id.car_type_select_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes the same list the adapter was built over, so the tapped row
                // maps directly to its entry in items.
                intent.putExtra("carType",items.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mAdapter = new ThisAdapter(items, this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public String setTag() {
        return TAG;
    }

    private void initView() {
        getXTActionBar().setTitleText("车辆型号");
    }

    class ThisAdapter extends AdapterBase<String> {
        public ThisAdapter(List<String> dataList, Context context) {
            super(dataList, context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused; a new one is inflated only when none is passed in.
            if (view == null) {
                view = this.getLayoutInflater().inflate(R.layout.car_type_select_list_view,viewGroup,false);
            }
            TextView carTypeText = obtainViewFromViewHolder(view,R.id.car_type_text);
            String entity = null;
            if (getItem(i) != null){
                entity = getItem(i);
            }
            if(entity!=null) {
                // Upper-casing applies only to what is displayed.
                carTypeText.setText(entity.toUpperCase());
            }
            return view;
        }
    }

    private void obtainDataFromServer() {
    }
}
