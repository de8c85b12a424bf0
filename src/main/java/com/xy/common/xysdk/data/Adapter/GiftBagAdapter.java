/*
 * Backs a list of gift packs from a List of GiftBean.Gift, inflating one row per gift and reusing
 * rows through the ViewHolder stored as each row view's tag. Each bind fills the texts, applies
 * XYTheme sizes and colours, and loads the icon with rounded corners. It shows the phone-gift
 * badge only when both the gift and StringUtils.showPhoneGiftBadge allow it. Pressing a row's
 * button posts a Message to the MessageDispatcher handler; its what is the adapter's type and its
 * data carries the gift under "gift", so the receiver of that handler decides what the press
 * means.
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
import com.xy.common.xysdk.data.GiftBean;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.MessageDispatcher;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.TestView;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.RoundedCornersTransform;

import java.util.List;

public class GiftBagAdapter extends BaseAdapter {
    public Context mContext;
    public final List<GiftBean.Gift> mList;
    /**
     * Sent as Message.what on every button press, so one handler can tell apart presses from
     * adapters built with different types.
     */
    public final int mType;
    /**
     * getView reassigns this on every call, so it only refers to the row being bound during that
     * call.
     */
    public ViewHolder holder = null;

    public GiftBagAdapter(Context context, List<GiftBean.Gift> list, int type) {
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
        // Ids are simply positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final GiftBean.Gift bean = mList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // The layout and every view id are found by name at run time through ResourceUtils
            // rather than through generated resource constants.
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getIdentifier(mContext, "layout", "xyyou_item_gift_tail"), null);
            holder.gameName = convertView.findViewById(ResourceUtils.getIdentifier(mContext, "id", "xy_tv_game_name"));
            holder.giftName = convertView.findViewById(ResourceUtils.getIdentifier(mContext, "id", "xy_tv_giftbag_name"));
            holder.giftCode = convertView.findViewById(ResourceUtils.getIdentifier(mContext, "id", "tv_giftbag"));
            holder.icon = convertView.findViewById(ResourceUtils.getIdentifier(mContext, "id", "xy_iv_goftbag_icon"));
            holder.xygame_float_codered = convertView.findViewById(ResourceUtils.getIdentifier(mContext, "id", "xygame_float_codered"));
            holder.redeemButton = convertView.findViewById(ResourceUtils.getIdentifier(mContext, "id", "xy_bt_giftbag_state"));
            // Storing the holder as the tag lets a reused convertView skip all the lookups above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The badge needs both isMobileCdk == 1 and the global showPhoneGiftBadge flag. Both branches set
        // visibility because a recycled row keeps the last value it had. INVISIBLE keeps the
        // badge's space in the layout.
        if (bean.isMobileCdk==1&& StringUtils.showPhoneGiftBadge){
            holder.xygame_float_codered.setVisibility(View.VISIBLE);
        }else {
            holder.xygame_float_codered.setVisibility(View.INVISIBLE);
        }
        holder.gameName.setText(bean.gameName);
        holder.giftName.setText(bean.giftName);
        holder.giftCode.setText(bean.giftCode);
        // Both the button label (isRedemption) and its text colour (btTextColor) come from the
        // gift itself, so each row shows its own state.
        holder.redeemButton.setText(bean.isRedemption);
        ViewStyleUtils.setTextStyle(holder.gameName, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(holder.giftName, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(holder.giftCode, XYTheme.giftSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(holder.redeemButton, XYTheme.buttonSize, bean.btTextColor);
        // A new background drawable is built on every bind from fixed sizes and radii and the
        // theme's main and transparent colours.
        holder.redeemButton.setBackground(ViewStyleUtils.createBackground(mContext, holder.redeemButton, 90, 35,
                1, XYTheme.mainColor, XYTheme.transparent, 5.0F, 5.0F,
                5.0F, 5.0F));
        ImageLoader.with(mContext).load(bean.icon).apply(ImageOptions.transform(new RoundedCornersTransform(mContext, 10))).into(holder.icon);
        // A fresh listener replaces the previous one on each bind, so a reused button always sends
        // the gift of its current position, captured in the final bean.
        holder.redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = mType;
                Bundle bundle = new Bundle();
                // The gift goes in as Serializable under the key "gift", and the handler must read
                // it with that key; GiftReceiveAdapter uses a different key.
                bundle.putSerializable("gift", bean);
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
        public ImageView xygame_float_codered;
    }
}
