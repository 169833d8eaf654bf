/*
 * Base for list adapters that read straight from the caller's List, so the caller changes that
 * list and then calls notifyDataSetChanged. Subclasses write getView and can use
 * obtainViewFromViewHolder, which caches child-view lookups in each recycled row's tag.
 */
package com.seltario.hongbao.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：直接使用调用者的数据列表（修改后调用notifyDataSetChanged即可）
 */
public abstract class AdapterBase<T> extends BaseAdapter {

    private List<T> mDataList;
    private LayoutInflater mInflater;

    public AdapterBase(List<T> dataList, Context context) {
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position returns null instead of throwing; for example, position 3 in a
        // 3-item list gives null.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when items are inserted or removed.
        return position;
    }

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    /**
     * 从convertView的tag（SparseArray）中取控件，没有时查找并缓存
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V obtainViewFromViewHolder(View convertView, int id) {
        // The row's tag must be unset or already hold this SparseArray, which maps view id to
        // child view; the first call on a new row creates it.
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            // findViewById runs only on the first request for each id per row; after that the
            // cached view is returned.
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (V) childView;
    }
}
