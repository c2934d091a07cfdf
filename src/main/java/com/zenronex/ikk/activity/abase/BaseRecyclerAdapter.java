/*
 * Base RecyclerView adapter that lays out an optional header at position 0, then the data items,
 * then an optional trailing footer whose row and text follow a footer state. getItemCount and
 * getItemViewType derive the extra rows from hasHeader and the footer state. onCreateViewHolder
 * picks a header, footer or subclass holder by view type, and bindHolder shifts positions by one
 * past the header before calling bindItemView. Subclasses supply the item views, holders and
 * binding, and click listeners are held only through weak references.
 */
package com.zenronex.ikk.activity.abase;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T>
        extends
        RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {

    /**
     * Starts at FOOTER_STATE_HIDE, so no footer row is counted until setFooterState changes it.
     */
    protected int footerState = FOOTER_STATE_HIDE;

    protected View headerView;

    /**
     * setData stores the caller's list object itself, so later changes to that list show up here
     * after a notify.
     */
    protected List<T> items = new ArrayList<T>();
    protected Context context;

    protected int loadingTextRes;
    protected int noMoreTextRes;
    private LayoutInflater inflater;

    /**
     * Held weakly, so a listener with no other strong reference can be collected; after that,
     * clicks are ignored.
     */
    private WeakReference<OnItemClickListener> headerClickListener;
    private WeakReference<OnItemLongClickListener> longClickListener;

    public BaseRecyclerAdapter(Context c) {
        context = c;
        loadingTextRes = com.zenronex.ikk.R.string.data_loading;
        noMoreTextRes = com.zenronex.ikk.R.string.data_loading_no_more;
    }

    /**
     * Get the inflater
     */
    protected LayoutInflater getInflater(Context c) {
        // Cached from the first context passed in; later calls reuse it even when a different
        // context is given.
        if (inflater == null) {
            inflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        return inflater;
    }

    /**
     * 设置状态
     */
    public void setFooterState(int state) {
        // Only changes the field; the caller must notify the adapter before the footer row is
        // added, removed or rebound.
        this.footerState = state;
    }

    /**
     * 获取状态
     */
    public int getFooterState() {
        return footerState;
    }

    @Override
    public int getItemCount() {
        // Example: 10 items with a header and footer state LOADING give 12 rows.
        int count = getDataCount();

        // add footer
        if (shouldShowFooter()) {
            count++;
        }

        // add header
        if (hasHeader()) {
            count++;
        }

        return count;
    }

    public int getDataCount() {
        return this.items.size();
    }

    /**
     * Takes a data index, not an adapter position, and returns null instead of throwing for
     * negative or out-of-range values.
     */
    public T getItem(int position) {
        if (position < 0)
            return null;

        if (items.size() > position) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever items are inserted or removed.
        return position;
    }

    public void setData(List<T> items) {
        // A null list keeps the current data but still triggers a full refresh.
        if(items != null){
            this.items = items;
        }

        notifyDataSetChanged();
    }

    public List<T> getData() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void addData(List<T> data) {
        if (data == null) {
            return;
        }

        // Appends, then refreshes every row instead of notifying only the inserted range.
        this.items.addAll(data);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        // Removes the first element that matches by equals; if none matches, the list is unchanged
        // but a refresh still happens.
        this.items.remove(item);
        notifyDataSetChanged();
    }

    public void clearData() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public void setNoMoreTextRes(int res) {
        this.noMoreTextRes = res;
    }

    /**
     * Stores the listener for data rows. Set it before their holders are created, because
     * createHolder attaches a click handler only when this is non-null at that time.
     */
    public void setOnItemClickListener(OnItemClickListener ls) {
        this.headerClickListener = new WeakReference<OnItemClickListener>(ls);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener lsl) {
        this.longClickListener = new WeakReference<OnItemLongClickListener>(lsl);
    }

    /**
     * Header helper methods
     **/
    public boolean hasHeader() {
        return this.headerView != null;
    }

    public void setHeaderView(View view) {
        // Only stores the view; call notifyDataSetChanged afterwards, since getItemCount and the
        // position offsets depend on it.
        headerView = view;
    }

    // ---------------FOOTER DEFINATIONS------------------------
    public static final int FOOTER_STATE_HIDE = 3;

    public static final int FOOTER_STATE_LOADING = 1;

    public static final int FOOTER_STATE_END = 2;

    public static final int FOOTER_STATE_TIMEOUT = 4;

    public static final int FOOTER_ITEM_VIEW_TYPE = 257;

    public static final int HEADER_ITEM_VIEW_TYPE = 258;

    private boolean shouldShowFooter() {
        switch (getFooterState()) {
            case FOOTER_STATE_END:
            case FOOTER_STATE_LOADING:
            // State 0 counts as a visible footer along with END, LOADING and TIMEOUT; every other
            // value, including HIDE, leaves the row out.
            case 0:
            case FOOTER_STATE_TIMEOUT:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, 2 items and a visible footer, position 0 is the header, positions 1 and 2
        // are data, and position 3 is the footer.
        if (position == 0 && hasHeader()) {
            return HEADER_ITEM_VIEW_TYPE;
        }
        if (position == getItemCount() - 1 && shouldShowFooter()) {
            return FOOTER_ITEM_VIEW_TYPE;
        }

        // Data rows fall through to the default type 0, which createItemView receives unless a
        // subclass overrides this method.
        return super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseViewHolder createHolder(ViewGroup parent, final int viewType) {
        if (viewType == FOOTER_ITEM_VIEW_TYPE) {
            View footerItemView = getInflater(parent.getContext()).inflate(
                    com.zenronex.ikk.R.layout.v2_list_cell_footer, null);
            footerItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFooterClick(getFooterState());
                }
            });
            return new FooterViewHolder(viewType, footerItemView);
        } else if (viewType == HEADER_ITEM_VIEW_TYPE) {
            if (headerView == null) {
                throw new RuntimeException("Header view is null");
            }
            // The same header View instance backs every header holder, so it is first detached
            // from any previous parent, because adding a view that already has a parent throws.
            ViewParent headerParent = headerView.getParent();
            if (headerParent != null && headerParent instanceof ViewGroup) {
                ((ViewGroup) headerParent).removeView(headerView);
            }

            return new HeaderViewHolder(viewType, headerView);
        } else {
            final View itemView = createItemView(parent, viewType);
            if (itemView != null) {
                // Listeners are captured at creation; rows created before a listener was set get
                // no click handler.
                if (headerClickListener != null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OnItemClickListener l = headerClickListener.get();
                            if(l != null) {
                                l.onItemClick(itemView);
                            }
                        }
                    });
                }
                if(longClickListener != null){
                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            OnItemLongClickListener l = longClickListener.get();
                            if(l != null){
                                return l.onItemLongClick(itemView);
                            }
                            return false;
                        }
                    });
                }
            }
            // itemView can be null here, and the subclass's createItemViewHolder receives it as
            // is.
            return createItemViewHolder(itemView, viewType);
        }
    }

    protected abstract BaseViewHolder createItemViewHolder(View itemView,
                                                           int viewType);

    protected abstract View createItemView(ViewGroup parent, int viewType);

    public void bindHolder(BaseViewHolder holder, int position) {
        // Matches by the type at this position or by the holder's class, so a header or footer
        // holder never reaches bindItemView.
        if ((getItemViewType(position) == HEADER_ITEM_VIEW_TYPE && position == 0)
                || holder instanceof HeaderViewHolder) {
            onBindHeader(holder, position);
        } else if ((getItemViewType(position) == FOOTER_ITEM_VIEW_TYPE && position == getItemCount() - 1)
                || holder instanceof FooterViewHolder) {
            bindFooter(holder, position);
        } else { // data item view
            // Converts an adapter position to a data index; with a header, position 1 binds item
            // 0.
            int dataPosition = hasHeader() ? position - 1 : position;
            bindItemView(holder, dataPosition);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Override this method
     */
    protected void onBindHeader(BaseViewHolder holder, int position) {

    }

    private void bindFooter(BaseViewHolder holder, int position) {
        // handle and chang footer view
        FooterViewHolder vh = ((FooterViewHolder) holder);

        if (!shouldShowFooterBackground()) {
            vh.footerView.setBackgroundDrawable(null);
        }

        // All three views are reset first, because a holder is reused across state changes.
        vh.footerView.setVisibility(View.VISIBLE);
        vh.progressBar.setVisibility(View.GONE);
        vh.footerText.setVisibility(View.VISIBLE);

        switch (getFooterState()) {
            case FOOTER_STATE_LOADING:
                vh.progressBar.setVisibility(View.VISIBLE);
                vh.footerText.setText(loadingTextRes);
                break;
            case FOOTER_STATE_END:
                vh.footerText.setText(noMoreTextRes);
                break;
            case FOOTER_STATE_TIMEOUT:
                vh.footerText
                        .setText(com.zenronex.ikk.R.string.error_view_network_timeout);
                break;
            // Reached for state 0, where the row is counted but its views are hidden, and for any
            // unknown state.
            default:
                vh.footerView.setVisibility(View.GONE);
                vh.progressBar.setVisibility(View.GONE);
                vh.footerText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * bind data to item view
     */
    protected abstract void bindItemView(BaseViewHolder holder, int position);

    /**
     * 底部加载项点击回调
     *
     * @param state 当前 footer 状态
     */
    public void onFooterClick(int state) {
    }

    /**
     * 返回 false 时去掉底部加载项的背景
     */
    protected boolean shouldShowFooterBackground() {
        return true;
    }

    // ---------------VIEWHOLDERS------------------------

    public static class HeaderViewHolder extends BaseViewHolder {

        public HeaderViewHolder(int viewType, View itemView) {
            super(viewType, itemView);
        }

    }

    public static class FooterViewHolder extends BaseViewHolder {

        public View footerView;
        public ProgressBar progressBar;
        public TextView footerText;

        public FooterViewHolder(int viewType, View itemView) {
            super(viewType, itemView);
            footerView = itemView;
            // The footer layout must contain views with these ids, because findViewById returns
            // null otherwise.
            progressBar = (ProgressBar) itemView.findViewById(com.zenronex.ikk.R.id.progressbar);
            footerText = (TextView) itemView.findViewById(com.zenronex.ikk.R.id.text);
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public int viewType;

        public BaseViewHolder(int viewType, View itemView) {
            super(itemView);
            this.viewType = viewType;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    public interface OnItemLongClickListener{
        boolean onItemLongClick(View v);
    }
}
