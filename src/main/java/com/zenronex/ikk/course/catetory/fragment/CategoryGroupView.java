/*
 * Builds one titled group of category cells: the constructor inflates a layout, sets the title
 * with a marker chosen by the group's index, and binds a three-column grid to an inner adapter.
 * The adapter pads the cell count to whole rows. For groups of more than nine categories it shows
 * eight names plus an expand cell until expanded, then all names plus a collapse cell in the final
 * slot. The adapter's expanded flag and cached lastCount are shared state: getCount sets
 * lastCount, and both getView and onItemClick read it, so they rely on getCount having run for the
 * current state. Taps on real category cells go to the registered listener with the group index
 * and cell position.
 */
package com.zenronex.ikk.course.catetory.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrira.doyao.skeleton.bean.category.CategoryBean;
import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.Logger;

import java.util.ArrayList;

public class CategoryGroupView implements AdapterView.OnItemClickListener {
    private static final String TAG = "a";
    private Activity activity;
    private ArrayList<CategoryBean> categories;
    private TextView titleView;
    private GridView gridView;
    private CategoryGridAdapter gridAdapter;
    protected View view;
    private OnCategoryClickListener clickListener;
    /**
     * Group position passed back to the listener as the first argument of onClick; it also picks
     * the title marker.
     */
    private int index;

    public CategoryGroupView(Activity activity,
                             ArrayList<CategoryBean> categories, String title, int index) {
        this.activity = activity;
        this.view = activity.getLayoutInflater().inflate(
                R.layout.categoryitem_view, null);
        this.categories = categories;
        this.gridAdapter = new CategoryGridAdapter();
        this.titleView = (TextView) view.findViewById(R.id.category_label_tv);
        this.gridView = (GridView) view
                .findViewById(R.id.recommend_category_item_gv);
        this.gridView.setAdapter(gridAdapter);
        this.gridView.setOnItemClickListener(this);
        this.titleView.setText(title);
        this.index = index;
        int iconId = 0;
        // The marker cycles through four drawables by index: index 0 gives item_point_1, index 5
        // gives 5 % 4 = 1 and so item_point_2, and index 7 gives 7 % 4 = 3 and so item_point_4.
        switch (index % 4) {
            case 3:
                iconId = R.drawable.item_point_4;
                break;
            case 0:
                iconId = R.drawable.item_point_1;
                break;
            case 1:
                iconId = R.drawable.item_point_2;
                break;
            case 2:
                iconId = R.drawable.item_point_3;
                break;
            default:
                break;
        }
        Drawable drawable = this.activity.getResources().getDrawable(iconId);

        titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
                null);
    }

    /**
     * Must be set before the user taps a category cell, since onItemClick calls the listener
     * directly.
     */
    public void setOnCategoryClickListener(OnCategoryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Maps a tapped cell to an action using the same slot rules as getView: toggle cells flip
     * expanded and redraw, category cells are reported, and padding cells (position at or above
     * the category count) do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        int count = categories.size();
        if (gridAdapter.expanded) {
            // In expanded mode the collapse cell is always the last slot, lastCount - 1; for
            // example 10 categories give 12 slots, so slot 11 collapses.
            if (position == gridAdapter.lastCount - 1) {
                gridAdapter.expanded = false;
                gridAdapter.notifyDataSetChanged();
            } else if (position < count) {
                clickListener.onClick(index, position);
            }
        } else {
            if (count > 9) {
                // Collapsed with more than nine categories, the ninth slot (position 8) is the
                // expand cell, so only categories 0 to 7 can be reported here.
                if (position == 8) {
                    gridAdapter.expanded = true;
                    gridAdapter.notifyDataSetChanged();
                } else if (position < count) {
                    clickListener.onClick(index, position);
                }
            } else {
                if (position < count) {
                    clickListener.onClick(index, position);
                }
            }
        }
    }

    public static interface OnCategoryClickListener {
        void onClick(int grouppos, int childpos);
    }

    /**
     * getItem returns null; cells read names straight from the outer categories list by position.
     */
    private class CategoryGridAdapter extends BaseAdapter {
        /**
         * Public so the outer onItemClick can flip it; each change there is followed by
         * notifyDataSetChanged so the grid recounts and redraws.
         */
        public boolean expanded = false;
        /**
         * Slot count from the last getCount call, used to find the collapse cell and the bottom
         * row.
         */
        private int lastCount;

        /**
         * Counts slots, not categories: 0 for a null or empty list, rounded up to a full row of
         * three for at most nine, 9 for a larger collapsed group, and for an expanded group enough
         * padding that the collapse cell lands in the last slot of a full row.
         */
        @Override
        public int getCount() {
            if (categories != null) {
                int count = categories.size();
                if (count > 0) {
                    if (count <= 9) {
                        if (count % 3 == 0) {
                            lastCount = count;
                            return count;
                        } else {
                            // For example 7 categories: 7 / 3 = 2, then (2 + 1) * 3 = 9 slots,
                            // with the last two left blank.
                            count = (count / 3 + 1) * 3;
                            lastCount = count;
                            return count;
                        }
                    } else {
                        if (!expanded) {
                            lastCount = 9;
                            return 9;
                        } else {
                            // 10 categories (10 % 3 = 1) become 12 slots, 11 become 12, and 12
                            // become 15; a full last row still gets a whole extra row so the
                            // collapse cell has room.
                            if (categories.size() % 3 == 1) {
                                count += 2;
                                lastCount = count;
                                return count;
                            } else if (count % 3 == 2) {
                                count += 1;
                                lastCount = count;
                                return count;
                            } else if (count % 3 == 0) {
                                count += 3;
                                lastCount = count;
                                return count;
                            }
                        }
                    }
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.categoryitem_view_item, null);
            }

            TextView labelView = (TextView) convertView
                    .findViewById(R.id.categoryview_item_label_tv);
            ImageView iconView = (ImageView) convertView
                    .findViewById(R.id.categoryview_item_label_iv);
            // Each slot shows a name, a toggle icon or nothing, following the same branches as
            // onItemClick.
            int count = categories.size();
            if (expanded) {
                if (position == lastCount - 1) {
                    iconView.setImageResource(R.drawable.close);
                    labelView.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                } else if (position < count) {
                    labelView.setText(categories.get(position).name);
                    labelView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.GONE);
                } else {
                    labelView.setVisibility(View.GONE);
                    iconView.setVisibility(View.GONE);
                }
            } else {
                if (count > 9) {
                    if (position == 8) {
                        iconView.setImageResource(R.drawable.open);
                        labelView.setVisibility(View.GONE);
                        iconView.setVisibility(View.VISIBLE);
                    } else {
                        labelView.setText(categories.get(position).name);
                        labelView.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.GONE);
                    }
                } else {
                    if (position < count) {
                        labelView.setText(categories.get(position).name);
                        labelView.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.GONE);
                    } else {
                        labelView.setVisibility(View.GONE);
                        iconView.setVisibility(View.GONE);
                    }
                }
            }

            // Both modes hide the bottom line on every row but the last, which holds positions
            // from lastCount - 3 upward; with 9 slots, positions 6 to 8 show it.
            if (expanded) {
                Logger.debug(TAG, position + "," + lastCount);
                if (position < lastCount - 3) {
                    View sepLine = convertView
                            .findViewById(R.id.sep_line_bottom);
                    sepLine.setVisibility(View.INVISIBLE);
                } else {
                    View sepLine = convertView
                            .findViewById(R.id.sep_line_bottom);
                    sepLine.setVisibility(View.VISIBLE);
                }
            } else {
                if (position < lastCount - 3) {
                    View sepLine = convertView
                            .findViewById(R.id.sep_line_bottom);
                    sepLine.setVisibility(View.INVISIBLE);
                } else {
                    View sepLine = convertView
                            .findViewById(R.id.sep_line_bottom);
                    sepLine.setVisibility(View.VISIBLE);
                }
            }

            // Only the third column (position % 3 == 2) shows its right line, for example
            // positions 2, 5 and 8.
            int m = position % 3;
            if (m == 0 || m == 1) {
                View sepLine = convertView.findViewById(R.id.sep_line_right);
                sepLine.setVisibility(View.INVISIBLE);
            } else {
                View sepLine = convertView.findViewById(R.id.sep_line_right);
                sepLine.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

    }
}
