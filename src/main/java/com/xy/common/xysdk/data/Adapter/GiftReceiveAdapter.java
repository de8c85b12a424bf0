/*
 * Binds a list of GiftReceiveListBean.Gift items into the same row layout used for gift packs, but
 * with no phone-gift badge. Rows are reused through a ViewHolder kept as the view's tag, and each
 * bind sets the texts, theme styling, button background and rounded icon. A button press posts a
 * Message whose what is the adapter's type to the MessageDispatcher handler, carrying the gift
 * under the key "bundle".
 */
package com.xy.common.xysdk.data.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.ImageOptions;
import com.xy.common.xysdk.data.GiftReceiveListBean;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.MessageDispatcher;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.TestView;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.RoundedCornersTransform;

import java.util.List;

public class GiftReceiveAdapter extends BaseAdapter {
    public Context mContext;
    public final List<GiftReceiveListBean.Gift> mList;
    /**
     * Copied into Message.what on each press so the shared handler can route it.
     */
    public final int mType;
    /**
     * Overwritten on every getView call; it only refers to the row currently being bound.
     */
    public ViewHolder holder = null;

    public GiftReceiveAdapter(Context context, List<GiftReceiveListBean.Gift> list, int type) {
        super();
        mContext = context;
        mList = list;
        mType = type;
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
        // Positions double as ids, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final GiftReceiveListBean.Gift bean = mList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getIdentifier(mContext, "layout", "xyyou_item_gift_tail"), null);
            holder.gameName = convertView.findViewById(ResourceUtils.getIdentifier(mContext, "id", "xy_tv_game_name"));
            holder.giftName = convertView.findViewById(ResourceUtils.getIdentifier(mContext, "id", "xy_tv_giftbag_name"));
            holder.giftCode = convertView.findViewById(ResourceUtils.getIdentifier(mContext, "id", "tv_giftbag"));
            holder.icon = convertView.findViewById(ResourceUtils.getIdentifier(mContext, "id", "xy_iv_goftbag_icon"));
            // No badge view is looked up here, because rows in this list never show one.
            holder.redeemButton = convertView.findViewById(ResourceUtils.getIdentifier(mContext, "id", "xy_bt_giftbag_state"));
            // The tag keeps the looked-up views so a reused row skips findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.gameName.setText(bean.gameName);
        holder.giftName.setText(bean.giftName);
        holder.giftCode.setText(bean.giftCode);
        // The button's label and colour come from each gift's own isRedemption and btTextColor
        // fields.
        holder.redeemButton.setText(bean.isRedemption);
        ViewStyleUtils.setTextStyle(holder.gameName, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(holder.giftName, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(holder.giftCode, XYTheme.giftSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(holder.redeemButton, XYTheme.buttonSize, bean.btTextColor);
        ViewStyleUtils.setTextStyle(holder.redeemButton, XYTheme.buttonSize, bean.btTextColor);
        holder.redeemButton.setBackground(ViewStyleUtils.createBackground(mContext, holder.redeemButton, 90, 35,
                1, XYTheme.mainColor, XYTheme.transparent, 5.0F, 5.0F,
                5.0F, 5.0F));
        ImageLoader.with(mContext).load(bean.icon).apply(ImageOptions.transform(new RoundedCornersTransform(mContext, 10))).into(holder.icon);

        // Rebinding replaces the listener, so the captured bean always matches the row's current
        // position.
        holder.redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                // The gift is stored under "bundle", not "gift" as in GiftBagAdapter, so whatever
                // reads this type of message has to use this key.
                bundle.putSerializable("bundle", bean);
                message.what = mType;
                message.setData(bundle);
                MessageDispatcher.getHandler().sendMessage(message);
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView gameName;
        public TextView giftName;
        public TestView giftCode;
        public Button redeemButton;
    }
}
