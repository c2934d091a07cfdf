/*
 * Runs the search-entry screen: a search box with typing, keyboard and voice input, a grid of
 * recent keywords kept in a local history store, and a group of hot-word buttons loaded from the
 * server. onResume fetches hot words through ServiceApi, and the fetched list goes through
 * showHotWords into updateHistory(1). That step reads the recent keys on a background task,
 * refreshes the grid through the handler, then toggles both containers and rebuilds the buttons.
 * Every path that picks a keyword ends in startSearch, which records it, opens
 * SearchCourseFragment and finishes this activity. The activity field is set in onAttach and
 * cleared in onDetach, and the async callbacks check it before touching the UI.
 */
package com.zenronex.ikk.course.search.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.evrira.doyao.common.widget.ToastUtil;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.ToolBarSearchFragment;
import com.zenronex.ikk.api.WeakAsyncTask;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.course.search.adapter.HistoryAdapter;
import com.zenronex.ikk.course.search.adapter.HotWordAdapter;
import com.zenronex.ikk.dao.SreachHistoryDao;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.DialogUtils;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.view.MyGridView;
import com.zenronex.ikk.view.custom.CategoryRadioGroup;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 搜索历史
 */
public class SearchHistoryFragment extends ToolBarSearchFragment {
	private final String TAG = SearchHistoryFragment.class.getSimpleName();
	private View hotKeysContainer;
	/**
	 * Filled only by showHistoryList, which shows the list in historyListView through
	 * historyListAdapter.
	 */
	ArrayList<String> historyWords = new ArrayList<String>();
	private ListView historyListView;
	private HotWordAdapter historyListAdapter;
	private CategoryRadioGroup hotWordGroup;
	/**
	 * Shared list of hot words: showHotWords refills it in place and the hot-word buttons index
	 * into it when clicked.
	 */
	private ArrayList<String> hotWords = new ArrayList<String>();
	private View historyContainer;
	private InputMethodManager inputMethodManager;
	RxPermissions rxPermissions;
	// 最近几个搜索的关键字
	ArrayList recentKeys = new ArrayList();
	private MyGridView lastGridView;
	HistoryAdapter historyAdapter;
	private Activity activity;

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared here so the async task and network callbacks can tell the fragment is gone and
		// skip UI work.
		this.activity = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the activity stored by onAttach, which runs before onCreate, so it is already set
		// here.
		rxPermissions = new RxPermissions(activity);
		historyDao = new SreachHistoryDao(activity);
		SkeletonHelper.onEvent(activity, "搜索历史页面");

		// Arguments choose the start mode. "is_voice" opens the recognizer at once; otherwise
		// "hot_words" preloads keyword, which initViews later reads to enable the search button.
		Bundle arg = getArguments();
		if (arg != null) {
            if (arg.getBoolean("is_voice")) {
                startVoiceInput();
            } else {
                keyword = arg.getString("hot_words");
                showKeyboardDelayed();
            }
		}
	}
	
	protected String keyword = null;
	SreachHistoryDao historyDao;

	/**
	 * 创建内容区域视图
	 */
	@Override
	protected View createContentView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View layout = inflater.inflate( R.layout.app_search_history_fragment,  null );
		// Cached so the editor-action and voice-result paths can hide the keyboard later.
		inputMethodManager = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews(layout);
		initListeners(layout);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so hot words and history refresh whenever the page returns to the
		// foreground. A null key with type 30 sends the response to showHotWords.
		requestHotWords(null, 30);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = (Activity)context;
	}

	private void initViews(View layoutView) {
		// Both containers start hidden and only become visible in updateHistory once there is data
		// for them.
		showSearchView();
		historyContainer = layoutView.findViewById(R.id.ll_search_his_container);
		historyContainer.setVisibility(View.GONE);
		hotKeysContainer = layoutView.findViewById(R.id.ll_hot_keys_container);
		hotKeysContainer.setVisibility(View.GONE);
		hotWordGroup = (CategoryRadioGroup)hotKeysContainer.findViewById(
				R.id.hot_word_group);
		
		// 最近搜索内容
		TextView delHistoryText = (TextView) layoutView.findViewById(R.id.tv_delete_his);
		delHistoryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				DialogUtils.showNoticeDialogWithCancel( false, activity, "确定清除搜索历史吗？", "取消", new DialogUtils.ClickAction() {
					@Override
					public void onClick() {
					}
				}, "清除", new DialogUtils.ClickAction() {
					@Override
					public void onClick() {
						// Action 2 empties the stored history and clears the grid.
						updateHistory(2, null);
					}
				} );
			}
		});
		lastGridView = (MyGridView) layoutView.findViewById(R.id.last_gridview);
		historyAdapter = new HistoryAdapter(activity, recentKeys);
		lastGridView.setAdapter(historyAdapter);
		// 点击历史关键字
		lastGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){
				// The keyword comes from the adapter's current list, which the handler keeps in
				// step with recentKeys.
				keyword = historyAdapter.getKeyword(position);
				startSearch(keyword);
			}
		});
		// 点击放大镜搜索
		searchText.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				keyword = searchEdit.getText().toString();
				if (!TextUtils.isEmpty( keyword )) {
					startSearch(keyword);
				} else {
					showToast( "请输入搜索关键词" );
				}
			}
		} );
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);// 设置输入法上搜索按钮
		searchEdit.setFocusable( true );
		searchEdit.requestFocus();
		searchEdit.setFocusableInTouchMode( true );

		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch( View v, MotionEvent event ) {
				return false;
			}
		});
		
		searchEdit.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		// keyword may already hold the "hot_words" argument here, because onCreate runs before the
		// content view is built.
		if ( TextUtils.isEmpty( keyword ) ) {
			searchText.setEnabled( false );
		} else {
			searchText.setEnabled( true );
		}
	}

	private void showKeyboardDelayed() {
		// Schedules only when the window's soft input mode is not 4. The 300 ms delay lets the
		// edit field attach and take focus before showSoftInput; any exception is logged rather
		// than thrown.
		if (activity.getWindow().getAttributes().softInputMode != 4) {
			 new Timer().schedule(new TimerTask() {
			 @Override
			public void run() {
	            try {
	            	InputMethodManager imm = (InputMethodManager)activity.getSystemService( Context.INPUT_METHOD_SERVICE );
	                imm.showSoftInput(searchEdit, 0);
	            } catch (Exception e) {
	              Log.i("popKeyBoard", "" + e.toString());
	            }
			}
		 }, 300);
		}
	}
	
	protected void initListeners( View layoutView ) {
		// Keeps three things in step with the text: the search button is enabled only for
		// non-blank input, clear and voice swap visibility, and keyword tracks the trimmed text on
		// every edit.
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged( CharSequence charSequence, int start, int before, int count ) {
				if ( TextUtils.isEmpty( charSequence.toString().trim() ) ) {
					searchText.setEnabled( false );
				} else {
					searchText.setEnabled( true );
				}
			}

			public void beforeTextChanged( CharSequence charSequence, int start, int count, int after ) {
				searchEdit.setCursorVisible( true );
			}

			public void afterTextChanged( Editable editable ) {
				if ( TextUtils.isEmpty( editable.toString().trim() ) ) {
					clearButton.setVisibility( View.GONE );
					voiceButton.setVisibility( View.VISIBLE );
				} else {
					clearButton.setVisibility( View.VISIBLE );
					voiceButton.setVisibility( View.GONE );
				}
				keyword = editable.toString().trim();
				
				if ( TextUtils.isEmpty( keyword ) ) {
					clearButton.setVisibility( View.GONE );
					voiceButton.setVisibility( View.VISIBLE );
				}
			}
		});
		
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction( TextView textView, int actionId, KeyEvent keyEvent ) {
				// Accepts action id 0 as well as the search action. It always returns true, so the
				// editor never handles the action itself, even when the input is blank.
				if ( actionId == 0 || actionId == EditorInfo.IME_ACTION_SEARCH ) {
					// 来源为输入法的事件
					keyword = searchEdit.getText().toString().trim();
						if ( !TextUtils.isEmpty( keyword ) ) {
							// 收起键盘
							inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0 );
							activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
							startSearch( keyword );
						} else {
							showToast( "请输入搜索关键词" );
						}
				}
				return true;
			}
		});

		// Only these two buttons route to this fragment's onClick; the search text view and grid
		// have their own listeners in initViews.
		clearButton.setOnClickListener(this);
		voiceButton.setOnClickListener( this );
	}
	
	/**
	 * 启动语音输入
	 */
	private void startVoiceInput() {
		// The guard matters when this runs from onCreate, where the view holding searchEdit may
		// not be built yet.
		if (searchEdit != null) {
			searchEdit.setText( null );
		}
		// The success consumer launches the recognizer only when permission is granted. The
		// completion action shows the not-granted toast, so a denial produces a message and no
		// launch.
		rxPermissions.request(Manifest.permission.RECORD_AUDIO)
		.subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean aBoolean) throws Exception {
				if (aBoolean) {
					launchSpeechRecognizer();
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable e) throws Exception {
				Log.e(TAG, "onError", e);
			}
		}, new Action() {
			@Override
			public void run() throws Exception {
				Log.i(TAG, "OnComplete");
				if (!rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)) {
					Toast.makeText(activity, getString(R.string.att_audio_pemission_not), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void launchSpeechRecognizer() {
		Intent intent = new Intent();
		intent.setAction("com.baidu.action.RECOGNIZE_SPEECH");
		// Requests speech recognition through an implicit intent. 20481 is the request code that
		// onActivityResult matches to pick up the result.
		intent.putExtra("BaiduASRDigitalDialog_theme", 16777217);
		startActivityForResult(intent, 20481);
		SkeletonHelper.onEvent(activity.getApplicationContext(), "语音搜索点击");
	}

	/**
	 * 语音监听回调
	 * @param requestCode 请求识别
	 * @param resultCode 识别结果
	 * @param data 识别内容
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 20481) {
			if( resultCode == Activity.RESULT_OK && data != null ) {
				// Only the first recognition candidate is used. For example, if the result list is
				// ["java course。"], the full-width stop is removed and "java course" goes into the
				// box with the cursor at its end.
				ArrayList<String> resultKey = data.getStringArrayListExtra( "results_recognition" );
				if( resultKey != null && resultKey.size() > 0) {
					Log.i( "speechSDK", "resultKey=" + resultKey.get( 0 ) );
					if( resultKey != null && resultKey.size() > 0 ) {
						String contKey = resultKey.get( 0 ).replace( "。", "" );//content 为识别文字
						searchEdit.setText( contKey );
						searchEdit.setSelection( contKey.length() );
					}
					// Re-reads the field, trimmed, so a candidate that was only a full-width stop
					// leaves keyword empty and no search starts.
					keyword = searchEdit.getText().toString().trim();
					if ( !TextUtils.isEmpty( keyword ) ) {
						if (inputMethodManager != null) { //收起键盘
							inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
							activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						}
						startSearch(keyword);
						SkeletonHelper.onEvent(activity, "语音搜索");
					}
				} else {
					Log.i( "speechSDK", "resultKey=" + resultKey );
				}
			}
		}
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}

	@Override
	protected boolean isSearchEnabled() {
		return true;
	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
		// The network-retry button and the search text both take the trimmed field text and
		// search, or show a toast when it is blank.
		case R.id.btn_not_network:
			keyword = searchEdit.getText().toString().trim();
			if ( TextUtils.isEmpty( keyword ) ) {
				showToast( "请输入搜索关键词" );
			} else {
				startSearch( keyword );
			}
			break;
		case R.id.search_tv:
			keyword = searchEdit.getText().toString().trim();
			if ( TextUtils.isEmpty( keyword ) ) {
				showToast( "请输入搜索关键词" );
			} else {
				startSearch( keyword );
			}
			break;
		case R.id.right_icon_voice:
			startVoiceInput();
			break;
		case R.id.right_icon_clear:
			// Stops early if the activity is gone or finishing, since showKeyboardDelayed
			// dereferences it.
			if (this.activity == null || this.activity.isFinishing())
				return;
			keyword = null;
			searchEdit.getText().clear();
			showKeyboardDelayed();
			break;
		default:
			break;
		}
	}

	/**
	 * 读取、清除或添加搜索历史（1 读取，2 清除，3 添加）
	 */
	public void updateHistory(final int action, final String key) {
		// The container views are captured now, on the calling thread, and used later in
		// onPostTarget.
		final View mRecentLayout = getHotKeysContainer();
		final View mLayout = getHistoryContainer();
		new WeakAsyncTask<Void, Void, ArrayList<String>, SearchHistoryFragment>(this) {
			@Override
			protected void onPostTarget(SearchHistoryFragment target,ArrayList<String> result) {
				// runInBackground returns null in every branch, so result is always null here.
				// hotWords therefore keeps whatever showHotWords last put into it.
				if (activity == null || activity.isFinishing())return;
				if(action==2){
					ToastUtil.show(activity,R.string.cleared_all_sreach_data);
				}

				// Action 3 (add) updates only the grid through the handler; the visibility toggles
				// and button rebuild run for read and clear.
				if (action != 3) {
					if ((hotWords != null) && (result != null)) {
						hotWords.clear();
						hotWords.addAll(result);
					}

					if ((hotWords == null) || (hotWords.size() <= 0)) {
						Logger.error(TAG, "没有获取到热搜词");
						mRecentLayout.setVisibility(View.GONE);
					} else {
						mRecentLayout.setVisibility(View.VISIBLE);
					}

					if ((recentKeys == null) || (recentKeys.size() <= 0)) {
						Logger.error(TAG, "没有获取到搜索历史");
						mLayout.setVisibility(View.GONE);
					} else {
						historyAdapter.setKeywords(recentKeys);
						historyAdapter.notifyDataSetChanged();
						mLayout.setVisibility(View.VISIBLE);
					}

					showHotWordButtons(activity, hotWords);
				}
			}

			@Override
			protected ArrayList<String> runInBackground(SearchHistoryFragment target, Void... params) {
				// Returns early when the fragment has detached; onPostTarget repeats the same
				// check before touching views.
				if (activity == null || activity.isFinishing()) {
					return null;
				}

				Message aMessage = new Message();
				// History type 0 matches the type startSearch uses when it records a keyword.
				int type = 0;
				SreachHistoryDao historyDao = new SreachHistoryDao(activity);

				if (action == 1) {
					recentKeys = historyDao.getMaxFourKey(type);
					aMessage.what = 1;
					// The adapter is not touched on this thread; the message asks the handler to
					// apply the new recentKeys.
					handler.sendMessage(aMessage);

				} else if (action == 2) {
					// The grid is cleared through the handler before the stored keys are deleted.
					recentKeys = new ArrayList();
					aMessage.what = 1;
					handler.sendMessage(aMessage);
					historyDao.deleteAllKey(type);
				} else if(action==3){
					historyDao.add(key, type);
					// Re-reads the capped list after adding, so the grid shows the new key
					// together with the most recent entries.
					recentKeys = historyDao.getMaxFourKey(type);
					aMessage.what = 1;
					handler.sendMessage(aMessage);
				}
				return null;
			}
		}.execute(new Void[0]);
	}

	/**
	 * Built with the looper of the thread that constructs the fragment. A message with what == 1
	 * copies recentKeys into historyAdapter and redraws the grid.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if ( msg.what == 1 ) {
				historyAdapter.setKeywords( recentKeys );
				historyAdapter.notifyDataSetChanged();
			}
			super.handleMessage( msg );
		}
	};

	public View getHistoryContainer() {
		return historyContainer;
	}

	public View getHotKeysContainer () {
		return hotKeysContainer;
	}

	/**
	 * Results go to showHistoryList only when keyText is non-empty and oftenType is 0; otherwise
	 * they go to showHotWords. The one call here passes null and 30, so it takes the hot-word
	 * path. Failures are ignored, leaving the previous hot words on screen.
	 */
	private void requestHotWords(final String keyText, final int oftenType) {
		ServiceApi.requestSearch(keyText,
				oftenType, new WeakResponseHandler<SearchHistoryFragment>(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString, SearchHistoryFragment target) {
						ArrayList<String> result = parseWordList(responseString);

						if ((!TextUtils.isEmpty(keyText)) && (oftenType == 0)) {
							showHistoryList(result);
						} else {
							showHotWords(result);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, SearchHistoryFragment target) {
					}
				});

	}

	private void showHotWords(ArrayList<String> words) {
		// Refills the shared list in place, then runs a history read (action 1), whose post step
		// shows the containers and builds the buttons from hotWords.
		if ((hotWords == null) || (words == null)) {
			return;
		}

		hotWords.clear();
		hotWords.addAll(words);
		updateHistory(1, null);
	}

	private void showHistoryList(ArrayList<String> wordList) {
		if (wordList != null) {
			historyWords.clear();
			historyWords.addAll(wordList);
		}

		historyListView.setVisibility(View.VISIBLE);
		// The adapter is created once around historyWords. Later calls only refill that same list
		// and notify.
		if (historyListAdapter == null) {
			historyListAdapter = new HotWordAdapter(activity, historyWords);
			historyListView.setAdapter(historyListAdapter);
			historyListAdapter.notifyDataSetChanged();
		} else {
			historyListAdapter.notifyDataSetChanged();
		}
	}

	private ArrayList<String> parseWordList(String text) {
		ArrayList<String> wordList = new ArrayList<String>();
		// If parseArray yields null, an empty list is returned. Each element is cast to String, so
		// an array holding a non-string element throws ClassCastException.
		JSONArray datas = com.alibaba.fastjson.JSONArray.parseArray(text);

		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {
				wordList.add((String) datas.get(i));
			}

		}

		return wordList;
	}

	public void showHotWordButtons( Context context, ArrayList<String> hotWordsList ) {
		if( hotWordsList == null || hotWordsList.size() == 0 )
			return;

		// Old buttons are removed first, so repeated calls from onResume replace the buttons
		// rather than adding to them. Each button's id is its list index.
		hotWordGroup.setVisibility( View.VISIBLE );
		// 清除旧数据
		hotWordGroup.removeAllViews();
		// 设置横向距离、竖向距离
		hotWordGroup.setHorizontalSpacing( DimensionUtil.dpToPx( 15 ) );
		hotWordGroup.setVerticalSpacing( DimensionUtil.dpToPx( 8 ) );
		RadioButton radioBtn;
		int j = hotWordsList.size();
		for ( int i = 0; i < j; ++i ) {
			radioBtn = new RadioButton( context );
			radioBtn.setId( i );
			// 隐藏圆形按钮
			radioBtn.setButtonDrawable( new BitmapDrawable() );
			int h = DimensionUtil.dpToPx( 20 );
			int v = DimensionUtil.dpToPx( 11 );
			radioBtn.setPadding( h, v, h, v );//宽、高
			radioBtn.setBackgroundResource( R.drawable.recommend_btn_selector );
			radioBtn.setTextColor( context.getResources().getColor( R.color.color_888 ) );

			radioBtn.setText( hotWordsList.get( i ) );
			radioBtn.setGravity( Gravity.CENTER );
			radioBtn.setTextSize( TypedValue.COMPLEX_UNIT_SP, 12 );
			hotWordGroup.addView( radioBtn );
			final int idx = i;
			radioBtn.setOnClickListener( new View.OnClickListener() {
				public void onClick( View v ) {
					SreachHistoryDao dao = new SreachHistoryDao(activity );
					// 点击热门搜索
					keyword = hotWords.get(idx);
					startSearch( keyword );
				}
			} );
		}
	}

	/**
	 * 根据关键字启动搜索
	 */
	private void startSearch(final String keyword) {
		// Records the keyword synchronously with type 0 before navigating, so the next history
		// read shows it.
		historyDao.add(keyword, 0);

		Bundle bundle = new Bundle();
		bundle.putBoolean("is_voice", false);
		// Uses the same "is_voice" and "hot_words" keys that onCreate reads from its own
		// arguments.
		bundle.putCharSequence("hot_words", keyword);
		SimpleBackActivity.start(getActivity(), bundle, null, SearchCourseFragment.class);
		// Finishing the host removes this entry page, so Back from the results does not return to
		// it.
		getActivity().finish();
	}

	@Override
	protected void onSearchAction( boolean actionMode ) {

	}
}
