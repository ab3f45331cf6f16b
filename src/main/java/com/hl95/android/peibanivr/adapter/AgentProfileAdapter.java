/*
 * Fills grid cells with agent profile cards: a large avatar, a small round avatar, status text
 * with an icon, city, name and signature. The list given to the constructor is kept rather than
 * copied, so whoever owns it sees every change. addNewData replaces or extends the list with a
 * page, and addOneNewData puts one item first; both redraw the grid. getView reuses cells through
 * ViewHolder and starts two separate image loads for each cell. Each load is checked against its
 * own view tag, so a late reply cannot overwrite a cell that now shows another agent.
 */
package com.hl95.android.peibanivr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl95.android.peibanivr.R;
import com.hl95.android.peibanivr.bean.AgentProfileBean;
import com.hl95.android.peibanivr.util.PictureManagerUtil;
import com.hl95.android.peibanivr.view.RoundImageView;

import java.util.List;

/**
 * Description：伴侣名片适配器
 */
public class AgentProfileAdapter extends BaseAdapter {

	private List<AgentProfileBean> listAgentProfileBeans;
	private Context mContext;
	public final String TAG = "AgentProfileAdapter";
	private int mCount = 0;

	public AgentProfileAdapter(Context context, List<AgentProfileBean> datas) {
		this.mContext = context;
		this.listAgentProfileBeans = datas;
	}
	
	/**
	 * Example: with 20 cards, a load-more page of 10 makes 30, while a refresh with the same page
	 * leaves 10.
	 */
	public void addNewData(boolean refresh_flag, List<AgentProfileBean> datas) {
    	if (refresh_flag) {
    		listAgentProfileBeans.clear();
    		listAgentProfileBeans.addAll(datas);
		} else {
			listAgentProfileBeans.addAll(datas);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * The new card goes to index 0, so it shows first and every other card moves along by one.
	 */
	public void addOneNewData(AgentProfileBean temp) {
		listAgentProfileBeans.add(0, temp);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listAgentProfileBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return listAgentProfileBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The cell index is used as the id, so ids shift when a card is inserted at the front.
		return position;
	}
	
	public List<AgentProfileBean> getDatas() {
    	return listAgentProfileBeans;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder hold;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.agent_porfile_gridview_item, null);
            // A newly inflated cell gets AbsListView params that fill its grid cell; recycled
            // cells keep the params set here.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

			hold = new ViewHolder();
			hold.iv_agent_profile_avatar = (ImageView) convertView.findViewById(R.id.iv_agent_profile_avatar);
			hold.iv_agent_profile_small_avatar = (RoundImageView) convertView.findViewById(R.id.iv_agent_profile_small_avatar);
			hold.iv_agent_profile_status = (ImageView) convertView.findViewById(R.id.iv_agent_profile_status);
			hold.tv_agent_profile_status = (TextView) convertView.findViewById(R.id.tv_agent_profile_status);
			hold.tv_agent_profile_area = (TextView) convertView.findViewById(R.id.tv_agent_profile_area);
			hold.tv_agent_profile_name = (TextView) convertView.findViewById(R.id.tv_agent_profile_name);
			hold.tv_agent_profile_sign = (TextView) convertView.findViewById(R.id.tv_agent_profile_sign);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}
		
		AgentProfileBean agentProfileBean = listAgentProfileBeans.get(position);
		
		// 设置伴侣状态的文字和图标信息
		String agent_profile_status = agentProfileBean.getStatus();
		// Both the text and the icon are set in each branch, so a reused cell never keeps the
		// previous card's status.
		if (agent_profile_status.equals("1")) {
			hold.tv_agent_profile_status.setText(R.string.agent_status_off);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_agent_profile_status_off);
			hold.iv_agent_profile_status.setImageDrawable(drawable);
		} else if (agent_profile_status.equals("2")) {
			hold.tv_agent_profile_status.setText(R.string.agent_status_busy);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_agent_profile_status_busy);
			hold.iv_agent_profile_status.setImageDrawable(drawable);
		} else { // 其他:空闲
			hold.tv_agent_profile_status.setText(R.string.agent_status_idle);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_agent_profile_status_idle);
			hold.iv_agent_profile_status.setImageDrawable(drawable);
		}
		
		hold.tv_agent_profile_area.setText(agentProfileBean.getArea()); // 设置伴侣所在城市
		hold.tv_agent_profile_name.setText(agentProfileBean.getName()); // 设置伴侣姓名
		hold.tv_agent_profile_sign.setText(agentProfileBean.getSign()); // 设置伴侣签名
		Log.i(TAG, "handGetAgentProfileAvatar()=" + position);
		// The two loads are separate requests with separate tags and handlers, so either image may
		// appear before the other.
		handGetAgentProfileAvatar(hold, position);
		handGetAgentProfileSmallAvatar(hold, position);
		
		return convertView;
	}

	/**
	 * 获取伴侣头像
	 */
	private void handGetAgentProfileAvatar(final ViewHolder hold, int position) {
		
		AgentProfileBean agentProfileBean = listAgentProfileBeans.get(position);
		// The image can come back from this call or later in a 600 message. Both paths set the
		// same view; a null bitmap clears a recycled row's old image, and a late one for another
		// agent's url is dropped.
		final String url = agentProfileBean.getAvatar();
		hold.iv_agent_profile_avatar.setTag(url);
		Bitmap bitmap = PictureManagerUtil.getInstance().getBitmap(-1, url, false,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 600: // 获取network上的图片成功
							Bitmap smallBitmap = (Bitmap) msg.obj;
							if (smallBitmap != null && url.equals(hold.iv_agent_profile_avatar.getTag())) {
								hold.iv_agent_profile_avatar.setImageBitmap(smallBitmap);
							}
							break;
						default:
							break;
						}
					}
				});
		hold.iv_agent_profile_avatar.setImageBitmap(bitmap);
	}
	
	/**
	 * 获取伴侣小头像
	 */
	private void handGetAgentProfileSmallAvatar(final ViewHolder hold, int position) {
		
		AgentProfileBean agentProfileBean = listAgentProfileBeans.get(position);
		final String url = agentProfileBean.getSmallAvatar();
		// The tag is set on the small view only, so its check does not depend on the large
		// avatar's tag.
		hold.iv_agent_profile_small_avatar.setTag(url);
		Bitmap bitmap = PictureManagerUtil.getInstance().getBitmap(-1, url, true,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 600: // 获取network上的图片成功
							Bitmap smallBitmap = (Bitmap) msg.obj;
							if (smallBitmap != null && url.equals(hold.iv_agent_profile_small_avatar.getTag())) {

								hold.iv_agent_profile_small_avatar.setImageBitmap(smallBitmap);
							}
							break;
						default:
							break;
						}
					}
				});
		// Set at once to the returned bitmap; a null one clears the cell's previous small avatar
		// until a 600 message brings the image.
		hold.iv_agent_profile_small_avatar.setImageBitmap(bitmap);
	}

	/**
	 * Not static, so each holder keeps a reference to its adapter.
	 */
	class ViewHolder {
		ImageView iv_agent_profile_avatar;			// 伴侣头像
		RoundImageView iv_agent_profile_small_avatar;		// 伴侣小头像
		ImageView iv_agent_profile_status;			// 伴侣状态图标
		TextView tv_agent_profile_status;			// 伴侣状态文字
		TextView tv_agent_profile_area;				// 伴侣所在城市
		TextView tv_agent_profile_name;				// 伴侣姓名
		TextView tv_agent_profile_sign;				// 伴侣签名
	}

}
