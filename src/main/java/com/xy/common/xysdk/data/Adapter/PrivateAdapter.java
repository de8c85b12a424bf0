/*
 * Backs a list view of privacy documents. The adapter keeps a reference to the caller's list
 * rather than a copy, so count and rows follow its current contents. Each row is inflated from the
 * xyyou_item_private layout, looked up by name at run time, and shows only the document's title.
 */
package com.xy.common.xysdk.data.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.util.ResourceUtils;

import java.util.List;

/**
 * 设置里的隐私相关协议列表，每行显示标题；点击打开其 URL 由 XYPrivatDescriptionActivity 处理。
 */
public class PrivateAdapter extends BaseAdapter {
    public Context mContext;
    public final List<XY2Settings.PrivateBean> mList;

    public PrivateAdapter(Context context, List<XY2Settings.PrivateBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list view supplies one. The title view is still looked
        // up by name on every call, because no view holder is cached.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getId(mContext, "layout", "xyyou_item_private"), parent, false);
        }
        TextView title = convertView.findViewById(ResourceUtils.getId(mContext, "id", "xyyou_tv_private_title"));
        title.setText(mList.get(position).title);
        return convertView;
    }
}
