/*
 * Slide-in list of the classes in the player's current series. Showing the list reloads the series
 * from PlayerHost into a single reused adapter and scrolls to the selected class. Hiding runs an
 * animation whose end sets the view GONE. Each row shows the class name and a type or downloaded
 * flag looked up through DownloadDao, and highlights the playing class. Tapping a row passes its
 * index to the OnItemPlayListener.
 */
package com.zenronex.ikk.activity.player.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.dao.DownloadDao;

public class PlayerClassListView extends FrameLayout {

    private PlayerHost playerView;

    private DownloadDao downloadDao;

    private ListView listView;

    private Animation showAnim;
    
    private Animation hideAnim;

    private ClassListAdapter adapter;

    public PlayerClassListView(Context context, PlayerHost videoView) {
        super(context);

        this.playerView = videoView;

        initViews();
    }

    private void initViews() {
        this.downloadDao = new DownloadDao(getContext(), IkkApp.getInstance().getSessionId() + "");

        View.inflate(getContext(), R.layout.v2_player_video_class_list_view, this);
        listView = (ListView) findViewById(R.id.lv_player_class_list);
    }
    
    public void animateVisible(boolean visiable)
    {
        // Showing goes through setVisibility, which refreshes the list before the show animation
        // starts. Hiding leaves the view visible until the hide animation ends and its listener
        // sets GONE. Calls that match the current state return without animating.
        if(visiable)
        {
            if(getVisibility() != View.VISIBLE)
            {
                setVisibility(View.VISIBLE);
                startAnimation(getShowAnim());
            }
            else
            {
                return;
            }
        }
        else
        {
            if(getVisibility() != View.VISIBLE)
            {
                return;
            }
            else
            {
                this.startAnimation(getHideAnim());
            }
        }
    }

    public void refreshList() {
        PlayerClassSeries series = this.playerView.getClassSeries();
        if (series != null) {
            // The adapter is created on the first refresh and is afterwards only given the new
            // series, so the ListView keeps the same adapter. A null series leaves the list and
            // selection as they were.
            if (adapter == null) {
                adapter = new ClassListAdapter(series);
                listView.setAdapter(adapter);
            } else {
                adapter.setClasses(series);
                adapter.notifyDataSetChanged();
            }

            listView.setSelection(series.getSelectedIndex());
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Refreshing before super.setVisibility means the list already holds current data when it
        // appears, including when animateVisible shows it.
        if (visibility == View.VISIBLE)
            refreshList();

        super.setVisibility(visibility);
    }

    private Animation getShowAnim() {
        if (showAnim == null) {
            showAnim = PlayerAnimations.createListShowAnim(500);
        }

        return showAnim;
    }
    
    /**
     * Created lazily and reused, so the end listener that sets GONE is attached only once.
     */
    private Animation getHideAnim() {
        if (hideAnim == null) {
            hideAnim = PlayerAnimations.createListHideAnim(500);
            hideAnim.setAnimationListener(new PlayerAnimations.AnimationEndListener() {
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    
                       setVisibility(View.GONE);
                    
                }
            });
        }

        return hideAnim;
    }

    class ClassListAdapter extends BaseAdapter {
        private PlayerClassSeries classes;

        public ClassListAdapter(PlayerClassSeries series) {
            this.classes = series;
        }

        public void setClasses(PlayerClassSeries series) {
            this.classes = series;
        }

        @Override
        public int getCount() {
            return classes.getClassCount();
        }

        public ClassInfo getClassInfo(int index) {
            return classes.getClassAt(index);
        }

        @Override
        public Object getItem(int position) {
            return getClassInfo(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows without a ViewHolder tag are inflated fresh; others are recycled and rebound
            // below.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.item_video_player_class_info, null);
                holder.name = (TextView) convertView.findViewById(R.id.player_class_list_name);
                holder.flag = (TextView) convertView.findViewById(R.id.player_class_list_flag);
                holder.flag.setBackgroundResource(R.drawable.player_class_flag_bg);
                holder.flag.setTextColor(Color.argb(255, 255, 156, 20));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ClassInfo classInfo = classes.getClassAt(position);
            // When AppConfig.isLoaded is set, the name is followed by the number of video URLs in
            // parentheses, e.g. a class with three URLs reads name ( 3 ).
            if (AppConfig.isLoaded) {
                holder.name.setText(classInfo.getClassNameForIndex() + " ( " + classInfo.getVideourl().size() + " )");
            } else {
                holder.name.setText(classInfo.getClassNameForIndex());
            }
            // Flag style is reset on every bind because a recycled row may still carry the
            // downloaded style, which clears the background and changes the text color.
            holder.flag.setBackgroundResource(R.drawable.player_class_flag_bg);
            holder.flag.setTextColor(Color.argb(255, 255, 156, 20));
            // Study type 2 shows a flag only when DownloadDao reports the class downloaded;
            // otherwise the flag is INVISIBLE and keeps its space. Every other type shows a fixed
            // label for 1, 3 or 4 and a fallback label for any other value.
            if (classInfo.getStudytype() == 2) {
                if (downloadDao.hasDownloadedClass(classInfo.getCid())) {
                    holder.flag.setBackgroundDrawable(null);
                    holder.flag.setVisibility(View.VISIBLE);
                    holder.flag.setTextColor(Color.argb(255, 83, 201, 194));
                    holder.flag.setText("已下载");
                } else {
                    holder.flag.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.flag.setVisibility(View.VISIBLE);
                if (classInfo.getStudytype() == 1) {
                    holder.flag.setText("直播");
                } else if (classInfo.getStudytype() == 3) {
                    holder.flag.setText("LIVE");
                } else if (classInfo.getStudytype() == 4) {
                    holder.flag.setText("线下");
                } else {
                    holder.flag.setText("未知");
                }
            }

            holder.name.setTag(position);

            // 是否是正在播放的课程
            if (classInfo.getCid() == classes.getSelectedClass().getCid()) {
                holder.name.setTextColor(Color.rgb(0x3a, 0xc9, 0xaf));
            } else {
                holder.name.setTextColor(Color.WHITE);
            }
            // A new listener is set on each bind so the captured position matches the row's
            // current data. itemListener is read at click time, so it may be set after the list is
            // built.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemListener != null)
                        itemListener.onItemPlay(position);
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView flag;

            TextView name;
        }

    }

    /**
     * Optional; while none is set, row taps are ignored.
     */
    private OnItemPlayListener itemListener;

    public interface OnItemPlayListener {
        void onItemPlay(int index);
    }

    public void setOnClassListPlayItemListener(OnItemPlayListener listener) {
        this.itemListener = listener;
    }

}
