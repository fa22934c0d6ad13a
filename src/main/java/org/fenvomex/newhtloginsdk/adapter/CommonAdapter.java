/*
 * Base adapter that inflates or reuses a row through ViewHolder and lets a subclass bind one item
 * per row in convert; getItemId is just the position.
 */
package org.fenvomex.newhtloginsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 说明：通用的ListView适配器，子类在convert中绑定每一条数据
 */
public abstract class CommonAdapter extends BaseAdapter {

    private final Context context;
    private final List<?> datas;
    private final int layoutId;

    public CommonAdapter(Context context, int layoutId, List<?> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so a missing array shows no rows instead of failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, layoutId);
        // convert gets both the item and its position, so subclasses may read either one from
        // their own list.
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    protected abstract void convert(ViewHolder viewHolder, Object item, int position);
}
