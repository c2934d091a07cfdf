/*
 * Shows a category browser: a list of first-level categories, plus either a recommendation grid
 * with an album banner or blocks of sub-categories for the selected entry. loadAllData and
 * loadSecondCategory first try the HTTP cache, then the course and recommend APIs or a signed
 * request thread, and post the outcome, including the offline case, to CategoryHandler as numbered
 * messages. Parsed lists live in two maps: categoryMap maps a parent id to its ordered child list,
 * and subCategoryMap maps each child id to its own children. Both maps are guarded by the static
 * LOCK. Click handlers read these maps to fill a Bundle and open ClassifyResultFragment or the
 * album page through SimpleBackActivity.
 */
package com.zenronex.ikk.activity.catetory.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.ToolBarSearchFragment;
import com.zenronex.ikk.activity.homepage.fragment.ProjectCourseListFragment;
import com.zenronex.ikk.bean.BannerBean;
import com.zenronex.ikk.bean.CategoryBean;
import com.zenronex.ikk.http.HttpUtils;
import com.zenronex.ikk.net.api.CourseApi;
import com.zenronex.ikk.net.api.RecommendApi;
import com.zenronex.ikk.stat.ActionLogger;
import com.zenronex.ikk.stat.StatUtil;
import com.zenronex.ikk.util.FileUtils;
import com.zenronex.ikk.util.Logger;
import com.zenronex.ikk.util.NetworkUtils2;
import com.zenronex.ikk.view.empty.EmptyLayout;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类页
 */
public class CategoryFragment extends ToolBarSearchFragment implements
		AdapterView.OnItemClickListener, SubCategoryClickListener {

	/***
	 * 一级/二级分类缓存的锁，防止读写冲突
	 */
	static final byte[] LOCK = new byte[0];
	/** 当前的一级菜单的id 作为二级分类的网络请求条件，在重试的时候需要 */
	String currentCategoryId = "0";

	/**
	 * Builds the request signature. Keys are put in ascending natural String order and only the
	 * values are joined, with no separators. The joined string is hashed, a fixed suffix is
	 * appended, and the result is hashed again. For the four keys built in requestSubCategoryList,
	 * the order is cVersion, cuid, from, uid, because 'V' sorts before 'u'.
	 */
	private static String signParams(Map map) {
		Set set = map.keySet();
		TreeSet authTS = new TreeSet();
		authTS.addAll(set);
		StringBuilder paramStr = new StringBuilder();
		Iterator iterator = authTS.iterator();
		while (iterator.hasNext()) {
			// Every value is cast to String, so a non-String value in the map throws
			// ClassCastException.
			paramStr.append((String) map.get((String) iterator.next()));
		}

		return FileUtils.hash(FileUtils.hash(paramStr.toString())
				+ "YOUR_API_SIGN_SECRET");
	}

	/** 一级分类缓存 */
	HashMap categoryMap;
	/** 缓存的二级分类 */
	private HashMap subCategoryMap;
	// 异步处理
	CategoryHandler handler = new CategoryHandler(this);
	/**
	 * Two reload targets exist. One retries the whole page and the other retries only the current
	 * entry's sub-categories. Both first set error type 2 on the clicked layout.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.result_reload:
			/***
			 * 读取整个页面的数据
			 */
			((EmptyLayout) contentView.findViewById(R.id.result_reload))
					.setErrorType(2);
			loadAllData();
			break;

		case R.id.sub_category_reload:
			/**
			 * 只读取二级的分类
			 */
			((EmptyLayout) contentView.findViewById(R.id.sub_category_reload))
					.setErrorType(2);
			// Retries with the entry id saved by the last first-level click, which is why
			// currentCategoryId is kept as a field.
			loadSecondCategory(currentCategoryId);
			break;
		case R.id.ivPicture:
			// bannerBean is only set after parseBannerData has read one usable banner item, so a
			// tap before that does nothing.
			if (bannerBean == null)
				break;
			// 跳转精品专题
			Bundle b = new Bundle();
			// Appending an empty string turns the int album id into the String the Bundle needs.
			b.putString("albumID", bannerBean.getAlbumId() + "");
			SimpleBackActivity.launch(getActivity(), b,
					"精品专题",
					ProjectCourseListFragment.class);
			// 统计
			ActionLogger.log(128, 129);
			StatUtil.onEvent(getActivity(), "为你推荐广告图");
			break;
		}
	}

	/**
	 * @Description ; 读取二级分类，没有缓存时联网请求
	 * @param cateId
	 */
	private void loadSecondCategory(String cateId) {
		// The cache key ends with currentCategoryId, so each entry has its own cached response. A
		// hit is posted as message 2 carrying the text, an offline miss as message 6, and an
		// online miss goes to requestSecondCategory.
		byte[] data = HttpUtils.readCache("?mod=category&act=index&do=secondcate" + currentCategoryId, false);
		if (null == data) {
			// 检查是不是有网络
			if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
				Message message = handler.obtainMessage();
				message.what = 6;
				handler.sendMessage(message);
			} else {
				requestSecondCategory(cateId);
			}
		} else {
			Message message = handler.obtainMessage();
			message.what = 2;
			message.obj = new String(data);
			// Messages built from the cache carry arg1 = 1000 in this file, unlike the
			// callback-driven paths.
			message.arg1 = 1000;
			handler.sendMessage(message);
		}
	}

	/**
	 * 请求推荐分类
	 */
	void requestSubCategories(String length, String ids) {
		// The fragment is passed twice to SubCategoriesCallback. Callers pass "1" with the joined
		// first-level ids when the first entry is selected, and "2" with a single clicked id.
		RecommendApi.getRecommendCategories(
				new SubCategoriesCallback(this, this), "1",
				length, ids);
	}

	/** 用签名参数请求二级分类 */
	private void requestSubCategoryList(String uid, String cuid,
			String source, String cVersion) {
		// The signature covers uid, cVersion, cuid and from. api_sign is added only after signing,
		// so it is not part of its own hash.
		Map map = new HashMap();
		map.put("uid", new StringBuilder(String.valueOf(IkkApp.getInstance().getUid()))
				.toString());
		map.put("cVersion", cVersion);
		// cuid is URL-decoded before signing, so the signature is computed over the decoded value.
		map.put("cuid", URLDecoder.decode(cuid));
		map.put("from", "android");
		String sign = signParams(map);
		map.put("api_sign", sign);
		SubCategoryRequestThread subCategoryRequestThread = new SubCategoryRequestThread(
				this, map);
		// The request runs on its own thread and hands results back to this fragment.
		subCategoryRequestThread.start();
	}


	/** 一级分类 */
	ArrayList categoryList;
	/** 适配器 */
	CategoryAdapter categoryAdapter;
	SubCategoryAdapter subCategoryAdapter;
	ArrayList subCategoryList;
	
	ListView categoryListView;
	/** 一级分类 被选中的 */
	int selectedIndex;
	private View contentView;
	// 商家的广告图
	ImageView bannerImage;

	/**
	 * 渲染二级分类
	 * 
	 * @param subCategories
	 */
	void renderSubCategories(ArrayList subCategories) {
		// 空指针异常
		if (null == subCategories) {
			return;
		}
		// Each entry in the given list is a parent whose children are looked up in subCategoryMap.
		// A SubCategoryBlock is built only for parents with at least one child, and its index i is
		// passed along so clicks map back to secondIndex.
		int count = subCategories.size();
		subCategoryContainer.removeAllViews();
		int emptyCategory = 0;
		for (int i = 0; i < count; ++i) {
			String parentId = ((CategoryBean) subCategories.get(i)).id;
			// 没有二级分类的一级分类不呈现
			ArrayList sub = (ArrayList) subCategoryMap.get(parentId);
			if(sub != null && sub.size()>0){
				SubCategoryBlock block = new SubCategoryBlock(getActivity(), (ArrayList) subCategoryMap
						.get(parentId), ((CategoryBean) subCategories.get(i)).name,i);
				subCategoryContainer.addView(block.view);
				block.setOnSubCategoryClickListener(this);
			}else{
				emptyCategory++;
			}
		}
		// If every parent had no children, including an empty list where 0 == 0, message 5 is
		// sent. The entry is then removed from categoryMap so the next click on it misses the
		// cache check in onItemClick and loads again. Otherwise message 7 is sent.
		if(emptyCategory== count){
			// 一级分类下面的二级分类没有数据
			Message msg = handler.obtainMessage();
			msg.what = 5;
			handler.sendMessage(msg);
			synchronized (CategoryFragment.LOCK) {
			  categoryMap.remove(currentCategoryId);
			}
		}else{
			
			Message message = handler.obtainMessage();
			message.what = 7;
			handler.sendMessage(message);
		}	
	}

	/**
	 * @Description ;解析二级分类数据
	 * @param jsonData
	 * @param parentId
	 *            保存二级分类映射map的key 这样能保证一级二级分类之间的映射
	 * @param testInterface
	 *            为 true 时按 id/name 字段解析，否则按 category_id/category_name 解析
	 * @return
	 */
	boolean parseSubCategoryJson(String jsonData, String parentId, boolean testInterface) {
		// Returns true whenever result is 10000, even if data is empty. Returns false for any
		// other result or any exception. Parent items go into categoryMap under parentId. Each
		// parent's children go into subCategoryMap under the parent's own id.
		boolean success = false;
		Logger.debug(CategoryFragment.class.getSimpleName(),
				"parseSubCategoryJson" + jsonData);
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			int result = jsonObject.getInt("result");
			if (10000 != result) {
				return success;
			} else {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if (null != jsonArray && jsonArray.length() > 0) {
					int count = jsonArray.length();
					// 保证二级分类读取的安全性
					synchronized (LOCK) {
						// Both maps are created together the first time a non-empty response is
						// parsed. Until then categoryMap may still be null, which onItemClick and
						// getFirstCategoryIds check for.
						if (null == subCategoryMap) {
							categoryMap = new HashMap();
							subCategoryMap = new HashMap();
						}
					}
					JSONObject categoryItem = null;
					CategoryBean item = null;
					// 存储二级分类
					ArrayList subCategory = null;
					ArrayList category = new ArrayList();
					for (int i = 0; i < count; ++i) {
						categoryItem = jsonArray.getJSONObject(i);
						item = new CategoryBean();
						if (testInterface) {
							item.id = categoryItem.getString("id");
							item.name = categoryItem.getString("name");
						} else {
							item.id = categoryItem.getString("category_id");
							item.name = categoryItem.getString("category_name");
						}
						// org.json getJSONArray throws when "sub" is missing, so one item without
						// it ends the parse. Lists already stored in the maps stay there.
						JSONArray testArray = categoryItem
								.getJSONArray("sub");
						if (null != testArray) {
							subCategory = new ArrayList();
							// In the non-test format each child list starts with a "全部" item with
							// an empty id and sort -1. Because sorting is ascending, it stays at
							// index 0 unless a child has a lower sort. onSubCategoryClick relies
							// on index 0 to use the parent name.
							if (!testInterface) {
								CategoryBean allItem = new CategoryBean();
								allItem.id = "";
								allItem.name = "全部";
								allItem.sort = -1;
								subCategory.add(allItem);
							}
							for (int x = 0; x < testArray.length(); ++x) {
								JSONObject subItem = testArray
										.getJSONObject(x);
								CategoryBean subBean = new CategoryBean();
								if (testInterface) {
									subBean.id = subItem.getString("id");
									subBean.name = subItem.getString("name");
								} else {
									subBean.id = subItem
											.getString("category_id");
									subBean.name = subItem
											.getString("category_name");
									subBean.sort = subItem.getInt("sort");
								}
								subCategory.add(subBean);
							}
							// 二级分类缓存起来
							synchronized (LOCK) {
								// The test format stores only non-empty child lists. The other
								// format always stores one, since it holds at least the "全部" item.
								if (testInterface) {
									if (subCategory.size() > 0) {
										sortCategories(subCategory);
										subCategoryMap.put(item.id,
												subCategory);
									}
								} else {
									sortCategories(subCategory);
									subCategoryMap.put(item.id,
											subCategory);
								}
							}
						}
						category.add(item);
					}
					sortCategories(category);
					// 一级分类缓存
					synchronized (LOCK) {
						// The sorted parent list replaces whatever was stored under parentId.
						categoryMap.put(parentId, category);
					}
				}
				success = true;
			}
		} catch (Exception e) {
		}
		return success;
	}

	/** 解析分类 */
	ArrayList parseCategoryJson(String jsonData) {
		// Expects result 10000 and a data array whose items have category_id, category_name and
		// sort. Returns the items sorted by sort. Returns an empty list for another result or an
		// empty array.
		Logger.debug(CategoryFragment.class.getSimpleName(),
				"parseCategoryJson" + jsonData);
		ArrayList categories = new ArrayList();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			int result = jsonObject.getInt("result");
			if (10000 == result) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if (null != jsonArray && jsonArray.length() > 0) {
					int count = jsonArray.length();
					JSONObject categoryItem = null;
					CategoryBean item = null;
					for (int i = 0; i < count; ++i) {
						categoryItem = jsonArray.getJSONObject(i);
						item = new CategoryBean();
						item.id = categoryItem.getString("category_id");
						item.name = categoryItem.getString("category_name");
						item.sort = categoryItem.getInt("sort");
						categories.add(item);
					}
					sortCategories(categories);
				}
			}
		} catch (Exception e) {
			Logger.debug(CategoryFragment.class.getSimpleName(),
					"parseCategoryJson error: " + e);
			// Clearing on error means a partly read response yields an empty list rather than a
			// partial one.
			categories.clear();
		}
		return categories;
	}

	/**
	 * @Description ; 排序ArrayList<CategoryBean>类型的分类;实现冒泡算法
	 * @param categories
	 */
	private void sortCategories(ArrayList categories) {
		// Bubble sort, ascending by sort. Items swap only on a strict greater-than, so equal sort
		// values keep their order. Example: [3,1,2] becomes [1,3,2] and then [1,2,3] on the first
		// pass, and the second pass changes nothing.
		if (null == categories || categories.size() == 0) {
			return;
		}
		CategoryBean a, b;
		for (int i = 0, count = categories.size(); i < count; ++i) {
			for (int j = 0; j < count - i - 1; ++j) {
				a = (CategoryBean) categories.get(j);
				b = (CategoryBean) categories.get(j + 1);
				if (a.sort > b.sort) {
					categories.set(j, b);
					categories.set(j + 1, a);
				}
			}
		}
	}

	/** 二级分类 */
	private LinearLayout subCategoryContainer;
	private View loadingView;
	private GridView subCategoryGridView;
	private EmptyLayout errorView;

	boolean hasLoadedSubCategories=false;

	/** 根据加载状态切换各个视图的显示 */
	void showState(int state) {
		// State 15 shows the list, banner and grid. State 14 shows the list and the sub-category
		// container. States 13 and 11 show the list with errorView, using type 3 or 1. States 10
		// and 12 hide everything except the full-page reload layout, using type 1 or 3. Any other
		// value changes nothing, and loadingView is never touched here.
		if (15 == state) {
			categoryListView.setVisibility(View.VISIBLE);
			bannerImage.setVisibility(View.VISIBLE);
			subCategoryGridView.setVisibility(View.VISIBLE);
			subCategoryContainer.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			contentView.findViewById(R.id.result_reload).setVisibility(View.GONE);
		} else if (14 == state) {
			categoryListView.setVisibility(View.VISIBLE);
			bannerImage.setVisibility(View.GONE);
			subCategoryGridView.setVisibility(View.GONE);
			subCategoryContainer.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.result_reload).setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
		} else if (12 != state && 10 != state) {
			if (13 == state || 11 == state) {
				// 只有二级分类加载失败
				categoryListView.setVisibility(View.VISIBLE);
				bannerImage.setVisibility(View.GONE);
				subCategoryGridView.setVisibility(View.GONE);
				subCategoryContainer.setVisibility(View.GONE);
				if (13 == state) {
					errorView.setErrorType(3);
				} else {
					errorView.setErrorType(1);
				}
				errorView.setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.result_reload).setVisibility(View.GONE);
			}
		} else {
			// 整个页面加载失败
			categoryListView.setVisibility(View.GONE);
			bannerImage.setVisibility(View.GONE);
			subCategoryGridView.setVisibility(View.GONE);
			subCategoryContainer.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			EmptyLayout reloadLayout = (EmptyLayout) contentView
					.findViewById(R.id.result_reload);
			if (12 == state) {
				reloadLayout.setErrorType(3);
			} else {
				reloadLayout.setErrorType(1);
			}
			reloadLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view starts with loading visible and the sub-category container hidden. When offline
		// at creation, state 10 is applied at once.
		contentView = inflater.inflate(
				R.layout.fragment_category, null);
		// 商家的广告图
		bannerImage = (ImageView) contentView.findViewById(R.id.ivPicture);

		categoryListView = (ListView) contentView
				.findViewById(R.id.categoryListView);
		subCategoryGridView = (GridView) contentView
				.findViewById(R.id.subCategoryGridView);
		categoryAdapter = new CategoryAdapter(this);
		subCategoryAdapter = new SubCategoryAdapter(this);
		categoryListView.setAdapter(categoryAdapter);
		subCategoryGridView.setAdapter(subCategoryAdapter);
		categoryListView.setOnItemClickListener(this);
		subCategoryGridView.setOnItemClickListener(this);
		bannerImage.setOnClickListener(this);
		contentView.findViewById(R.id.result_reload).setOnClickListener(this);
		errorView = (EmptyLayout) contentView
				.findViewById(R.id.sub_category_reload);
		errorView.setOnClickListener(this);
		// 加载loading
		loadingView = contentView.findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
		subCategoryContainer = (LinearLayout) contentView
				.findViewById(R.id.category_container);
		subCategoryContainer.setVisibility(View.GONE);
		// 没有网络时显示整页的加载失败
		if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
			showState(10);
		}
		subCategoryAdapter.notifyDataSetChanged();
		return contentView;
	}

	
	@Override
	public void onSubCategoryClick(int secondIndex, int thirdIndex) {
		// secondIndex picks a parent from the list cached for currentCategoryId. That parent's id
		// selects its child list in subCategoryMap, and thirdIndex picks the child within it.
		Bundle args = new Bundle();
		args.putString("intent_from", "recommend_label");
		String subId;
		String subname;
		synchronized (CategoryFragment.LOCK) {
			subId = ((CategoryBean) ((ArrayList) categoryMap.get(currentCategoryId)).get(secondIndex)).id;
			subname = ((CategoryBean) ((ArrayList) categoryMap.get(currentCategoryId)).get(secondIndex)).name;
		}
		args.putParcelableArrayList("sub_list", (ArrayList) subCategoryMap
				.get(subId));
		CategoryBean b = (CategoryBean) ((ArrayList) subCategoryMap.get(subId)).get(
				thirdIndex);
		Logger.debug(CategoryFragment.class.getSimpleName(), "categoryBean:" + b
				+ "subId:" + subId);
		// Index 0 is the "全部" item added by the non-test parser, so the title uses the parent's
		// name instead of the item's.
		if (thirdIndex == 0) {
			args.putString("gategoryName", subname);
		} else {
			args.putString("gategoryName", b.name);
		}
		args.putString("parent_id", subId);
		args.putString("parent_name", subname);
		args.putInt("categoryIndex", thirdIndex);
		SimpleBackActivity.launch(getActivity(), args, null,
				ClassifyResultFragment.class);
		// Statistics are sent only when online. The label comes from the first-level entry at
		// selectedIndex.
		if (NetworkUtils2.isNetworkAvailable(getActivity())) {
			StatUtil.onLabelEvent(getActivity(), "三级列表点击",
					((CategoryBean) categoryList.get(selectedIndex)).name);
		}
	}

	@Override
	protected boolean statisLive() {
		return false;
	}

	@Override
	protected void onSearchStateChanged(boolean activated) {
		super.onSearchStateChanged(activated);
		ActionLogger.log(0, 137);
		StatUtil.onClickEvent(getActivity(), "分类页_搜索_click");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadAllData();
	}

	/**
	 * 点击一级分类时，相应的 二级分类的回调
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// selectedIndex is updated before the adapter refresh so the list can redraw the
		// selection, but it also changes on grid clicks.
		selectedIndex = position;
		if (parent.getId() == R.id.categoryListView) {
			categoryAdapter.notifyDataSetChanged();
			// Position 0 is the recommendation view. It requests the banner only while
			// hasLoadedSubCategories is false, and it requests recommended categories only when
			// online.
			if (position == 0) {
				/** 读取广告图 */
				if(!hasLoadedSubCategories) {
					requestBannerData();
				}
				bannerImage.setVisibility(View.VISIBLE);
				subCategoryGridView.setVisibility(View.VISIBLE);
				subCategoryContainer.setVisibility(View.GONE);
				if (NetworkUtils2.isNetworkAvailable(getActivity())) {
					requestSubCategories("1", getFirstCategoryIds());
					StatUtil.onEvent(getActivity(), "为你推荐页面");
				}
			} else {
				bannerImage.setVisibility(View.GONE);
				subCategoryGridView.setVisibility(View.GONE);
				subCategoryContainer.setVisibility(View.GONE);
				errorView.setErrorType(2);
				errorView.setVisibility(View.VISIBLE);
				// The id is saved before loading so reloads and onSubCategoryClick use the same
				// key.
				currentCategoryId = ((CategoryBean) categoryList.get(position)).id;
				if (null != categoryMap) {
					ArrayList subCategory = (ArrayList) categoryMap
							.get(currentCategoryId);
					if (null != subCategory && subCategory.size() > 0) {
						// A cached, non-empty child list is rendered straight away, and returning
						// here skips both the load and the click statistics.
						renderSubCategories(subCategory);
						return;
					}
				}
				loadSecondCategory(currentCategoryId);
				if (NetworkUtils2.isNetworkAvailable(getActivity())) {
					StatUtil.onEvent(getActivity(),
							"一级分类点击_" +  ((CategoryBean) categoryList.get(position)).name);
				}
			}
		} else if (parent.getId() == R.id.subCategoryGridView) {
			Bundle args = new Bundle();
			args.putString("intent_from", "recommend_label");
			// The same position indexes both categoryMap.get("0") and subCategoryList, so the two
			// lists must be in the same order.
			String subId = ((CategoryBean) ((ArrayList) categoryMap
					.get("0")).get(position)).id;
			args.putParcelableArrayList("sub_list", (ArrayList) subCategoryMap.get(subId));
			// 二级分类
			args.putString("gategoryName", ((CategoryBean) subCategoryList.get(position)).name);
			args.putString("parent_id", subId);
			SimpleBackActivity.launch(getActivity(), args, null,
					ClassifyResultFragment.class);
			if (NetworkUtils2.isNetworkAvailable(getActivity())) {
				requestSubCategories("2",
						((CategoryBean) subCategoryList.get(position))
								.id);
				// 统计
				ActionLogger.log(128, 130);
				StatUtil.onEvent(getActivity(), "为你推荐子条目");
			}

		}
	}

	/**
	 * Joins the ids stored under key "0" with commas and cuts the trailing one. For example, ids 5
	 * and 8 give "5,8," and then "5,8". Returns an empty string if the map or list is missing or
	 * empty.
	 */
	final String getFirstCategoryIds() {
		if (null == categoryMap) {
			return "";
		} else {
			ArrayList firstCategory = (ArrayList) categoryMap
					.get("0");
			if (null != firstCategory && firstCategory.size() > 0) {
				int count = firstCategory.size();
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < count; ++i) {
					buffer.append(((CategoryBean) firstCategory.get(i)).id).append(
							",");
				}
				String categories = buffer.toString();
				categories = categories.substring(0, categories.length() - 1);
				return categories;
			}
		}
		return "";
	}

	/**
	 * @Description ; 读取一级、二级分类和广告图，没有缓存时联网请求
	 */
	private void loadAllData() {
		// Handles three cache keys in turn: first-level categories, second-level categories for
		// currentCategoryId, and the banner.
		byte[] cacheData = HttpUtils
				.readCache("?mod=category&act=index&do=firstcate",
						false);
		if (null == cacheData) {
			if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
				Message message = handler.obtainMessage();
				message.what = 8;
				handler.sendMessage(message);
				// If first-level data is neither cached nor reachable, message 8 is sent and the
				// other two sections are skipped.
				return;
			} else {
				requestFirstCategories();
			}
		} else {
			Message message = handler.obtainMessage();
			message.what = 1;
			message.obj = new String(cacheData);
			message.arg1 = 1000;
			handler.sendMessage(message);
		}
		cacheData = HttpUtils
				.readCache("?mod=category&act=index&do=secondcate"
						+ currentCategoryId, false);
		if (null == cacheData) {
			// 检查是不是有网络
			if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
				Message message = handler.obtainMessage();
				message.what = 6;
				handler.sendMessage(message);
			} else {
				// When online with no cache, second-level data comes from the signed request
				// thread rather than CourseApi. The source argument is passed here as "android".
				requestSubCategoryList(
						new StringBuilder(String.valueOf(IkkApp.getInstance().getUid()))
								.toString(), AppConfig.cuid, "android",
						new StringBuilder(String.valueOf(AppConfig.versionCode))
								.toString());
			}
		} else {
			 String data = new String(cacheData);
	            if (null != data && !TextUtils.isEmpty(data)) {
	                // Cached second-level data is parsed synchronously in the test format under
	                // currentCategoryId, which is "0" until an entry is clicked. Message 3 is sent
	                // whether parsing worked or not.
	                this.parseSubCategoryJson(data, currentCategoryId, true);
	            }
	            Message message = handler.obtainMessage();
	            message.what = 0x03;
	            handler.sendMessage(message);
		}
		// 读取商家的广告图
		cacheData = HttpUtils
				.readCache("?mod=index&act=index&do=albumlistbanner", false);
		if (null == cacheData) {
			// 检查是不是有网络
			if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
				Message message = handler.obtainMessage();
				message.what = 10;
				handler.sendMessage(message);
			} else {
				requestBannerData();
			}
		} else {
			String data = new String(cacheData);
			if (null != data && !TextUtils.isEmpty(data)) {
				// The cached banner is parsed before message 9 is sent, so bannerBean is already
				// set when that message is handled.
				parseBannerData(data);
			}
			Message message = handler.obtainMessage();
			message.what = 9;
			message.arg1 = 1000;
			handler.sendMessage(message);
		}
	}

	/**
	 * @Description ; 请求二级的条目分类
	 * @param cateId
	 */
	private void requestSecondCategory(String cateId) {
		CourseApi.getSecondCategories(new SecondCategoryCallback(
				this, this), cateId);
	}

	/** 请求商家的广告图 */
	private void requestBannerData() {
		CourseApi.getBanner(new BannerCallback(this, this));
	}

	/** 请求一级分类 */
	private void requestFirstCategories() {
		CourseApi.getFirstCategories(new FirstCategoryCallback(this, this));
	}

	/** 商家的广告图 */
	BannerBean bannerBean;

	/***
	 * @Description ; 解析并缓存商家的广告图
	 * @param jsonData
	 * @return
	 */
	final boolean parseBannerData(String jsonData) {
		boolean success = false;
		Logger.debug(CategoryFragment.class.getSimpleName(), "parseBannerData"
				+ jsonData);
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			int result = jsonObject.getInt("result");
			if (10000 == result) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if (null != jsonArray) {
					if (null == bannerBean) {
						bannerBean = new BannerBean();
					}
					JSONObject categoryItem = null;
					int count = jsonArray.length();
					// With more than five items the fifth (index 4) is used. With one to five
					// items the first is used. For example, 6 items pick index 4 and 5 items pick
					// index 0. bannerBean is reused, so a failure partway through keeps the fields
					// already set.
					if (count > 5) {
						categoryItem = jsonArray
								.getJSONObject(4);
					} else {
						if (count > 0) {
							categoryItem = jsonArray.getJSONObject(0);
						}
					}
					if (null != categoryItem) {
						bannerBean.setTitle(categoryItem.getString("title"));
						bannerBean.setAlbumId(categoryItem.getInt("album_id"));
						bannerBean.setPhotoUrl(categoryItem
								.getString("photo_url"));
						bannerBean
								.setLinkUrl(categoryItem.getString("link_url"));
						bannerBean.setPattern(categoryItem.getInt("pattern"));
						success = true;
					}
				}
			}
		} catch (Exception e) {
		}
		return success;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Page start and end events are sent only once mIsCreate is set.
		if(mIsCreate) {
			if (isVisibleToUser) {
				ActionLogger.log(0, 0);
				StatService.onPageStart(getActivity(), "HOME-分类");
			} else {
				StatService.onPageEnd(getActivity(), "HOME-分类");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
