/*
 * Shows the members of a media room as a full-screen popup that holds a title bar and a grid, with
 * all data read from the RoomMemberManager singleton. The adapter reads the manager's id list and
 * member map on every call, so the grid always mirrors the manager's current state rather than a
 * copy. notifyDataSetChanged does nothing unless the popup is showing. The first call made while
 * it is showing creates and attaches the adapter, and later calls refresh it, so callers must
 * invoke it after showing the window. The title bar's exit callback dismisses the popup.
 */
package com.zenronex.ikk.view.custom.mediaroom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.common.UrlBuilder;
import com.zenronex.ikk.util.ImageLoader;
import com.zenronex.ikk.net.room.RoomMember;
import com.zenronex.ikk.net.room.RoomMemberManager;

public class MediaRoomMembersPopupWindow extends PopupWindow {

	Context mContext;

	private int mStatusBarHeight;

	private MediaRoomTitleBar mTitleBar;

	private GridView mMemberGridView;

	private MemberAdapter memberAdapter;

	/**
	 * The status bar height is kept for setupView, which applies it as top padding; window flags
	 * are set before the content view is built.
	 */
	public MediaRoomMembersPopupWindow(Context context, int statusBarHeight) {
		super(context);

		this.mContext = context;
		this.mStatusBarHeight = statusBarHeight;

		initPopupWindow();

		setupView(context);
	}

	private void initPopupWindow() {
		// A background drawable is set because older platform versions only let a PopupWindow
		// handle back-key and touch dismissal when it has a background.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(false);
		setAnimationStyle(R.style.myPopupAnimation2);
		setTouchable(true);
		setFocusable(true);

		update();
	}
	
	/**
	 * Must run after setupView has found mTitleBar, otherwise the listener call would hit a null
	 * field.
	 */
	private void setListener() {

		mTitleBar.setMediaRoomTitleBarListener(new MediaRoomTitleBar.MediaRoomTitleBarListener() {
			
			@Override
			public void openMemberPage() {
				
			}
			
			@Override
			public void exit() {
				dismiss();
			}
		});
		
	}

	private void setupView(Context context) {

		View memberView = LayoutInflater.from(context).inflate(
				R.layout.mediaroom_members_pop_window, null);

		// Pushes the content below the status bar, since the popup fills the whole screen.
		memberView.setPadding(0, mStatusBarHeight, 0, 0);

		mTitleBar = (MediaRoomTitleBar) memberView
				.findViewById(R.id.mediaroom_member_titlebar);

		mMemberGridView = (GridView) memberView
				.findViewById(R.id.mediaroom_memeber_grid);

		setContentView(memberView);

		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true);
		
		setListener();
	}
	
	public void notifyDataSetChanged() {
		
		if(isShowing()) {
			
			// Uses the same id list as getCount, so the header count matches the number of grid
			// cells.
			mTitleBar.setMemberNum(RoomMemberManager.getInstance().getMemberIds().size());
			
			// The adapter is created on the first visible refresh, which also populates the grid.
			if(memberAdapter == null) {
				memberAdapter = new MemberAdapter();
				
				mMemberGridView.setAdapter(memberAdapter);
			} else {
				memberAdapter.notifyDataSetChanged();
			}
		}
	}

	class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return RoomMemberManager.getInstance().getMemberIds().size();
		}

		@Override
		public RoomMember getItem(int position) {

			// Maps a grid position to an id through the ordered id list, then resolves that id in
			// the member map.
			RoomMemberManager manager = RoomMemberManager.getInstance();

			return (RoomMember) manager.getMemberMap().get(
					manager.getMemberIds().get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Reuses recycled cells and their cached ViewHolder so findViewById runs only once per
			// cell.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(mContext,
						R.layout.chat_room_member_list_item, null);
				convertView.setClickable(false);

				holder.tv_room_member_job = (ImageView) convertView.findViewById(R.id.tv_room_member_job);
				holder.tv_room_member_post = (TextView) convertView.findViewById(R.id.tv_room_member_post);
				holder.tv_room_member_uname = (TextView) convertView.findViewById(R.id.tv_room_member_uname);
				holder.siv_room_member_head = (ImageView) convertView.findViewById(R.id.siv_room_member_head);

				holder.user_login_from = (ImageView) convertView.findViewById(R.id.user_login_from);
				holder.member_speaking_status = (TextView) convertView
						.findViewById(R.id.member_speaking_status);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RoomMember members = getItem(position);

			// When no member is found, the cell is returned unchanged and may still show a
			// recycled member's data.
			if (members != null) {

				String userName = members.getNickname();
				// Falls back to the account when the nickname is null or empty.
				if (TextUtils.isEmpty(userName)) {
					userName = members.getAccount();
				}

				holder.tv_room_member_uname.setText(userName);
				holder.tv_room_member_post.setText(members.getPost());
				
				if (members.getJobFlag() == 0) {
					holder.tv_room_member_job.setImageResource(R.drawable.search_people);
				}else{
					holder.tv_room_member_job.setImageResource(R.drawable.school_dorm);
				}
				
				int sysHeadId = members.getHeadId();
				// A head id of -1 loads the avatar from a URL built from the uid; any other value
				// picks a bundled drawable from AppConfig.defaultHeads by that id.
				if(sysHeadId == -1) {
					String headUrl = UrlBuilder.buildHeadUrl(members.getUid());
					ImageLoader.getInstance().displayAvatar(headUrl,
							holder.siv_room_member_head);					
				} else {
					Drawable drawable = (Drawable) AppConfig.defaultHeads.get(sysHeadId);
					holder.siv_room_member_head.setImageDrawable(drawable);
				}

				// Text and background are cleared first because a recycled cell may still carry
				// another member's status.
				holder.member_speaking_status.setText("");
				
				holder.member_speaking_status.setBackgroundDrawable(null);
				
				// Status 0 shows the gag icon, -1 leaves the cell blank, and any other value is
				// shown as its number, e.g. 5 becomes "5".
				switch (members.getSpeakingStatus()) {
				case 0:
					holder.member_speaking_status.setBackgroundResource(R.drawable.member_gaglist_item_gag_icon);
					break;
				case -1:

					break;
				default:
					holder.member_speaking_status.setText(members.getSpeakingStatus() + "");
					break;
				}

				setForm(holder.user_login_from, members);
			}

			return convertView;
		}

		/**
		 * Chooses the login badge from the member type: 1 or 4 show the PC icon, 2, 5 or 6 show
		 * the Android icon, and every other value clears it.
		 */
		private void setForm(ImageView view, RoomMember member) {

			switch(member.getMemberType()) {
			case 0:
			case 3:
			case 31:
				view.setBackgroundDrawable(null);
				break;
			case 1:
			case 4:
				view.setBackgroundResource(R.drawable.login_from_pc);
				break;
			case 2:
			case 5:
			case 6:
				view.setBackgroundResource(R.drawable.login_from_android);
				break;
			default:
				view.setBackgroundDrawable(null);
			}
		}
		/**
		 * Caches the child views of one grid cell; it is stored as the cell's tag.
		 */
		class ViewHolder {
			public ImageView tv_room_member_job;				// 担任职务
			public TextView tv_room_member_post;
			public TextView tv_room_member_uname;				// 用户名字
			public ImageView siv_room_member_head;				// 用户头像
			public ImageView user_login_from;					// 用户登录类型
			public TextView member_speaking_status;				// 禁言状态
		}
	}

}
