/*
 * Fills a ListView with ChatRecord rows, each showing an icon, a name, a plain preview of the
 * content and a short time label. setCoupons replaces the rows and removeCoupon deletes one;
 * neither notifies, so the caller calls notifyDataSetChanged, which also switches between the list
 * and the empty view. The identity shown for a row depends on whether the record's room id equals
 * the app's session id, and it is looked up under the shared identity cache lock.
 */
package com.zenronex.ikk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.net.protocol.chat.ChatIdentityInfo;
import com.zenronex.ikk.net.protocol.chat.ChatRecord;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.RichTextSegment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CouponAdapter extends BaseChatAdapter {

	private List<ChatRecord> coupons;
	private View emptyView;
	private ListView listView;
	

	@Override
	public Object getItem(int position) {
		return getCoupon(position);
	}

	public CouponAdapter(Context context, ListView listView, View emptyView) {
		super(context);
		this.listView = listView;
		this.emptyView = emptyView;
		coupons = new ArrayList<ChatRecord>();
	}
	

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if(listView != null && emptyView != null) {
			if(getCount() <= 0) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public synchronized int getCount() {
		return coupons.size();
	}

	public synchronized ChatRecord getCoupon(int position) {
		return coupons.get(position);
	}
	
	/**
	 * A null argument leaves the current rows unchanged. The elements are copied into the
	 * adapter's own list, so later changes to the argument's list do not reach it.
	 */
	public synchronized void setCoupons(List<ChatRecord> coupons) {
		if(coupons != null) {
			this.coupons.clear();
			this.coupons.addAll(coupons);
		}
	}
	
	public synchronized void removeCoupon(int position) {
		// An out-of-range position throws IndexOutOfBoundsException.
		coupons.remove(position);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponViewHolder holder;
		// Also re-inflates when a recycled view carries no tag.
		if(convertView == null || convertView.getTag() == null) {
			holder = new CouponViewHolder();
			convertView = View.inflate(context, R.layout.item_mycoupons_list, null);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_expire);
			holder.priceText = (TextView) convertView.findViewById(R.id.tv_coupon_price);
			holder.conditionText = (TextView) convertView.findViewById(R.id.tv_coupon_condition);
			holder.expireText = (TextView) convertView.findViewById(R.id.tv_expire_time);
			convertView.setTag(holder);
		} else {
			holder = (CouponViewHolder) convertView.getTag();
		}
		
		ChatRecord chatRecord = getCoupon(position);
		ChatIdentityInfo i = getCouponInfo(chatRecord);
		// USER and SCHOOL load the icon differently; other identities leave the icon untouched.
		if(i.identity == ChatIdentityInfo.Identity.USER) {
			loadAvatar(holder.statusIcon, i);
		} else if(i.identity == ChatIdentityInfo.Identity.SCHOOL) {
			ImageLoaderHelper.getInstance().loadSchoolIcon(i.avatarUrl, holder.statusIcon);
		}
		holder.priceText.setText(i.nickname);
		// Cleared because renderContent appends.
		holder.conditionText.setText("");
		renderContent(holder.conditionText, chatRecord.getParsedContent());
		chatRecord.getStatus();
		formatTime(holder.expireText, chatRecord.getMsgType());
		return convertView;
	}

	
	/**
	 * When the room id equals the session id, the sender is shown as a SCHOOL. A cached entry is
	 * reused; otherwise one is built from the record's extra as the nickname and a logo URL for
	 * the sender id, then cached. If extra is empty, the sender id goes to resolveIdentity; for
	 * any other room, the room id goes there as USER.
	 */
	private ChatIdentityInfo getCouponInfo(ChatRecord record) {
    	synchronized (identityCache) {
			ChatIdentityInfo.Identity type = ChatIdentityInfo.Identity.USER;
			long id;
			if(record.getRoomId() == IkkApp.getInstance().getSessionId()) {
				id = record.getSenderId();
				type = ChatIdentityInfo.Identity.SCHOOL;
				if(identityCache.containsKey(id)) {
					return identityCache.get(id);
		    	} else {
		    		if(!TextUtils.isEmpty(record.getExtra())) {
		    			ChatIdentityInfo uinfo = new ChatIdentityInfo();
		    			uinfo.userId = id;
		    			uinfo.identity = type;
		    			uinfo.nickname = record.getExtra();
		    			uinfo.avatarUrl = ServiceApi.buildLogoUrl(id);
		    			identityCache.put(id, uinfo);
		    			return uinfo;
		    		}
		    	}
			} else {
				id = record.getRoomId();
			}
			return resolveIdentity(id, 0, type);
    	}
    }
	
	class CouponViewHolder {
		ImageView statusIcon;
		public TextView priceText;
		public TextView conditionText;
		public TextView expireText;
	}
	
	/**
	 * Shorter than a full timestamp. Another year gives year/date with no time, today gives the
	 * time, the previous day in the same year gives 昨天 plus two spaces, and any other day gives
	 * the date only.
	 */
	private void formatTime(TextView textView, int timestamp) {
		StringBuilder builder = new StringBuilder();
		Calendar httpDate = Calendar.getInstance();
		httpDate.setTimeInMillis(timestamp * 1000L);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		
		int httpDay = httpDate.get(Calendar.DAY_OF_YEAR);
		int nowDay = now.get(Calendar.DAY_OF_YEAR);
		
		if(httpDate.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			builder.append(httpDate.get(Calendar.YEAR));
			builder.append("/");
			appendDate(builder, httpDate);
		} else {
			if(httpDay == nowDay) {
				//当天: 时间
				appendTime(builder, httpDate);
			} else if(httpDay + 1 == nowDay) {
				builder.append("昨天");
				builder.append("  ");
			} else {
				//当年: 日期
				appendDate(builder, httpDate);
			}
		}
		
		textView.setText(builder.toString());
	}

	/**
	 * Keeps the preview plain: images become the [图片] placeholder and type 3 text is appended as
	 * is. segments must not be null.
	 */
	private void renderContent(TextView view, ArrayList<RichTextSegment> segments) {
		for (RichTextSegment segment : segments) {
			if (segment.type == 1) {
				view.append(RichTextSegment.buildEmojiSpannable(segment.text));
			} else if (segment.type == 2) {
				view.append("[图片]");
			} else if(segment.type == 3) {
				view.append(segment.text);
			}
		}
	}
	

	@Override
	int getItemType() {
		return 1007;
	}

}
