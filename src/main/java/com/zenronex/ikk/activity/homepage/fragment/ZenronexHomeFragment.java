/*
 * Builds the home feed: it fetches the home index JSON, parses its modules into typed HomeModule
 * rows, then fetches a praise course list and pages it into the same adapter five rows at a time.
 * onRequestStart drives the sequence: on success it passes the raw text to loadData, resets items,
 * and fills items with a type 6 header plus one type 7 row per course before calling loadMore.
 * fetchData turns the index JSON into modules and records individuationState, which loadMore uses
 * to choose between plain paging and loadCachedPage, where an open notice may be added instead.
 * The fragment also takes refresh requests from the event bus, reports page start and end to
 * statistics while visible, and reads an optional h5 URL from external storage.
 */
package com.zenronex.ikk.activity.homepage.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.home.HomeCourse;
import com.evrira.doyao.skeleton.bean.home.IndividuationTag;
import com.evrira.doyao.skeleton.http.ApiCallback;
import com.evrira.doyao.skeleton.http.BaseResponse2;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecycleSearchViewFragment;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.activity.homepage.fragment.adapter.HomeAdapter;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.bean.CourseSummary;
import com.zenronex.ikk.bean.home.HomeModule;
import com.zenronex.ikk.bus.BusHolder;
import com.zenronex.ikk.course.search.fragment.SearchHistoryFragment;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class ZenronexHomeFragment extends BaseRecycleSearchViewFragment<HomeModule> {
	private View rootView;
	ImageView voiceIcon;
	String h5Url = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroyView, so each created view is paired with
		// one unregister.
		BusHolder.getEventBus().register(this);

		// Runs before the base view is built; it only sets h5Url and touches no views.
		cancelLoadTask();

		rootView = super.onCreateView(inflater, container, savedInstanceState);
		setRefreshText("下拉获取最新个性化内容", "", "正在为您生成个性化内容");

		showMessageView();

		voiceIcon = (ImageView) rootView.findViewById(R.id.right_icon_voice);
		voiceIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_voice", true);
				bundle.putCharSequence("hot_words", null);
				SimpleBackActivity.start(getActivity(), bundle, null, SearchHistoryFragment.class);
			}
		});
		// Hides the toolbar container that comes with the base layout.
		rootView.findViewById(R.id.toolbar_fragment_toolbar_container).setVisibility(View.GONE);

		return rootView;
	}

	HomeModule<Object> openNotice;

	@Override
	public void onDestroyView() {
		BusHolder.getEventBus().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setUserVisibleHint can arrive before the view exists; until mIsCreate is set, statistics
		// are not touched, and onResume reports the start instead.
		if (!mIsCreate) {
			return;
		}
		setActive(isVisibleToUser);
	}

	private void setActive(boolean isActive) {
		if (isActive) {
			Skeleton.getComponent().getStatistics().onPageStart(getActivity(), "");
		} else {
			Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), "");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a page visible to the user reports start and end, so pausing a hidden tab does not
		// close a page it never opened.
		if (getUserVisibleHint()) {
			setActive(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getUserVisibleHint()) {
			setActive(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Subscribe
	public void setTagState(BusHolder.BusEvent evt) {
		// Event value 100 triggers a refresh; the 500 ms post delays it and runs it on the UI
		// thread through the root view.
		if (evt.value == 100) {
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					startRefreshing();
				}
			}, 500);
		}
	}

	@Override
	protected void onRequestStart() {
		// WeakResponseHandler receives this fragment and hands it back as the last callback
		// argument, so each handler checks that it is non-null and still added before touching
		// views.
		ApiService.getHomeIndex(new WeakResponseHandler(this) {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable, Object o) {
				handleFailure(i, headers, s, throwable, (ZenronexHomeFragment) o);
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s, Object o) {
				handleSuccess(i, headers, s, (ZenronexHomeFragment) o);
			}

			public void handleFailure(int i, Header[] headers, String s, Throwable throwable, ZenronexHomeFragment zenronexHomeFragment) {
				if (zenronexHomeFragment == null || !zenronexHomeFragment.isAdded()) {
					return;
				}

				zenronexHomeFragment.showError((String) null);
				zenronexHomeFragment.stopRefreshing();
			}

			public void handleSuccess(int i, Header[] headers, String s, ZenronexHomeFragment zenronexHomeFragment) {
				if (zenronexHomeFragment == null || !zenronexHomeFragment.isAdded()) {
					return;
				}

				zenronexHomeFragment.loadData(s, false);
				// items is rebuilt on each successful index load, so earlier praise rows are
				// discarded; it is filled asynchronously after loadData.
				items = new ArrayList<>();
				Skeleton.getComponent().getApiService().praiseList(ApiSigner.addSignedParams(null)).enqueue(new ApiCallback<BaseResponse2<List<HomeCourse>>>() {
					@Override
					public void onSucess(Call<BaseResponse2<List<HomeCourse>>> call, Response<BaseResponse2<List<HomeCourse>>> response) {
						if (response.body().code == 10000) {
							List<HomeCourse> result = response.body().data;
							if (result != null && result.size() > 0) {
								// Type 6 is a single header row placed before the type 7 rows, one
								// per returned course; a null or empty list adds neither.
								HomeModule module = new HomeModule();
								module.type = 6;
								module.extra = "";
								items.add(module);
								for (HomeCourse item : result) {
									module = new HomeModule();
									module.type = 7;
									module.extra = item;
									items.add(module);
								}
							}

							// Also reached when the list is empty, so the first page or the footer
							// still updates; onFail calls it too.
							loadMore();
						}
					}

					@Override
					public void onFail(Call<BaseResponse2<List<HomeCourse>>> call, Throwable t) {
						loadMore();
					}
				});
			}
		});
	}

	@Override
	protected void showData(List<HomeModule> data) {
		super.showData(data);
	}

	List<HomeModule> items;

	@Override
	protected BaseRecyclerAdapter<HomeModule> createAdapter() {
		adapter7 = new HomeAdapter(getActivity());
		adapter7.setNoMoreTextRes(R.string.data_loading_no_more_for_home);
		return adapter7;
	}

	@Override
	protected void onMsgClick() {
		super.onMsgClick();
		SkeletonHelper.logHomeNavEvent(getActivity(), "首页_导航_我的消息click");
	}

	@Override
	protected void onSearchAction(boolean isVoice) {
		SkeletonHelper.logSearchEvent(getActivity(), "");
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_voice", false);
		SimpleBackActivity.start(getActivity(), bundle, null, SearchHistoryFragment.class);
	}

	private HomeAdapter adapter7;
	private int individuationState = 1;

	@Override
	protected ListEntity fetchData(String contents) throws Exception {
		// Returns null for empty text, for a result other than 10000, for modules that parse to
		// nothing, and after any parse exception, which is logged together with the raw contents.
		if (TextUtils.isEmpty(contents)) {
			return null;
		}
		try {
			JSONObject contentObj = JSON.parseObject(contents);
			if (contentObj.getIntValue("result") == 10000) {
				contentObj = contentObj.getJSONObject("data");
				individuationState = contentObj.getIntValue("individuation_state");
				JSONArray moduleArr = contentObj.getJSONArray("modules");
				List<HomeModule> modules = new ArrayList<>();

				for (int i = 0; i < moduleArr.size(); ++i) {
					JSONObject temp = moduleArr.getJSONObject(i);
					int type = temp.getIntValue("module_type");
					// Types 2 and 3 carry course arrays, 4 album arrays and 5 a single tag object;
					// any other module_type is skipped.
					switch (type) {
						case 2:
						case 3:
							JSONArray courseData = temp.getJSONArray("data");
							HomeModule<HomeCourse> module2 = new HomeModule<HomeCourse>();
							module2.type = type;
							module2.datas = parseCourses(courseData);
							modules.add(module2);
							break;
						case 4:
							courseData = temp.getJSONArray("data");
							HomeModule<CourseSummary> module4 = new HomeModule<>();
							module4.type = type;
							module4.datas = parseAlbums(courseData);
							modules.add(module4);
							break;
						case 5:
							IndividuationTag data = parseTag(temp.getJSONObject("data"));
							HomeModule<IndividuationTag> module5 = new HomeModule<IndividuationTag>();
							module5.type = type;
							module5.extra = data;
							modules.add(module5);
							break;
					}
				}

				if (modules.size() > 0) {
					// number the tag modules in order of appearance, starting at 1
					int s = 1;
					for (HomeModule module : modules) {
						if (module.type == 5) {
							IndividuationTag tmp = (IndividuationTag) module.extra;
							tmp.setIndex(s);
							s++;
						}
					}

					// Worked order: parsed [A, B] becomes [instruction(-100), A, B], and when
					// individuationState is not 1 the open row (-98) goes to index 2, giving
					// [-100, A, -98, B]; the size check above guarantees index 2 exists.
					HomeModule<Object> instruction = new HomeModule<Object>();
					instruction.type = -100;
					modules.add(0, instruction);

					if (individuationState != 1) {
						HomeModule<Object> open = new HomeModule<Object>();
						open.type = -98;
						modules.add(2, open);
					}

					BaseEntity<HomeModule> ret = new BaseEntity<HomeModule>();
					ret.setList(modules);
					// The adapter gets the same state that loadMore later branches on.
					adapter7.setIndiState(individuationState);

					return ret;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("Home", "" + contents);
		}

		return null;
	}

	private IndividuationTag parseTag(JSONObject obj) {
		IndividuationTag tag = new IndividuationTag();
		tag.setTagId(obj.getIntValue("tag_id"));
		tag.setTagName(obj.getString("tag_name"));
		return tag;
	}

	private ArrayList<CourseSummary> parseAlbums(JSONArray array) {
		ArrayList<CourseSummary> ret = new ArrayList<>();

		for (int i = 0; i < array.size(); ++i) {
			JSONObject temp = array.getJSONObject(i);
			CourseSummary course = new CourseSummary();
			course.setTitle(temp.getString("title"));
			// JSON keys are stored under differently named setters: album_id in count, photo_url
			// in brief, pattern in rank; code reading these album summaries must use the same
			// mapping.
			course.setCount(temp.getIntValue("album_id"));
			course.setBrief(temp.getString("photo_url"));
			course.setLink(temp.getString("link_url"));
			course.setRank(temp.getIntValue("pattern"));
			ret.add(course);
		}

		return ret;
	}

	private ArrayList<HomeCourse> parseCourses(JSONArray array) {
		ArrayList<HomeCourse> ret = new ArrayList<>();

		// Missing numeric keys read as 0 and missing string keys as null through fastjson's
		// getXxxValue and getString.
		for (int i = 0; i < array.size(); ++i) {
			JSONObject temp = array.getJSONObject(i);
			HomeCourse course = new HomeCourse();
			course.setCourseId(temp.getLongValue("course_id"));
			course.setCourseName(temp.getString("course_name"));
			course.setLinkUrl(temp.getString("link_url"));
			course.setPattern(temp.getIntValue("pattern"));
			course.setPhotoUrl(temp.getString("photo_url"));
			course.setCost(temp.getLongValue("cost"));
			course.setSchollName(temp.getString("school_name"));
			course.setBrief(temp.getString("brief"));
			course.setSid(temp.getLongValue(""));
			course.setStudentNum(temp.getIntValue("student_number"));

			ret.add(course);
		}

		return ret;
	}


	// reads the home page h5 url from external storage when the flag is set
	private void cancelLoadTask() {
		if (AppConfig.isOnline && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File cacheFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/zenronex/home-h5-urls");
			h5Url = readFirstLine(cacheFile);
		}
	}

	private String readFirstLine(File file) {
		// Returns the first line, or null when the file is missing, empty or unreadable; once
		// opened, the reader is closed in finally on every path.
		if (!file.exists()) return null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String tmp;
			if ((tmp = br.readLine()) != null) {
				return tmp;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	// appends the next page of five cached course items
	@Override
	public void loadMore() {
		// mState is 2 while paging and is back to 0 when the method returns, whichever branch ran.
		mState = 2;
		if (individuationState == 0) {
			loadCachedPage();
		} else {
			if (items != null && items.size() > 0) {
				int maxGap = items.size();
				// Page n covers items [(n-1)*5, min(n*5, size)): with 12 items, page 1 takes 0 to
				// 5, page 3 takes 10 to 12, and page 4 would start at 15, which is not below 12,
				// so the footer is set to state 2 instead.
				if ((pageIndex - 1) * 5 < maxGap) {
					getAdapter().addData(items.subList((pageIndex - 1) * 5, ((pageIndex * 5 < maxGap) ? pageIndex * 5 : maxGap)));
					++pageIndex;
					mState = 0;
				} else {
					adapter7.setFooterState(2);
				}

				getAdapter().notifyDataSetChanged();
			}
		}

		mState = 0;
	}

	private void loadCachedPage() {
		// When the adapter reports footer state 0, the open notice is added instead of a page; the
		// same happens when items is null or empty.
		if (adapter7.shouldShowFooter() == 0) {
			addOpenNotice();
		} else if (items != null && items.size() > 0) {
			int maxGap = items.size();
			if ((pageIndex - 1) * 5 < maxGap) {
				getAdapter().addData(items.subList((pageIndex - 1) * 5, ((pageIndex * 5 < maxGap) ? pageIndex * 5 : maxGap)));
				getAdapter().notifyDataSetChanged();
				++pageIndex;
				mState = 0;
			} else {
				adapter7.setFooterState(2);
				getAdapter().notifyDataSetChanged();
			}
		} else {
			addOpenNotice();
		}
	}

	private void addOpenNotice() {
		// The notice is recreated and appended only if none exists or the current one is no longer
		// in the adapter data, so repeated calls add at most one copy; extra stays null without a
		// context.
		if (openNotice == null || !adapter7.getData().contains(openNotice)) {
			openNotice = new HomeModule<Object>();
			openNotice.type = -99;
			if (getContext() != null) {
				openNotice.extra = getContext().getString(R.string.app_gene_open_not);
			}
			adapter7.getData().add(openNotice);
			getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	protected String getCacheKey() {
		return "?mod=index&act=index&do=index2";
	}

	@Override
	protected boolean statisLive() {
		return false;
	}
}
