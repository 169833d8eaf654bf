/*
 * Lists the user's red envelopes in two expandable groups, with unused packs at index 0 and used
 * packs at index 1, lets the user tick unused ones, and then spends the ticked set. The first POST
 * response builds the groups and the adapter. Pulling down reloads both lists in place, and
 * pulling up fetches older entries by sending the receive time of the oldest loaded item. Every
 * tick change goes through CheckBoxCheckedChange, which keeps selectedPacks, the running total
 * countPrice and the total label in step; row clicks reach it by flipping item flags, and
 * select-all calls it directly. The use button turns the selection into a quoted id array and,
 * depending on how the page was opened, either returns it to the caller or offers to save it or
 * top up with it.
 */
package com.seltario.hongbao.pages.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.entitys.SavingEntity;
import com.seltario.hongbao.entitys.UseRedEnvelopeEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.pages.hometop.userinfo.RedEnvelopeLevelActivity;
import com.seltario.hongbao.utils.ShareUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 使用红包
 */
public class UseRedEnvelopeActivity extends XTActionBarActivity implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * 打印log的标记
     */
    private static final String TAG = "UseRedEnvelopeActivity";

    /**
     * 刷新界面的标示
     */
    public static final int REFSH_TYPE = 0;

    /**
     * 加载更多的标示
     */
    public static final int LOGDE_TYPE = 1;

    /**
     * 重新加载全部数据的标示
     */
    public static final int TREFSH_TYPE = 3;

    /** 放入标示 */
    public static final int PUT_IN = 546;


    /**
     * Set to refresh in both directions; onRefresh tells a pull down from a pull up by the
     * direction it receives.
     */
    private SwipyRefreshLayout mSwipyRefreshLayout;

    private ExpandableListView mListView;

    private CheckBox selectAll;                          //全选

    private Button useButton;                             //点击按钮，对使用的红包进行相关的操作

    private TextView countAll;                            //选中红包的总计（只能用小于或等于1000的总计）

    /** 上拉下拉的标示 */
    private int refshType = -1;

    /**
     * Built on the first setUsePopupMenu call and kept; each later call only swaps in a freshly
     * inflated content view.
     */
    private PopupWindow mPopupWindow;

    /**
     * Null until the first successful response. After that first load, every path that changes the
     * lists calls notifyDataSetChanged on it.
     */
    private ThisListAdapter mAdapter;

    /** 记录要使用的红包 */
    private List<UseRedEnvelopeEntity.Packs> selectedPacks = new ArrayList<>();

    /**
     * Holds the two group header maps, each with a single "groupName" entry; the adapter keeps a
     * reference to this same list.
     */
    private ArrayList<HashMap<String, String>> groupData = new ArrayList<>();

    /**
     * It stays empty until the first response, and size() == 0 is what the refresh and select-all
     * paths test to mean nothing has loaded yet. The inner lists are the ones the first response
     * returned and are later only cleared and refilled, so the references the adapter shares stay
     * valid.
     */
    private ArrayList<ArrayList<UseRedEnvelopeEntity.Packs>> childData = new ArrayList<>();

    /**
     * Sum of the parsed amounts of the packs in selectedPacks; the use button refuses any total
     * above 1000.
     */
    private int countPrice;

    /** 红包的标示 */
    private String reIds;

    /** 支付更多的的requestCode */
    private static final int REQUEST_TOPUP = 1111;

    /** 进入方式的标示 */
    private int putIn = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller may pass an int under "params"; PUT_IN there makes the use button hand the
        // selection back as a result instead of showing the popup.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            putIn = bundle.getInt("params");
        }

        // setContent looks up views only after the layout is set. The fetch comes last because its
        // response writes into mListView and the other views found there.
        setLYContentView(R.layout.use_red_envelope);
        initView();
        setContent();
        obtainDataFromServer(null, null);

    }

    /**
     * Merges a response into childData according to type: -1 builds the groups and adapter,
     * REFSH_TYPE puts new items ahead of old ones, LOGDE_TYPE appends them after, and TREFSH_TYPE
     * replaces both lists.
     */
    private void addData(List<UseRedEnvelopeEntity.Packs> usedPackses, List<UseRedEnvelopeEntity.Packs> unUsedPackses,
                         int type) {
        if (type == -1) {
            HashMap<String, String> map = new HashMap<>();
            map.put("groupName", "未使用的红包");
            groupData.add(map);

            HashMap<String, String> map2 = new HashMap<>();
            map2.put("groupName", "已使用的红包");
            groupData.add(map2);

            //添加数据
            childData.add((ArrayList<UseRedEnvelopeEntity.Packs>) unUsedPackses);
            // The response's own lists are kept, not copied, and cast to ArrayList, so they must
            // be ArrayList instances; later types add to and clear these same objects.
            childData.add((ArrayList<UseRedEnvelopeEntity.Packs>) usedPackses);

            mAdapter = new ThisListAdapter(this, groupData, childData);

            mListView.setAdapter(mAdapter);
            // Only the unused group opens at first; onGroupExpanded shows a toast if it is empty.
            mListView.expandGroup(0);

        } else if (type == REFSH_TYPE) {

            // Example: old used [a, b] and new used [c] give [c, a, b]. The old items are copied
            // aside, the list is refilled with the new ones first, and then the copies are added.
            // An empty new list leaves that group untouched.
            List<UseRedEnvelopeEntity.Packs> oldUsed = new ArrayList<>();            //加载旧数据
            List<UseRedEnvelopeEntity.Packs> oldUnUsed = new ArrayList<>();          //加载旧数据

            if (usedPackses.size() != 0) {                       //如果已使用的红包不为空
                oldUsed.addAll(childData.get(1));         //添加旧数据到临时的list 对象
                childData.get(1).clear();                //清空旧数据
                childData.get(1).addAll(usedPackses);   //添加新数据
                childData.get(1).addAll(oldUsed);        //添加已存在的数据
            }

            if (unUsedPackses.size() != 0) {                          //如果未使用的红包不为空
                oldUnUsed.addAll(childData.get(0));        //添加旧数据到临时的list 对象
                childData.get(0).clear();                //清空旧数据
                childData.get(0).addAll(unUsedPackses);  //添加新数据
                childData.get(0).addAll(oldUnUsed);       //添加已存在的数据

            }

            mAdapter.notifyDataSetChanged();

        } else if (type == LOGDE_TYPE) {

            // Older entries go at the end of each group; an empty part of the response leaves that
            // group as it is.
            if (unUsedPackses.size() != 0) {                          //如果未使用的红包不为空
                childData.get(0).addAll(unUsedPackses);
            }

            if (usedPackses.size() != 0) {                               //如果已使用的红包不为空
                childData.get(1).addAll(usedPackses);
            }

            mAdapter.notifyDataSetChanged();

        } else if (type == TREFSH_TYPE) {

            // The reloaded packs come unchecked, so the old selection and its total go too.
            selectedPacks.clear();
            countPrice = 0;
            countAll.setText(String.format(getResources().getString(R.string.moneys), countPrice + ""));
            selectAll.setChecked(false);
            // Clearing and refilling keeps the same list objects the adapter holds, rather than
            // swapping in the response's lists.
            childData.get(0).clear();
            childData.get(0).addAll(unUsedPackses);
            childData.get(1).clear();
            childData.get(1).addAll(usedPackses);

            mAdapter.notifyDataSetChanged();
        }
    }

    private void setContent() {

        mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipy_refresh_layout);
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefreshLayout.setOnRefreshListener(this);

        mListView = (ExpandableListView) findViewById(R.id.use_red_envelope_ex_listView);
        // With the default indicator removed, getGroupView draws its own arrow.
        mListView.setGroupIndicator(null);

        //全选按钮
        selectAll = (CheckBox) findViewById(R.id.check_select_all);

        //使用按钮
        countAll = (TextView) findViewById(R.id.use_count_price);
        useButton = (Button) findViewById(R.id.use_button);

        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: something must be selected, then the total must be at
                // most 1000 (exactly 1000 passes), and only then does putIn choose between
                // returning a result and showing the popup.
                if (selectedPacks.size() > 0) {
                    if (countPrice > 1000) {
                        showToast("红包使用金额不能大于1000元", Toast.LENGTH_SHORT);
                    } else {
                        if (putIn != PUT_IN) {
                            setUsePopupMenu();
                        } else {
                            // reIds changes only in settingRepIds, so it is rebuilt from
                            // selectedPacks here. The caller gets the total as a string under
                            // "params" and the id array under "redIds".
                            settingRepIds();
                            Intent intent = new Intent();
                            intent.putExtra("params", countPrice + "");
                            intent.putExtra("redIds", reIds);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                } else {
                    showToast("请选择要使用的红包", Toast.LENGTH_SHORT);
                }
            }
        });
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no unused packs, or none loaded yet, the box is forced back off, so it never
                // shows as checked over an empty group.
                if (childData.size() == 0 || childData.get(0).size() == 0) {
                    showToast("没有可使用的红包", Toast.LENGTH_SHORT);
                    selectAll.setChecked(false);
                } else {
                    // By the time onClick runs, the click has already toggled the box, so
                    // isChecked is the state wanted for every unused pack.
                    CheckBox checkBox = (CheckBox) v;
                    if (checkBox.isChecked()) {
                        // Every unused pack is booked through CheckBoxCheckedChange, also those
                        // whose rows are off screen and so are not rebound.
                        for (UseRedEnvelopeEntity.Packs item : childData.get(0)) {
                            // Items already in the target state return at the guard in
                            // onCheckedChanged, so on a partly ticked group only the rest change.
                            // The selectAll.setChecked calls inside it do not re-enter this
                            // listener, which reacts to clicks and not to check changes.
                            mAdapter.new CheckBoxCheckedChange(item).onCheckedChanged(checkBox, true);
                        }
                        // Rebinding moves the visible boxes to the new isCheck flags. The
                        // listeners those boxes fire then find each item already booked and change
                        // nothing.
                        mAdapter.notifyDataSetChanged();

                    } else {

                        for (UseRedEnvelopeEntity.Packs item : childData.get(0)) {
                            mAdapter.new CheckBoxCheckedChange(item).onCheckedChanged(checkBox, false);
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    @Override
    public String setTag() {
        return TAG;
    }

    private void initView() {
        // Adds a share icon to the right side of the action bar; tapping it opens sharing under
        // the "redPacketListShare" key with no extra data.
        getXTActionBar().setTitleText("使用红包");
        ImageView activity_top_rightImg = new ImageView(this);
        activity_top_rightImg.setImageResource(R.drawable.share_ic);
        activity_top_rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.openShare(UseRedEnvelopeActivity.this,"redPacketListShare", null);
            }
        });
        getXTActionBar().addRightView(activity_top_rightImg);
    }

    /**
     * POSTs for the pack lists. refTime goes out as "downTime" and upTime as "upTime", each only
     * when non-null, so (null, null) asks for the first page. The response is routed by whether
     * childData is empty and by refshType, which callers set for refreshes. On failure the dialog
     * is removed and the error view shown, and the lists stay as they were.
     */
    private void obtainDataFromServer(final String refTime, final String upTime) {

        showProgressDialog(this);

        GsonRequest<UseRedEnvelopeEntity> request = new GsonRequest<UseRedEnvelopeEntity>(Request.Method.POST,
                BizConstants.SET_USER_RED_ENVELOP_URL, UseRedEnvelopeEntity.class,
                new Response.Listener<UseRedEnvelopeEntity>() {

                    @Override
                    public void onResponse(UseRedEnvelopeEntity response) {
                        if (response != null) {
                            // An empty childData means no load has succeeded yet, so this response
                            // builds the groups whatever refshType says.
                            if (childData.size() == 0) {
                                addData(response.getUsedPacks(), response.getUnUsedPacks(), -1);
                            } else {
                                if (refshType == LOGDE_TYPE) {
                                    addData(response.getUsedPacks(), response.getUnUsedPacks(), LOGDE_TYPE);
                                } else if (refshType == TREFSH_TYPE) {
                                    addData(response.getUsedPacks(), response.getUnUsedPacks(), TREFSH_TYPE);
                                }
                            }
                        }
                        // A null response changes nothing but still closes the dialog opened at
                        // the top.
                        removeProgressDialog();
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

                if (upTime != null) {
                    params.put("upTime", upTime);
                }

                if (refTime != null) {
                    params.put("downTime", refTime);
                }

                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);

                return paramsWrapper.getParams();
            }
        };

        performRequest(request);

    }

    /**
     * Builds reIds as a JSON-style array of quoted ids. Example: ids 7 and 9 build ["7","9", and
     * dropping the last character, the trailing comma, gives ["7","9"]. Callers run it only while
     * selectedPacks is non-empty.
     */
    private void settingRepIds() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");

        for (UseRedEnvelopeEntity.Packs item : selectedPacks) {
            buffer.append("\"" + item.getRedpackId() + "\",");
        }

        reIds = buffer.substring(0, buffer.length() - 1) + "]";
    }

    /**
     * @Description 管理充值红包的弹出框
     */
    private void setUsePopupMenu() {

        // reIds is refreshed first so both the saving and the top-up buttons send the current
        // selection.
        settingRepIds();

        View v = View.inflate(this, R.layout.take_use_popwindow, null);

        Button takeSaving = (Button) v.findViewById(R.id.take_Saving_btn);
        Button pickTopUp = (Button) v.findViewById(R.id.pick_topup_btn);
        Button cancel = (Button) v.findViewById(R.id.cancel_btn);

        takeSaving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, selectedPacks.size() + "");
                // Saving starts only after the prompt's second button confirms; the first button
                // only hides the prompt and leaves the popup open.
                showPromptDialog("提示", "您确定要攒入吗?", "否", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePromptDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        hidePromptDialog();
                        saving();
                    }
                });
            }
        });

        pickTopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("params", countPrice + "");
                bundle.putString("redIds", reIds);

                // The top-up page gets the total and the id array under the same keys the PUT_IN
                // result uses; its RESULT_OK comes back to onActivityResult with REQUEST_TOPUP.
                startActivityForResult(RedEnvelopTopUpActivity.class, bundle,
                        REQUEST_TOPUP);

                mPopupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        v.startAnimation(animation);
        LinearLayout popmenuListLay = (LinearLayout) v.findViewById(R.id.pop_window_list_lay);
        popmenuListLay.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.pop_push_bottom_in));

        // Window settings are applied only once: it fills the screen over a translucent background
        // and takes focus.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(this);

            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                    R.color.gl_layout_bg_color_alpha)));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(false);
        }

        mPopupWindow.setContentView(v);
        // Shown at the bottom, anchored to the activity's root layout; update() applies the
        // settings to the window being shown.
        mPopupWindow.showAtLocation((View) findViewById(R.id.use_red_layout), Gravity.BOTTOM, 0, 0);
        mPopupWindow.update();
    }

    /**
     * Sends the selected ids as "rpIds" to be saved, so reIds must already be set, which
     * setUsePopupMenu does before this can be reached. On success the balance from the response is
     * passed on under "params", and this page closes.
     */
    private void saving() {

        showProgressDialog(this);

        GsonRequest<SavingEntity> gsonRequest = new GsonRequest<SavingEntity>(Request.Method.POST,
                BizConstants.SET_SAVING_URL, SavingEntity.class,
                new Response.Listener<SavingEntity>() {
                    @Override
                    public void onResponse(SavingEntity response) {
                        Bundle bundle = new Bundle();
                        bundle.putString("params", response.getBalance());
                        startActivity(RedEnvelopeLevelActivity.class, bundle);
                        removeProgressDialog();
                        finish();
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
                params.put("rpIds", reIds);
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);

                return paramsWrapper.getParams();
            }
        };

        performRequest(gsonRequest);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        // Pulling down reloads the first page only once something has loaded. Before that, the
        // spinner is just stopped, because the fetch from onCreate is the one that builds the
        // groups.
        if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {   //下拉刷新

            if (childData.size() != 0) {
                obtainDataFromServer(null, null);
                // Setting this after the call still works, because Volley delivers the response
                // later on the main thread, where refshType is read.
                refshType = TREFSH_TYPE;
            }

            mSwipyRefreshLayout.setRefreshing(false);
        } else if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {

            // 数据还未加载时没有可比较的分组
            if (childData.size() == 0) {
                mSwipyRefreshLayout.setRefreshing(false);
                return;
            }

            String upTime = null;

            // upTime is the receive time of the oldest loaded entry: the last item of whichever
            // group is non-empty, or, when both are filled, the earlier of their last items. If
            // both are empty it stays null, so the request asks for the first page.
            if (childData.get(0).size() == 0 && childData.get(1).size() != 0) {
                upTime = childData.get(1).get(childData.get(1).size() - 1).getReceiveTime();

            } else if (childData.get(0).size() != 0 && childData.get(1).size() == 0) {
                upTime = childData.get(0).get(childData.get(0).size() - 1).getReceiveTime();

            } else if (childData.get(0).size() != 0 && childData.get(1).size() != 0) {
                String onUse = childData.get(0).get(childData.get(0).size() - 1).getReceiveTime();      //未使用的红包，最后一个红包时间
                String offUse = childData.get(1).get(childData.get(1).size() - 1).getReceiveTime();     //已使用的红包，最后一个红包时间

                // Parsing expects receive times as "yyyy-MM-dd HH:mm:ss", and a ParseException
                // leaves upTime null. When the two times are equal, before() is false, so the used
                // group's time is chosen.
                SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    Date onDate = sdf.parse(onUse);
                    Date offDate = sdf.parse(offUse);

                    if (onDate.before(offDate)) {
                        upTime = onUse;
                    } else {
                        upTime = offUse;
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            // Set before the call, because onResponse reads it to append rather than replace.
            refshType = LOGDE_TYPE;
            obtainDataFromServer(null, upTime);
            mSwipyRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful top-up passes its "params" string on to the result page and closes
        // this one; otherwise this page stays open with its selection.
        if (requestCode == REQUEST_TOPUP && resultCode == RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putString("params", data.getStringExtra("params"));
            startActivity(TopUpResultActivity.class, bundle);
            finish();
        }
    }


    /**
     * Adapter over the activity's groupData and childData, held by reference, so the activity's
     * changes show after notifyDataSetChanged. Rows in group 0 carry a check box tied to
     * CheckBoxCheckedChange, and rows in group 1 hide theirs.
     */
    class ThisListAdapter extends BaseExpandableListAdapter {

        private Context mContext;

        private LayoutInflater mInflater;

        private ArrayList<HashMap<String, String>> groupData = null;

        private ArrayList<ArrayList<UseRedEnvelopeEntity.Packs>> childData = null;

        ThisListAdapter(Context context, ArrayList<HashMap<String, String>> groupData, ArrayList<ArrayList<UseRedEnvelopeEntity.Packs>> childData) {
            mContext = context;
            this.groupData = groupData;
            this.childData = childData;
            // A null context leaves mInflater null, and the view methods then cannot inflate rows.
            if (context != null) {
                mInflater = LayoutInflater.from(context);
            }
        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this.childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return childData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            // Adds childData.size(), the group count, once for each earlier group, then the child
            // position. Example: group 1, child 3 gives 2 + 3 = 5.
            long id = 0;

            for (int i = 0; i < groupPosition; i++) {
                id += this.childData.size();
            }

            id += childPosition;

            return id;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.use_red_envelope_head_view, parent, false);
                holder = new GroupViewHolder();
                holder.groupName = (TextView) convertView.findViewById(R.id.use_group_name);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.head_image);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.groupName.setText(groupData.get(groupPosition).get("groupName"));
            // Index 1, the down arrow, marks an expanded group; index 0, the right arrow, marks a
            // collapsed one.
            int[] arrowResIds = {R.drawable.right_jt, R.drawable.bottom_jt};
            holder.mImageView.setBackgroundResource(arrowResIds[isExpanded ? 1 : 0]);
            return convertView;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            // Expanding an empty group shows a toast but still expands it through the superclass.
            if (groupPosition == 0) {
                if (childData.get(groupPosition).size() == 0) {
                    showToast("没有可使用的红包", Toast.LENGTH_SHORT);
                }
            } else if (groupPosition == 1) {
                if (childData.get(groupPosition).size() == 0) {
                    showToast("没有未使用红包", Toast.LENGTH_SHORT);
                }
            }

            super.onGroupExpanded(groupPosition);
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final UseRedEnvelopeEntity.Packs item = childData.get(groupPosition).get(childPosition);

            ChildViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.use_red_envelope_child_view, parent, false);
                holder = new ChildViewHolder();
                holder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.child_layout);
                holder.mPriceLayout = (LinearLayout) convertView.findViewById(R.id.price_layout);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.child_check);
                holder.price = (TextView) convertView.findViewById(R.id.child_price);
                holder.reDate = (TextView) convertView.findViewById(R.id.child_date);
                holder.reFrom = (TextView) convertView.findViewById(R.id.child_lz);
                holder.reType = (TextView) convertView.findViewById(R.id.child_qblx);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Used packs hide the box and grey the price, and the row background depends on
            // whether status is "4"; getStatus() must be non-null for these rows.
            if (groupPosition == 1) {
                holder.mCheckBox.setVisibility(View.INVISIBLE);
                holder.mPriceLayout.setBackgroundResource(R.drawable.huise);
                if(item.getStatus().equals("4")) {
                    holder.mLinearLayout.setBackgroundResource(R.drawable.use_out);
                } else {
                    holder.mLinearLayout.setBackgroundResource(R.drawable.use_no);
                }
            } else {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                // The listener is attached before setChecked, so when a recycled box changes
                // state, the change goes to this row's item, which books it only if its state
                // differs. setChecked fires the listener only when the box's state changes.
                holder.mCheckBox.setOnCheckedChangeListener(new CheckBoxCheckedChange(item));
                holder.mPriceLayout.setBackgroundResource(R.drawable.hongse);
                holder.mLinearLayout.setBackgroundResource(R.drawable.use_ok);
                // Row clicks rely on this line: LayoutClickListener only flips isCheck, and the
                // rebind here moves the box, whose listener then books the change.
                holder.mCheckBox.setChecked(item.getIsCheck());
            }
            if (item != null) {
                holder.reDate.setText("有效期至" + ":" + item.getInvalidTime() );
                holder.price.setText(item.getRedpacketAmt());
                holder.reType.setText("加油红包");
                holder.reFrom.setText("来自" + ":" + item.getMemberName());
            }
            // A new listener is made on each bind, so it holds the positions of the row as it is
            // now shown.
            holder.mLinearLayout.setOnClickListener(new LayoutClickListener(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        final class GroupViewHolder {
            TextView groupName = null;
            ImageView mImageView = null;
        }

        class ChildViewHolder {
            LinearLayout mLinearLayout = null;
            LinearLayout mPriceLayout = null;
            CheckBox mCheckBox = null;
            TextView price = null;
            TextView reType = null;
            TextView reFrom = null;
            TextView reDate = null;
        }

        /**
         * Bound to one pack, either through a row's check box or directly from select-all.
         */
        class CheckBoxCheckedChange implements CompoundButton.OnCheckedChangeListener {

            UseRedEnvelopeEntity.Packs item;

            public CheckBoxCheckedChange(UseRedEnvelopeEntity.Packs item) {
                this.item = item;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // countPrice and selectedPacks are only kept in step here. A check adds the amount
                // and an uncheck subtracts it, so the amount must parse as an int or this throws.
                // A state the item already has, as when a recycled row is rebound, changes
                // nothing.
                if (isChecked == selectedPacks.contains(item)) {
                    return;
                }
                if (isChecked) {
                    selectedPacks.add(item);
                    // Example: ticking amounts "200" and then "300" gives countPrice 500;
                    // unticking "200" afterwards leaves 300.
                    countPrice += Integer.parseInt(item.getRedpacketAmt());

                    String moneys = String.format(getResources().getString(R.string.moneys), countPrice + "");

                    item.setIsCheck(true);

                    countAll.setText(moneys);

                    boolean isSelectAll = true;

                    // Only group 0 is scanned. Once all of its packs are ticked, select-all is
                    // ticked too; this branch never unticks it.
                    for (UseRedEnvelopeEntity.Packs tmp : childData.get(0)) {
                        if (tmp.getIsCheck() == false) {
                            isSelectAll = false;
                            break;
                        }
                    }

                    if (isSelectAll) {
                        selectAll.setChecked(isSelectAll);
                    }

                } else {
                    selectedPacks.remove(item);

                    countPrice -= Integer.parseInt(item.getRedpacketAmt());

                    item.setIsCheck(false);

                    String moneys = String.format(getResources().getString(R.string.moneys), countPrice + "");

                    countAll.setText(moneys);

                    // Any untick clears select-all, because group 0 is no longer fully selected.
                    selectAll.setChecked(false);
                }
            }
        }

        class LayoutClickListener implements View.OnClickListener {

            int groupPosition = 0;
            int childPosition = 0;

            public LayoutClickListener(int groupPosition, int childPosition) {
                this.groupPosition = groupPosition;
                this.childPosition = childPosition;
            }

            @Override
            public void onClick(View v) {
                // Flips only the isCheck flag. The selection and the total change when the rebind
                // below calls setChecked on the row's box.
                boolean isCheck = childData.get(groupPosition).get(childPosition).getIsCheck();
                if (isCheck) {
                    childData.get(groupPosition).get(childPosition).setIsCheck(false);
                } else {
                    childData.get(groupPosition).get(childPosition).setIsCheck(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

    }

}
