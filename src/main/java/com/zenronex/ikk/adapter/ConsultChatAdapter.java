/*
 * Holds the consultation chat messages in display order, oldest first, and binds each one to a
 * sent or a received row layout. Ordinary messages are appended by addMessage, but a STAT_MSG is
 * folded into the course info of the latest message instead of getting its own row, and
 * addHistoryMessages puts older pages in front. getView resets each recycled row and then shows a
 * time header, an optional course or school card, and a body chosen by message type. Long-pressing
 * the plain text of a normal message opens one shared popup that copies selectedText to the
 * clipboard. Question taps go to the listener given to setListener.
 */
package com.zenronex.ikk.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.consult.ConsultChatFragment;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.activity.school.SchoolDetailActivity;
import com.zenronex.ikk.dialog.FixShowPopWindow;
import com.zenronex.ikk.net.protocol.chat.ChatCourseInfo;
import com.zenronex.ikk.net.protocol.chat.ChatIdentityInfo;
import com.zenronex.ikk.net.protocol.chat.SchoolChatMsg;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.RichTextSegment;
import com.zenronex.ikk.utils.ValidationUtils;
import com.zenronex.ikk.view.MyListView;
import com.zenronex.ikk.view.TextViewForLongClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ConsultChatAdapter extends BaseChatAdapter {

	/**
	 * String resource with a MSG placeholder that getView fills with an auto-reply text.
	 */
	private String autoMsgTemplate;
	/**
	 * String resource with QUESTION and ANSWER placeholders; ANSWER is filled with an empty string
	 * and the real answer is appended after it as rich content.
	 */
	private String selfServiceTemplate;
	/**
	 * Guarded by this adapter's monitor in the synchronized methods; index 0 is the oldest
	 * message.
	 */
	protected List<SchoolChatMsg> messages = new ArrayList<SchoolChatMsg>();
	private View copyView;
	/**
	 * Created once in the constructor and reused for every long-press.
	 */
	private PopupWindow copyPopup;
	private ConsultChatFragment.QuestionClickListener listener2;
	/**
	 * Full text of the last long-pressed message; it is set before the popup is shown and read by
	 * the copy button.
	 */
	private String selectedText;
	
	
	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	public ConsultChatAdapter(Context context) {
		super(context);
		this.initCopyPopup();
		autoMsgTemplate = context.getString(R.string.consult_auto_msg);
		selfServiceTemplate = context.getString(R.string.consult_self_service_answer);
	}

	/**
	 * Duplicates are detected with contains, so equality of SchoolChatMsg decides what counts as
	 * already present.
	 */
	public synchronized void addMessage(SchoolChatMsg message) {
		if(messages.contains(message)) {
			return;
		}
		// On an empty list a STAT_MSG takes the else branch and is added as a normal row.
		if(message.getMsgType() == SchoolChatMsg.MsgType.STAT_MSG && messages.size() > 0) {
			SchoolChatMsg aMsg;
			boolean canAppend = false,lastHasStat = false;
			// Scans backwards for the nearest earlier message that carries course info. A stat on
			// the very last message only sets lastHasStat, and the scan keeps going.
			for(int i = messages.size() - 1; i >= 0; i--) {
				aMsg = messages.get(i);
				if(aMsg.getStatisInfo() != null) {
					if(i != messages.size() - 1) {
						canAppend = true;
						if(lastHasStat) {//倒数第一个也是STAT消息
							SchoolChatMsg lastMsg = messages.get(messages.size() - 1);
							// Example: the list is A(X), B, C(Z) and a new stat Y arrives. The
							// scan stops at A. If Y's JSON equals X, C's card is cleared so the
							// same card is not shown twice; otherwise C's card becomes Y.
							if(aMsg.getStatisInfo().toJson().equals(message.getStatisInfo().toJson())) {
								lastMsg.setStatisInfo(null);
							} else {
								lastMsg.setStatisInfo(message.getStatisInfo());
							}
						} else {
							// If the last message has no card, it gets the new one only when the
							// statis value differs from the earlier card's, so a repeated stat
							// adds nothing.
							if(!aMsg.getStatisInfo().getStatis().equals(message.getStatisInfo().getStatis())) {
								messages.get(messages.size() - 1).setStatisInfo(message.getStatisInfo());
							}
						}
						break;
					} else {
						lastHasStat = true;
					}
				}
			}
			// No earlier card was found, either because there is none or because only the last
			// message has one, so the last message takes the new stat unconditionally.
			if(!canAppend) {
				aMsg = messages.get(messages.size() - 1);
				aMsg.setStatisInfo(message.getStatisInfo());
			}
		} else {
			messages.add(message);
		}
	}
	
	/**
	 * Prepends the older messages so index 0 stays the oldest. Unlike addMessage, there is no
	 * duplicate check here.
	 */
	public synchronized void addHistoryMessages(ArrayList<SchoolChatMsg> historys) {
		if(messages.size() > 0) {
			messages.addAll(0, historys);
		} else {
			messages.addAll(historys);
		}
	}
		
	public synchronized SchoolChatMsg getFirstMessage() {
		if(messages.size() > 0) {
			return messages.get(0);
		}
		// Returned when the list is empty.
		return null;
	}
	
	@Override
	public synchronized int getCount() {
		return messages.size();
	}

	public synchronized SchoolChatMsg getMessage(int position) {
		return messages.get(position);
	}

	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Matches the two layouts inflated in getView, so the ListView only hands back a
		// convertView from the same side.
		return getMessage(position).isSelfSent() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SchoolChatMsg msg = getMessage(position);
		ChatViewHolder holder;
		if (convertView == null) {
			if (msg.isSelfSent()) {
				convertView = View.inflate(context, R.layout.item_consult_msg1, null);//发送的消息
			} else {
				convertView = View.inflate(context, R.layout.item_consult_msg2, null);//接收的消息
			}
			holder = new ChatViewHolder();
			holder.userNameText = (TextView) convertView.findViewById(R.id.msg_user_name);
			holder.userIcon = (ImageView) convertView.findViewById(R.id.msg_user_icon);
			holder.msgText = (TextView) convertView.findViewById(R.id.msg_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.msg_time);
			holder.sendFailText = (TextView) convertView.findViewById(R.id.msg_text_send_fail);
			holder.textContainer = convertView.findViewById(R.id.rl_msg_text);
			holder.msgContainer = convertView.findViewById(R.id.chat_msg_container);
			holder.questionContainer = convertView.findViewById(R.id.rl_msg_questions);
			holder.questionList = (MyListView) convertView.findViewById(R.id.question_lv);
			holder.statisContainer = convertView.findViewById(R.id.chat_statis);
			holder.statisCourseIcon = (ImageView) convertView.findViewById(R.id.chat_statis_course_icon);
			holder.statisCourseName = (TextView) convertView.findViewById(R.id.chat_statis_course_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}
		// Every optional part is hidden and the question list is detached first, because a
		// recycled row may still show the previous message's state.
		holder.statisContainer.setVisibility(View.GONE);
		holder.msgContainer.setVisibility(View.GONE);
		holder.timeText.setVisibility(View.GONE);
		// Null checks are needed because findViewById returns null for views the inflated layout
		// lacks.
		if(holder.questionContainer != null) {
			holder.questionContainer.setVisibility(View.GONE);
		}
		if(holder.questionList != null) {
			holder.questionList.setAdapter(null);
			holder.questionList.setOnItemClickListener(null);
		}
		
		
		if(shouldShowTime(position)) {
			holder.timeText.setVisibility(View.VISIBLE);
			formatTime(holder.timeText, msg.getSentTime());
		}
		
		if(msg.getStatisInfo() != null) {
			ChatCourseInfo aStatis = msg.getStatisInfo();
			holder.statisContainer.setVisibility(View.VISIBLE);
			
			String courseName;
			String courseIcon;
			// The course info's own name and image are used only when both are present. Otherwise
			// both come from the resolved course or school identity, so the name and the icon
			// never mix sources.
			if(!TextUtils.isEmpty(aStatis.getName()) && !TextUtils.isEmpty(aStatis.getImageUrl())) {
				courseName = aStatis.getName();
				courseIcon = aStatis.getImageUrl();
			} else {
				ChatIdentityInfo info = getTargetInfo(aStatis);
				courseName = info.nickname;
				courseIcon = info.avatarUrl;
			}
			ImageLoaderHelper.getInstance().loadCourseIconWithRadius(courseIcon, holder.statisCourseIcon, DimensionUtil.dpToPx(3));
			holder.statisCourseName.setText(courseName);
			// The tag is read by the click listener at tap time, so a recycled row opens its
			// current course.
			holder.statisContainer.setTag(aStatis);
			bindDetailClick(holder.statisContainer);
		}
		
		if (msg.getMsgType() != SchoolChatMsg.MsgType.STAT_MSG ) {
			holder.msgContainer.setVisibility(View.VISIBLE);
		}
		
		// A normal message with empty text shows no bubble, only its time and card.
		if(msg.getMsgType() == SchoolChatMsg.MsgType.NOMAL_MSG && TextUtils.isEmpty(msg.getChatMsg())) {
			holder.msgContainer.setVisibility(View.GONE);
		}
		
		ChatIdentityInfo info = getSenderInfo(msg);
		// Only USER identities fill the name and the avatar; other identities leave those views
		// untouched.
		if(info.identity == ChatIdentityInfo.Identity.USER) {
			loadAvatar(holder.userIcon, info);
			holder.userNameText.setText(info.nickname);
		}
		
		// Cleared because the branches below append to the text instead of replacing it.
		holder.msgText.setText("");
		holder.msgText.setOnLongClickListener(null);
		if(msg.getMsgType() == SchoolChatMsg.MsgType.AUTO_MSG) {
			//自动回复
			holder.msgText.setLineSpacing(0, 1.2f);
			String text = ValidationUtils.replaceAllPair(autoMsgTemplate, "MSG", msg.getChatMsg());
			holder.msgText.setText(Html.fromHtml(text));
		} else if(msg.getMsgType() == SchoolChatMsg.MsgType.QUESTION_MSG) {
			//您可以咨询:
			if(holder.questionContainer != null) {
				holder.questionContainer.setVisibility(View.VISIBLE);
				if(holder.questionList != null) {
					if (msg.getQuestions() != null) {
						// A new QuestionAdapter is made on each bind. If there are no questions,
						// the list keeps the null adapter set above.
						holder.questionList.setAdapter(new QuestionAdapter(msg.getQuestions()));
					}
				}
			}
			
		} else if(msg.getMsgType() == SchoolChatMsg.MsgType.ANSWER_MSG) {
			//自助解答
			if(msg.getQuestion() != null) {
				SchoolChatMsg.Question question = msg.getQuestion();
				holder.msgText.setLineSpacing(0, 1.5f);
				// The template shows the question with an empty answer slot. The answer is then
				// stored as the message text and rendered as segments after it.
				String text = ValidationUtils.replaceAllInOrder(selfServiceTemplate, new String[] {"QUESTION", "ANSWER"}, new String[] {question.question,""});
				holder.msgText.append(Html.fromHtml(text));
				msg.setChatMsg(question.answer);
				renderContent(holder.msgText, msg.getContentParts(), msg.getMsgType());
			}			
		} else {
			// Line spacing is reset because the other branches change it on views that may be
			// recycled.
			holder.msgText.setLineSpacing(0, 1.0f);
			renderContent(holder.msgText, msg.getContentParts(), msg.getMsgType());
		}

		holder.sendFailText.setVisibility(View.GONE);
		holder.sendFailText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	
	/**
	 * Opens the course page when courseId is greater than 0, otherwise the school page for the
	 * sid.
	 */
	private void bindDetailClick(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Object obj = arg0.getTag();
				if(obj != null && obj instanceof ChatCourseInfo) {
					ChatCourseInfo aInfo = (ChatCourseInfo) obj;
					if(aInfo.getCourseId() > 0) {
						CourseDetailActivity.start(context, aInfo.getSid(), aInfo.getCourseId());
					} else {
						SchoolDetailActivity.start(context, aInfo.getSid());
					}
				}
			}
		});
	}
	
	/**
	 * Views looked up once when the row is inflated; questionContainer and questionList may be
	 * null.
	 */
	class ChatViewHolder {
		ImageView userIcon;
		TextView userNameText;
		TextView msgText;
		TextView timeText;
		TextView sendFailText;
		View textContainer;
		public View msgContainer;
		View questionContainer;
		MyListView questionList;
		TextView statisCourseName;
		ImageView statisCourseIcon;
		View statisContainer;
	}

	
	/**
     * 默认3分钟的消息显示一个时间
     */
    private boolean shouldShowTime(int position) {
    	// Sent times are in seconds, as formatTime multiplies by 1000, and the first row always
    	// gets a time. Example: with the previous message at 1000, a message at 1179 gives a diff
    	// of 179 and no header, while one at 1180 shows the header.
    	if(position > 0) {
    		SchoolChatMsg message = getMessage(position);
    		SchoolChatMsg previous = getMessage(position - 1);
    		int diff = message.getSentTime() - previous.getSentTime();
    		return diff >= 180;
    	}    	
    	return true;
    }
    
    
    private ChatIdentityInfo getSenderInfo(SchoolChatMsg message) {
    	// Locks the shared identity cache so the lookup does not interleave with other users of
    	// it.
    	synchronized (identityCache) {
    		return resolveIdentity(message.getSourceUid(), 0, ChatIdentityInfo.Identity.USER);
		}
    }

	private ChatIdentityInfo getTargetInfo(ChatCourseInfo info) {
    	synchronized (identityCache) {
	    	// A course is resolved by its courseId with the sid as the second argument; otherwise
	    	// the sid alone is resolved as a SCHOOL.
	    	if(info.getCourseId() > 0) {
	    		return resolveIdentity(info.getCourseId(), info.getSid(), ChatIdentityInfo.Identity.COURSE);
	    	} else {
	    		return resolveIdentity(info.getSid(), 0, ChatIdentityInfo.Identity.SCHOOL);
	    	}
    	}
    }
    
	/**
	 * Segment types: 1 is text with emoji, 2 is HTML and 3 is a link. Unknown types are skipped,
	 * and null segments leave the view as it is.
	 */
	private void renderContent(TextView view, ArrayList<RichTextSegment> segments, SchoolChatMsg.MsgType msgType) {
		if(segments == null) {
			return;
		}
		boolean hasHtml = false;
		for (RichTextSegment segment : segments) {
			if (segment.type == 1) {
				view.append(RichTextSegment.buildEmojiSpannable(segment.text));
			} else if (segment.type == 2) {
				appendHtml(view, segment.text);
				hasHtml = true;
			} else if(segment.type == 3) {
				appendLink(view, segment.text);
			}
		}
		
		if(!hasHtml) {//不包含html内容，监听长按事件
			// The cast requires msgText in the layouts to be a TextViewForLongClick.
			if(msgType == SchoolChatMsg.MsgType.NOMAL_MSG) {//仅仅对普通消息
				((TextViewForLongClick) view).setLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// Copies the whole displayed text, not a selection.
						selectedText = ((TextView)v).getText().toString();
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						// Centres the popup on the view, taking the popup as 65dp wide, and places
						// it one view-height above the view's top.
						copyPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth()/2 - DimensionUtil.dpToPx(65)/2, location[1] - v.getHeight());
						return false;
					}
				});
			}
		}
	}

	/**
	 * Other year gives year/date time, today gives the time only, the previous day gives 昨天 and
	 * the time, and any other day gives date time. The previous-day check uses day-of-year within
	 * the same year, so the last day of a year seen on the first of the next gets the year form.
	 */
	private void formatTime(TextView textView, int timestamp) {
		StringBuilder builder = new StringBuilder();
		Calendar httpDate = Calendar.getInstance();
		// The 1000L literal makes the product a long, so seconds past the int millisecond range do
		// not overflow.
		httpDate.setTimeInMillis(timestamp * 1000L);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		
		int httpDay = httpDate.get(Calendar.DAY_OF_YEAR);
		int nowDay = now.get(Calendar.DAY_OF_YEAR);
		
		if(httpDate.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			//往年: 年/日期 时间
			builder.append(httpDate.get(Calendar.YEAR));
			builder.append("/");
			appendDate(builder, httpDate);
			builder.append(" ");
			appendTime(builder, httpDate);
			
		} else if(httpDay == nowDay) {
			//当天: 时间
			appendTime(builder, httpDate);
			
		} else if(httpDay + 1 == nowDay) {
			//昨天: 昨天 时间
			builder.append("昨天 ");
			appendTime(builder, httpDate);
			
		} else {
			//当年: 日期 时间
			appendDate(builder, httpDate);
			builder.append(" ");
			appendTime(builder, httpDate);
			
		}
		textView.setText(builder.toString());
	}

	@Override
	public int getItemType() {
		return 1006;
	}
	
	/**
	 * Lists the suggested questions of a question message. A tap passes that question to
	 * listener2, which is read at click time, so a listener set later still applies.
	 */
	class QuestionAdapter extends BaseAdapter {
		
		private ArrayList<SchoolChatMsg.Question> questions;
		public QuestionAdapter(ArrayList<SchoolChatMsg.Question> questions) {
			super();
			this.questions = questions;
		}

		@Override
		public Object getItem(int position) {
			return getQuestion(position);
		}
		@Override
		public int getCount() {
			return questions.size();
		}
		
		public SchoolChatMsg.Question getQuestion(int position) {
			return questions.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SchoolChatMsg.Question question;
			TextView hintText;
			if(convertView == null) {
				// The tag holds the TextView itself, not a holder object.
				convertView = View.inflate(context, R.layout.v2_item_consult_msg_question, null);
				hintText = (TextView) convertView.findViewById(R.id.question_tv);
				convertView.setTag(hintText);
			} else {
				hintText = (TextView) convertView.getTag();
			}
			question = getQuestion(position);
			hintText.setText("- " + question.question);
			// The listener is replaced on every bind, so a recycled row reports its current
			// question.
			hintText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(listener2 != null) {
						listener2.onQuestionClick(question);
					}
				}
			});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}
	}
	
	private void initCopyPopup() {
		View contentView = View.inflate(context, R.layout.popup_msg_copy, null);
		copyView = contentView.findViewById(R.id.tv_copy);
		
		// Focusable but not outside-touchable. The transparent drawable gives the window a
		// background with no visible fill.
		copyPopup = new FixShowPopWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
		copyPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		copyPopup.setOutsideTouchable(false);
		copyPopup.setAnimationStyle(R.style.PopDownMenuRight);
		copyPopup.setTouchable(true);
		copyPopup.setFocusable(true);
		copyPopup.update();

		copyView.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
				// The copy runs only on Honeycomb or later, but the popup closes either way; the
				// text is trimmed first.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
					cmb.setText(selectedText.trim());
				}				
				copyPopup.dismiss();
			}
		});
	
	}
	
	public void setListener(ConsultChatFragment.QuestionClickListener listener) {
		this.listener2 = listener;
	}
}
