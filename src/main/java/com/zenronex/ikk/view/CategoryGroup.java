/*
 * Category page shown through UIManager. init builds three parallel arrays of titles, category ids
 * and icons for eight entries and feeds them to a list adapter. setListener opens CategoryList for
 * the tapped entry. Both title-bar handlers open SreachView, and onResume resets the title bar's
 * search text and button label.
 */
package com.zenronex.ikk.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.view.custom.MyListView;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.TitleBtnHandler;
import com.zenronex.ikk.view.manager.TitleManager;
import com.zenronex.ikk.view.manager.UIManager;

public class CategoryGroup extends BaseView implements TitleBtnHandler {
	public CategoryGroup(Context context, Bundle bundle) {
		super(context, bundle);
	}

	private void initData() {
	}

	private MyListView lv;

	@Override
	public int getMyId() {
		return 10;
	}

	/**
	 * Both title buttons lead to the same search page.
	 */
	@Override
	public void handler1() {
		jumpSreachView();
	}

	@Override
	public void handler2() {
		jumpSreachView();
	}

	@Override
	protected void init() {
		initData();
		// titlesIDs, catetoryIDs and imagesIDs are parallel arrays: list row n uses entry n of
		// each, so all three must keep the same length and order. getCount takes the row count
		// from imagesIDs.
		titlesIDs = new int[] {R.string.mathematics,R.string.physics, R.string.chemistry,
				R.string.english, R.string.biology, R.string.huangdun,
				R.string.language,R.string.politics };
		catetoryIDs = new String[]{"72351163642544128","72364366439120896","72348990389092352","72365465883639808","72354462177427456","72363258270449664","72365457293705216","72364362077044736"};
		// The layout must be inflated into showMiddle before myList is looked up on the next line.
		showMiddle = (ViewGroup) View.inflate(context,
				R.layout.category_group, null);
		lv = (MyListView) findViewById(R.id.myList);
		final int[] imagesIDs = new int[] {R.drawable.category_sx,
				R.drawable.category_wl, R.drawable.category_hx,
				R.drawable.category_yy, R.drawable.category_swsdl,
				R.drawable.category_hd, R.drawable.category_zh,R.drawable.category_zz};
		lv.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return imagesIDs.length;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a fresh row and fills its icon and title from the arrays at
				// position.
				View v = View.inflate(context, R.layout.category_group_item,
						null);
				ImageView image = (ImageView) v.findViewById(R.id.image);
				TextView title = (TextView) v.findViewById(R.id.title);
				image.setImageResource(imagesIDs[position]);
				title.setText(titlesIDs[position]);
				return v;
			}
		});
	}

	private void jumpSreachView() {
		UIManager.getInstance().changView(SreachView.class, null);
	}

	@Override
	public void onResume(int resumeType) {
		// Clears the shared search field and restores the button label before the base onResume
		// runs.
		TitleManager.getInstance().getHomeSerach_edit().setText("");
		TitleManager.getInstance().getHomeSerach_btn().setText(R.string.search);
		super.onResume(resumeType);
	}

	@Override
	protected void setListener() {
		// 设置 MYlist 的Item点击事件 
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int pos, long id) {
			Bundle bundle = new Bundle();
			// Passes the localized title under gategoryName and the matching id under category.
			// For example, tapping position 2 sends the R.string.chemistry text with the third id
			// string.
			bundle.putString("gategoryName", context.getResources().getString(titlesIDs[pos]));
			bundle.putString("category", catetoryIDs[pos]);
			UIManager.getInstance().changView(CategoryList.class, bundle);

		}
    });

	}

	int[] titlesIDs;
	String[] catetoryIDs;
}
