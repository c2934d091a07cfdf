/*
 * Builds a three-page emotion keyboard for a ViewPager and wires it to a circle indicator and a
 * chat input. The constructor fills pageViews with one GridView per page, each backed by a
 * FaceAdapter, then sets itself as the pager's adapter; nothing is built or attached when
 * AppConfig.courseIcons is empty. The indicator's page listener stores the visible page in
 * selectedPage, and the grid click handler uses it to turn a cell position into an icon index. A
 * click on the last cell acts like backspace on the text, while any other cell inserts an image
 * span at the cursor.
 */
package com.zenronex.ikk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.bean.AppEntry;
import com.zenronex.ikk.view.custom.ChatEditText;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FacePagerAdapter extends PagerAdapter {

    private Context context;

    private CirclePageIndicator indicator;

    private ViewPager viewPager ;
    private ChatEditText chatEditText;

    /**
     * Pages are created once and kept for the adapter's whole life; instantiateItem and
     * destroyItem only add and remove these same views.
     */
    private List<View> pageViews = new ArrayList<>();
    private int columns = 9 ;
    /**
     * Page shown by the pager, updated only through the indicator's listener; it starts at 0.
     */
    private  int selectedPage ;

    public FacePagerAdapter(Context context, ViewPager viewPager,
                            ChatEditText editText, CirclePageIndicator indicator) {

        this.context = context;
        this.indicator = indicator;
        this.viewPager = viewPager;
        this.chatEditText = editText;

        setupPager();
    }

    private void setupPager() {

        // Returning here leaves pageViews empty, so getCount is 0 and the pager never gets this
        // adapter.
        if (AppConfig.courseIcons.size() <= 0) {
            return;
        }

        //加载多个页面
        for (int i = 0; i < 3; i++) {
            pageViews.add(createPageGrid(i));
        }

        this.viewPager.setAdapter(this);

        this.indicator.setViewPager(viewPager);

        // Page changes reach this listener through the indicator, which was bound to the pager
        // just above; this keeps selectedPage current for the click handler.
        this.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPage = position ;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        notifyDataSetChanged();

        viewPager.setCurrentItem(selectedPage);
    }


    private GridView createPageGrid(int pageIndex) {

        GridView gridView = new GridView(context);
        gridView.setNumColumns(columns);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setHorizontalSpacing(1);
        gridView.setVerticalSpacing(1);
        gridView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
        gridView.setGravity(Gravity.CENTER);

        gridView.setAdapter(new FaceAdapter(context, pageIndex));

        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_MOVE consumes drag events, so the grid does not scroll
                // itself, while taps still reach the item click listener.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        // Without an edit text the grid still shows icons, but clicks do nothing.
        if (chatEditText != null) {
            gridView.setOnItemClickListener(new FaceItemClickListener());
        }

        return gridView;
    }


    @Override
    public int getCount() {

        if (pageViews != null) {
            return pageViews.size();
        }

        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    /**
     * The pager reaches these View overloads through the ViewGroup overloads below, which only
     * defer to the base PagerAdapter; removal takes the cached page for the position.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pageViews.get(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(View container) {
        super.finishUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    /**
     * Adds the cached page at child index 0 and returns the page itself as its key, which is why
     * isViewFromObject can compare by identity.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pageViews.get(position), 0,
                new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));

        return pageViews.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void startUpdate(View container) {
        super.startUpdate(container);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    private class FaceItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 26 is the delete cell that FaceAdapter draws as the last of 27.
            if(position == 26 ){

                //如果是删除，先删除自己输入的部分
                //再删除表情，
                int selection = chatEditText.getSelectionStart();
                String text = chatEditText.getText().toString();

                // With the cursor at 0 there is nothing before it, so nothing is deleted.
                if (selection > 0) {

                    String text2 = text.substring(selection - 1, selection);
                    // A ']' just before the cursor may close an icon token, so the whole bracketed
                    // token is removed at once.
                    if ("]".equals(text2)) {
                        int end = selection;
                        int start = -1;
                        // Scans left from the character before the ']' and stops at the first
                        // bracket it meets: a '[' marks the start of the token, while another ']'
                        // means there is no pair. Example: for text hi[ab] with the cursor at 6,
                        // the scan finds '[' at 2 and deletes [ab].
                        for (int i = selection - 2; i >= 0; i--) {
                            if (text.charAt(i) == ']') {
                                break;
                            }
                            if (text.charAt(i) == '[') {
                                start = i;
                                break;
                            }
                        }

                        if (start == -1) {
                            // 没有找到成对的[],按一下backspace
                            chatEditText.getText().delete(selection - 1, selection);
                        } else {
                            chatEditText.getText().delete(start, end);
                        }
                        return;
                    } else {
                        chatEditText.getText().delete(selection - 1, selection);
                    }
                }
            }else{
                // 插入 emoji 表情
                int indexInAll = 26*selectedPage + position + 1;
                // Same numbering as FaceAdapter: 26 * shown page + cell + 1.
                // Cells past 77 are left empty by FaceAdapter and insert nothing.
                if (indexInAll > 77) {
                    return;
                }
                // Relies on courseIcons holding every index up to 77, since only the upper bound
                // is checked.
                AppEntry entry = AppConfig.courseIcons.get(indexInAll);
                Drawable d = entry.getIcon();

                // An entry without a drawable inserts nothing.
                if(d != null) {
                    ImageSpan span = new ImageSpan(d);
                    // 构造表情字符串
                    String downloadUrl = entry.getDownloadUrl();

                    // The inserted text is the entry's download URL string, and the image span
                    // covers its first '[' through its first ']' inclusive; the delete branch
                    // removes that bracketed token as one unit.
                    SpannableString face = new SpannableString( entry.getDownloadUrl() );
                    face.setSpan( span, downloadUrl.indexOf('['), downloadUrl.indexOf(']') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                    //EditText把表情添加  到输入框里面
                    chatEditText.insertFace( chatEditText.getSelectionStart(), face );
                }
            }
        }

    }

}
