/*
 * Bottom bar with a chat entry and a voice button that pass taps to callbacks set from outside.
 * setTextEnabled switches the chat hint and the enabled state. setVoiceEnabled, accepted only for
 * room type 1, swaps the voice icon and colour, and onClick checks the room type and that flag
 * before the voice callback is reached.
 */
package com.zenronex.ikk.mediaroom.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.mediaroom.MediaRoomActivity;
import com.zenronex.ikk.mediaroom.listener.ChatInputCallback;
import com.zenronex.ikk.mediaroom.listener.SpeakAnchorCallback;

/**
 * 教室底部控件
 * 文本输入  语音说话
 */
public class RoomInteractionFragment extends Fragment implements View.OnClickListener{

	private TextView textView, voiceView;
	private ChatInputCallback textListener;
	private SpeakAnchorCallback voiceListener;

	/**
	 * Voice taps from room type 3 always end in a toast. Only room type 1 can have voice enabled
	 * through setVoiceEnabled.
	 */
	private int roomType;

	private boolean voiceEnabled = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_media_room_interaction,null);
		bindViews(root);
		return root;
	}

	private void bindViews(View root){
		textView = (TextView) root.findViewById(R.id.room_interaciton_text);
		voiceView = (TextView) root.findViewById(R.id.room_interaciton_voice);
		bindClickListeners();
	}

	/**
	 * Returns the voice button, which is bound only once onCreateView has run.
	 */
	public View getVoiceView(){
		return voiceView;
	}

	private void bindClickListeners(){
		textView.setOnClickListener(this);
		voiceView.setOnClickListener(this);
	}

	/**
	 * Call before setVoiceEnabled, which ignores the flag for every room type except 1.
	 */
	public void setRoomType(int roomType){
		this.roomType = roomType;
	}

	@Override public void onClick(View v) {
		switch (v.getId()){
			case R.id.room_interaciton_text:
				if (textListener != null) textListener.onChatInput();
				break;
			case R.id.room_interaciton_voice:
				// The room type is checked before the enabled flag, so room type 3 always gets this
				// toast rather than the second one.
				if (roomType == 3){
					((MediaRoomActivity)getActivity()).showToast("live直播暂未开通该功能");
					return;
				}
				if (!voiceEnabled){
					((MediaRoomActivity)getActivity()).showToast("老师未开启该功能");
					return;
				}
				if (voiceListener != null) voiceListener.onSpeakAnchor(v);
				break;
		}
	}

	/**
	 * Needs the views from onCreateView; a disabled chat entry shows a notice instead of the
	 * invitation text.
	 */
	public void setTextEnabled(boolean textEnabled){
		if (textEnabled)
            textView.setText("快来和老师互动吧~");
        else
            textView.setText("教室中已经禁止发送文本内容，请专心听课吧！");
		textView.setEnabled(textEnabled);
	}

	public void setVoiceEnabled(boolean voiceEnabled) {
		// For any other room type voiceEnabled stays false, so their taps end at the second toast,
		// apart from room type 3.
		if (roomType != 1) return;
		this.voiceEnabled = voiceEnabled;
		if (voiceEnabled){
			Drawable img = getResources().getDrawable(R.drawable.room_speak_enable);
            // setCompoundDrawables needs bounds already set, so each icon is sized to its minimum
            // dimensions first; the enabled text colour is ARGB 255, 63, 182, 173 and the disabled
            // one is grey 171, 171, 171.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            voiceView.setCompoundDrawables( null, img, null, null);
			voiceView.setTextColor(Color.argb(255, 63, 182, 173));
		}else{
			Drawable img = getResources().getDrawable(R.drawable.room_speak_disable);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            voiceView.setCompoundDrawables(null, img, null, null);
			voiceView.setTextColor(Color.argb(255, 171, 171, 171));
		}
	}

	public void setTextListener(ChatInputCallback textListener) {
		this.textListener = textListener;
	}

	public void setVoiceListener(SpeakAnchorCallback voiceListener) {
		this.voiceListener = voiceListener;
	}
}
