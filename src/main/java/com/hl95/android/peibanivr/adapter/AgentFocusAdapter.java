/*
 * Feeds the list of followed agents into list rows. Each row shows a name, signature, fan count,
 * fee, a status text with an icon, and a round avatar. The adapter works on the list object given
 * to its constructor, so the caller's list and the rows change together. addNewData, clearData and
 * addOneNewData change that list and then call notifyDataSetChanged. getView reuses row views
 * through ViewHolder and asks for each avatar, which may come back at once or later through a
 * handler tied to that row.
 */
package com.hl95.android.peibanivr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.bean.AgentFocusBean;
import com.hl95.android.peibanivr.util.PictureManagerUtil;
import com.hl95.android.peibanivr.view.RoundImageView;

import java.util.List;

/**
 * Description：我关注的伴侣适配器
 */
public class AgentFocusAdapter extends BaseAdapter {

	/**
	 * Shared with the caller, not copied; getDatas hands back the same object.
	 */
	private List<AgentFocusBean> listAgentFocusBeans;
	private Context mContext;
	public final String TAG = "AgentFocusAdapter";

	public AgentFocusAdapter(Context context, List<AgentFocusBean> datas) {
		this.mContext = context;
		this.listAgentFocusBeans = datas;
	}
	
	
	/**
	 * true replaces the whole list with datas, false appends datas after the current items; either
	 * way the list redraws once. Example: 10 items plus a 5-item page gives 15 when appending and
	 * 5 when refreshing.
	 */
	public void addNewData(boolean refresh_flag, List<AgentFocusBean> datas) {
    	if (refresh_flag) {
    		listAgentFocusBeans.clear();
    		listAgentFocusBeans.addAll(datas);
		} else {
			listAgentFocusBeans.addAll(datas);
		}
		notifyDataSetChanged();
	}
	
	
	public void clearData() {
		listAgentFocusBeans.clear();
    	notifyDataSetChanged();
	}
	
	/**
	 * Puts the item at index 0, so it shows first and every other row moves down by one.
	 */
	public void addOneNewData(AgentFocusBean temp) {
		listAgentFocusBeans.add(0, temp);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listAgentFocusBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return listAgentFocusBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index is used as the id, so ids shift whenever an item is inserted at the top.
		return position;
	}
	
	/**
	 * Callers that change this list directly must call notifyDataSetChanged themselves.
	 */
	public List<AgentFocusBean> getDatas() {
    	return listAgentFocusBeans;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder hold;
		// A new row is inflated without a parent and gets its layout params from the list; the
		// holder caches its child views so a recycled row skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.agent_focus_listview_item, null);
			hold = new ViewHolder();
			hold.iv_agent_focus_avatar = (RoundImageView) convertView.findViewById(R.id.iv_agent_focus_avatar);
			hold.tv_agent_focus_name = (TextView) convertView.findViewById(R.id.tv_agent_focus_name);
			hold.iv_agent_focus_status_icon = (ImageView) convertView.findViewById(R.id.iv_agent_focus_status_icon);
			hold.tv_agent_focus_status = (TextView) convertView.findViewById(R.id.tv_agent_focus_status);
			hold.tv_agent_focus_sign = (TextView) convertView.findViewById(R.id.tv_agent_focus_sign);
			hold.tv_agent_focus_fans = (TextView) convertView.findViewById(R.id.tv_agent_focus_fans);
			hold.tv_agent_focus_fee = (TextView) convertView.findViewById(R.id.tv_agent_focus_fee);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}
		
		AgentFocusBean agentFocusBean = listAgentFocusBeans.get(position);
		
		// 设置伴侣状态的文字和图标信息
		String agent_focus_status = agentFocusBean.getStatus();
		// Text and icon are set in every branch, so a recycled row never keeps the previous
		// agent's status.
		if (agent_focus_status.equals("1")) {
			hold.tv_agent_focus_status.setText(R.string.agent_status_off);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_agent_profile_status_off);
			hold.iv_agent_focus_status_icon.setImageDrawable(drawable);
		} else if (agent_focus_status.equals("2")) {
			hold.tv_agent_focus_status.setText(R.string.agent_status_busy);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_agent_profile_status_busy);
			hold.iv_agent_focus_status_icon.setImageDrawable(drawable);
		} else { // 其他:空闲
			hold.tv_agent_focus_status.setText(R.string.agent_status_idle);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_agent_profile_status_idle);
			hold.iv_agent_focus_status_icon.setImageDrawable(drawable);
		}
		
		hold.tv_agent_focus_fans.setText(agentFocusBean.getFans());	// 设置粉丝数量
		hold.tv_agent_focus_name.setText(agentFocusBean.getName()); // 设置伴侣姓名
		hold.tv_agent_focus_sign.setText(agentFocusBean.getSign()); // 设置伴侣签名
		// The fee string resource is appended directly after the fee value, with no separator.
		hold.tv_agent_focus_fee.setText(agentFocusBean.getFee() + mContext.getResources().getString(R.string.fee));		// 设置伴侣费用
		
		// Called after all text fields are filled, so the text shows even while the image is still
		// loading.
		handGetAgentFocusAvatar(hold, position);
		
		return convertView;
	}

	/**
	 * 获取伴侣头像
	 */
	private void handGetAgentFocusAvatar(final ViewHolder hold, int position) {
		
		AgentFocusBean agentFocusBean = listAgentFocusBeans.get(position);
		// The image can come back from this call or later in a 600 message. Both paths set the
		// same view; a null bitmap clears a recycled row's old image, and a late one for another
		// agent's url is dropped.
		final String url = agentFocusBean.getAvatar();
		// The tag records which url this view wants right now. When the row is recycled for
		// another agent, the tag changes and the earlier handler's check fails.
		hold.iv_agent_focus_avatar.setTag(url);
		Bitmap bitmap = PictureManagerUtil.getInstance().getBitmap(-1, url, true,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 600: // 获取network上的图片成功
							Bitmap smallBitmap = (Bitmap) msg.obj;
							if (smallBitmap != null && url.equals(hold.iv_agent_focus_avatar.getTag())) {
								hold.iv_agent_focus_avatar.setImageBitmap(smallBitmap);
							}
							break;
						default:
							break;
						}
					}
				});
		hold.iv_agent_focus_avatar.setImageBitmap(bitmap);
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		RoundImageView iv_agent_focus_avatar;			// 伴侣头像
		TextView tv_agent_focus_name;		// 伴侣姓名
		ImageView iv_agent_focus_status_icon;	// 伴侣状态及其图片
		TextView tv_agent_focus_status;
		TextView tv_agent_focus_sign;					// 伴侣签名
		TextView tv_agent_focus_fans;					// 伴侣粉丝数量
		TextView tv_agent_focus_fee;							// 伴侣费用
	}

}
