/*
 * Popup over the live room that shows one of three panels for the user's speaking state: speaking,
 * waiting in the raise-hand queue, or not queued. updateState picks the panel and fills it from
 * the queue id list held by CourseManager, through updateMyPosition for the user's own place and
 * updateQueue for the queue preview. The buttons either notify the SpeakActionListener and
 * dismiss, or send a raise-hand request through NetCommand. The window is 130 by 135 dp and does
 * not take focus.
 */
package com.zenronex.ikk.mediaroom.pop;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.dialog.FixShowPopWindow;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.message.CourseManager;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.ValidationUtils;

import java.util.ArrayList;

public class RoomSpeakPopupWindow extends FixShowPopWindow implements View.OnClickListener{
	private Context context;

	private View speakingContainer;
	private View unintoQueContainer;
	private View intoQueContainer;
	private View queContainer;

	private AnimationDrawable speakingAnim;
	private ImageView queImage1;
	private ImageView queImage2;
	private ImageView queImage3;
	private TextView queCountText;
	private ImageView myselfImage;
	private TextView aboveCountText;
	
	private String queCountFormat;
	private String aboveCountFormat;
	/**
	 * Called when the user ends speaking or leaves the queue; it may be null, and then those
	 * buttons only dismiss the popup.
	 */
	private SpeakActionListener listener;
	
	private View anchorView;
	private int xOffset;
	private int yOffset;
	private int gravity;

	public RoomSpeakPopupWindow(Context context) {
		super(context);
		this.context = context;
		initWindow();
		initViews(context);
	}

	/**
	 * The window is touchable but not focusable, so key events stay with the activity behind it.
	 */
	private void initWindow() {
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(false);
		this.setAnimationStyle(R.style.PopTopMenuRight);
		this.setTouchable(true);
		this.setFocusable(false);
		this.update();
	}

	private void initViews(Context context) {
		// Both format strings hold a COUNT placeholder that updateQueue and updateMyPosition
		// replace before rendering the result as HTML.
		this.queCountFormat = context.getString(R.string.room_speak_que_count);
		this.aboveCountFormat = context.getString(R.string.room_speak_above_me_count);
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.popup_room_speak, null);
		setContentView(root);
		setWidth(DimensionUtil.dpToPx(130.0F));
		setHeight(DimensionUtil.dpToPx(135.0F));

		this.speakingContainer = root.findViewById(R.id.pop_room_speaking_container);
		this.unintoQueContainer = root.findViewById(R.id.pop_room_speak_unintoque_container);
		this.queContainer = root.findViewById(R.id.pop_room_speak_unintoque_que_container);
		this.intoQueContainer = root.findViewById(R.id.pop_room_speak_intoque_container);
		
		ImageView speakIcon = (ImageView) root.findViewById(R.id.pop_room_speaking_tips);
		// The icon in the layout must hold an AnimationDrawable, or this cast throws
		// ClassCastException during construction.
		this.speakingAnim = (AnimationDrawable) speakIcon.getDrawable();

		this.queImage1 = (ImageView) root.findViewById(R.id.pop_room_speak_que1);
		this.queImage2 = (ImageView) root.findViewById(R.id.pop_room_speak_que2);
		this.queImage3 = (ImageView) root.findViewById(R.id.pop_room_speak_que3);
		this.queCountText = (TextView) root.findViewById(R.id.pop_room_speak_que_count);
		
		this.myselfImage = (ImageView) root.findViewById(R.id.pop_room_speak_myself);
		this.aboveCountText = (TextView) root.findViewById(R.id.pop_room_speak_above_count);
		
		root.findViewById(R.id.pop_room_speak_end).setOnClickListener(this);
		root.findViewById(R.id.pop_room_speak_exit_que).setOnClickListener(this);
		root.findViewById(R.id.pop_room_speak_jion_que).setOnClickListener(this);
	}

	/**
	 * Ending a speech also stops the speaking animation, while leaving the queue only notifies and
	 * dismisses. Joining sends the raise-hand command and leaves the popup open, so the panel
	 * changes only when updateState is called again.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.pop_room_speak_end:
			this.speakingAnim.stop();
			if(this.listener != null) {
				listener.onSpeakClosed();
			}
			dismiss();
			break;
		case R.id.pop_room_speak_exit_que:
			if(this.listener != null) {
				listener.onSpeakClosed();
			}
			dismiss();
			break;
		case R.id.pop_room_speak_jion_que:
			NetCommand.getInstance().sendRaiseHand();
			break; 
		}
	}
	
	/**
	 * All three panels are hidden first, so exactly one is visible for states 0, 1 and 2. Any
	 * other value leaves all three hidden.
	 */
	public void updateState(int state) {
		speakingContainer.setVisibility(View.GONE);
		unintoQueContainer.setVisibility(View.GONE);
		intoQueContainer.setVisibility(View.GONE);
		switch(state) {
		case 0:
			// 用户正在发言
			speakingAnim.start();
			speakingContainer.setVisibility(View.VISIBLE);
			break;
		case 1:
			// 用户已经发送了请求，并且正在排队
			intoQueContainer.setVisibility(View.VISIBLE);
			updateMyPosition();
			break;
		case 2:
			// 用户未正在排队或发言
			speakingAnim.stop();
			unintoQueContainer.setVisibility(View.VISIBLE);
			updateQueue(CourseManager.getInstance().getSentIds());
			break;
		}
	}
	
	/**
	 * The user's index in the queue equals the number of people ahead, so index 2 shows a count of
	 * 2. If the session id is not in the list, the avatar is still loaded but the text keeps its
	 * previous value.
	 */
	public void updateMyPosition() {
		loadAvatar(myselfImage, IkkApp.getInstance().getSessionId());
		ArrayList<Long> sentIds = CourseManager.getInstance().getSentIds();
		int position = sentIds.indexOf(IkkApp.getInstance().getSessionId());
		if(position == -1) {
			return;
		}
		String countStr = aboveCountFormat;
		countStr = ValidationUtils.replaceAllPair(countStr, "COUNT", "" + position);
		this.aboveCountText.setText(Html.fromHtml(countStr));
	}
	
	/**
	 * The count text always shows the full list size. With one entry only the first avatar is
	 * shown. With two or more, all three image views are shown and the first two get avatars. An
	 * empty list hides the preview container.
	 */
	public void updateQueue(ArrayList<Long> users) {
		String countStr = queCountFormat;
		countStr = ValidationUtils.replaceAllPair(countStr, "COUNT", "" + users.size());
		this.queCountText.setText(Html.fromHtml(countStr));
		
		this.queImage2.setVisibility(View.GONE);
		this.queImage3.setVisibility(View.GONE);
		this.queImage1.setVisibility(View.GONE);
		this.queContainer.setVisibility(View.VISIBLE);
		if(users.size() == 1) {
			this.queImage1.setVisibility(View.VISIBLE);
			loadAvatar(queImage1, users.get(0));
		} else if(users.size() >= 2) {
			this.queImage1.setVisibility(View.VISIBLE);
			this.queImage2.setVisibility(View.VISIBLE);
			this.queImage3.setVisibility(View.VISIBLE);
			loadAvatar(queImage1, users.get(0));
			loadAvatar(queImage2, users.get(1));
		} else {
			this.queContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A drawable cached by CourseManager is used directly. Otherwise the avatar URL is built from
	 * the uid and handed to ImageLoaderHelper to fill the view.
	 */
	private void loadAvatar(ImageView image, long uid) {
		Drawable avatar = CourseManager.getInstance().getUserIcon(uid);
		if(avatar == null) {
			String url = ServiceApi.buildAvatarUrl(uid, true);
			ImageLoaderHelper.getInstance().loadUserIcon(url, image);
		} else {
			image.setImageDrawable(avatar);
		}
	}
	
	/**
	 * After showing, stores the anchor, gravity and offsets of this call in fields.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		this.anchorView = parent;
		this.xOffset = x;
		this.yOffset = y;
		this.gravity = gravity;
	}
	
	public void setListener(SpeakActionListener listener) {
		this.listener = listener;
	}
	
	public interface SpeakActionListener {
		public void onSpeakClosed();
	}
}
