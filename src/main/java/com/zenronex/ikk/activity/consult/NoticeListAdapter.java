/*
 * Binds Notice items to rows of item_notice_list in a recycler adapter, laying out each row by its
 * notice type and marking the row whose message id equals highlightMsgId. Each NoticeViewHolder
 * records the description view's default color and size and the type view's default color when it
 * is built. bindItemView first restores those defaults and the visibility of the affected views,
 * because a PUSHINFO bind changes them and holders are reused for other notices. After the switch
 * on type, the row's position and id decide whether the top line and the last-position marker
 * show.
 */
package com.zenronex.ikk.activity.consult;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrira.doyao.skeleton.bean.notice.Notice;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.MoneyUtil;

public class NoticeListAdapter extends BaseRecyclerAdapter<Notice> {

    /**
     * Fixed at construction; a row shows the last-position marker only if its positive msg id
     * equals this value, so 0 or less never marks a row.
     */
    long highlightMsgId;
    /**
     * Used for the resource strings and colors read during binding.
     */
    Context context;

    public NoticeListAdapter(Context context, long highlightMsgId) {
        super(context);
        this.highlightMsgId = highlightMsgId;
        this.context = context;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the row take its layout params from
        // the RecyclerView.
        return getInflater(parent.getContext()).inflate(R.layout.item_notice_list, parent, false);
    }

    @Override
    protected BaseViewHolder createItemViewHolder(View itemView, int viewType) {
        // The view type is passed through, but every type uses the same layout and holder.
        return new NoticeViewHolder(viewType, itemView);
    }

    @Override
    protected void bindItemView(BaseViewHolder holder, int position) {
        NoticeViewHolder noticeHolder = (NoticeViewHolder) holder;
        Notice notice = getItem(position);

        // Hidden by default on every bind; only TIMECHANGE shows it.
        noticeHolder.toTimesView.setVisibility(View.GONE);
        // PUSHINFO hides and restyles these views, so restore them before binding.
        noticeHolder.timesInfoView.setVisibility(View.VISIBLE);
        noticeHolder.imageView.setVisibility(View.VISIBLE);
        noticeHolder.priceView.setVisibility(View.VISIBLE);
        noticeHolder.courseNameView.setVisibility(View.VISIBLE);
        noticeHolder.describeView.setTextColor(noticeHolder.describeColors);
        // getTextSize returns pixels, so the restore uses COMPLEX_UNIT_PX; without that unit the
        // saved value would be read as sp and scaled a second time.
        noticeHolder.describeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, noticeHolder.describeSize);
        noticeHolder.typeView.setTextColor(noticeHolder.typeColors);

        // A notice type without a case below gets only the resets above, so its texts keep
        // whatever an earlier bind of the holder set.
        switch (notice.getNoticeType()) {
            case CLASSCHANGE:
                // A null course name leaves the text from the holder's previous binding.
                if (notice.getCourse_name() != null) {
                    noticeHolder.courseNameView.setText(notice.getCourse_name());
                }
                noticeHolder.describeView.setText(notice.getDescription());
                noticeHolder.typeView.setText(notice.getNoticeType().getName());
                noticeHolder.timeView.setText(DateUtil.formatDayLabel(notice.getCreate_time()));
                // A formatting failure is caught and logged, and the price text keeps its previous
                // value.
                try {
                    noticeHolder.priceView.setText(MoneyUtil.formatPrice(notice.getCost()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageLoaderHelper.getInstance().loadCourseThumb(notice.getImage(), noticeHolder.imageView);
                // The class count is inserted into the notice_course_time format string.
                noticeHolder.timesInfoView.setText(String.format(context.getResources().getString(R.string.notice_course_time), notice.getClass_count()));
                break;
            case TIMECHANGE:
                if (notice.getCourse_name() != null) {
                    noticeHolder.courseNameView.setText(notice.getCourse_name());
                }
                noticeHolder.describeView.setText(notice.getDescription());
                noticeHolder.typeView.setText(notice.getNoticeType().getName());
                noticeHolder.timeView.setText(DateUtil.formatDayLabel(notice.getCreate_time()));
                // The from and to times are scaled by 1000 before formatting; the L suffix keeps
                // the product in long arithmetic, so for example 1,500,000,000 becomes
                // 1,500,000,000,000 without int overflow.
                noticeHolder.timesInfoView.setText(DateUtil.formatFullDateTime(notice.getFrom_time() * 1000L));
                noticeHolder.toTimesView.setText(DateUtil.formatFullDateTime(notice.getTo_time() * 1000L));
                noticeHolder.toTimesView.setVisibility(View.VISIBLE);
                noticeHolder.priceView.setText("");
                ImageLoaderHelper.getInstance().loadCourseThumb(notice.getImage(), noticeHolder.imageView);
                break;
            case VIDIORECALL:
                if (notice.getCourse_name() != null) {
                    noticeHolder.courseNameView.setText(notice.getCourse_name());
                }
                noticeHolder.describeView.setText(notice.getDescription());
                noticeHolder.typeView.setText(notice.getNoticeType().getName());
                noticeHolder.timeView.setText(DateUtil.formatDayLabel(notice.getCreate_time()));
                // VIDIORECALL rows keep the times and price views visible but empty.
                noticeHolder.timesInfoView.setText("");
                noticeHolder.priceView.setText("");
                ImageLoaderHelper.getInstance().loadCourseThumb(notice.getImage(), noticeHolder.imageView);
                break;
            case PUSHINFO:
                noticeHolder.describeView.setText(notice.getDescription());
                noticeHolder.describeView.setTextColor(context.getResources().getColor(R.color.color_666));
                // This one-argument setTextSize sets 12 sp, while the reset at the start of each
                // bind restores the saved value in pixels.
                noticeHolder.describeView.setTextSize(12);
                // Push rows show the notice title in the type view, in black, in place of a type
                // name.
                noticeHolder.typeView.setText(notice.getTitle());
                noticeHolder.typeView.setTextColor(context.getResources().getColor(R.color.black));
                noticeHolder.timeView.setText(DateUtil.formatDayLabel(notice.getCreate_time()));
                // These views are hidden only for push rows, and the next bind of the holder makes
                // them visible again.
                noticeHolder.timesInfoView.setVisibility(View.GONE);
                noticeHolder.imageView.setVisibility(View.GONE);
                noticeHolder.priceView.setVisibility(View.GONE);
                noticeHolder.courseNameView.setVisibility(View.GONE);
                break;
        }
        // Position 0 never shows the top line or the marker, even when its id matches. A matching
        // positive id elsewhere shows both, and every other row shows only the top line. For
        // example, with highlightMsgId 42 the marker shows for id 42 at position 3 but not at
        // position 0.
        if (position == 0) {
            noticeHolder.topLineView.setVisibility(View.GONE);
            noticeHolder.lastPositionView.setVisibility(View.GONE);
        } else if (notice.getMsg_id() > 0 && notice.getMsg_id() == highlightMsgId) {
            noticeHolder.topLineView.setVisibility(View.VISIBLE);
            noticeHolder.lastPositionView.setVisibility(View.VISIBLE);
        } else {
            noticeHolder.topLineView.setVisibility(View.VISIBLE);
            noticeHolder.lastPositionView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every row view once per holder, so binding does no view searches.
     */
    class NoticeViewHolder extends BaseViewHolder {
        private View itemView;
        TextView typeView;
        TextView courseNameView;
        TextView priceView;
        ImageView imageView;
        TextView timeView;
        TextView describeView;
        TextView timesInfoView;
        TextView lastPositionView;
        TextView toTimesView;
        View topLineView;
        /**
         * Captured from the freshly inflated layout, before any bind changes them, so these stay
         * the layout's defaults for the reset in bindItemView.
         */
        ColorStateList describeColors;
        float describeSize;
        ColorStateList typeColors;

        public NoticeViewHolder(int viewTpe, View itemView) {
            super(viewTpe, itemView);
            this.itemView = itemView;
            this.imageView = (ImageView) itemView.findViewById(R.id.notice_image);
            this.typeView = (TextView) itemView.findViewById(R.id.notice_type);
            this.timeView = (TextView) itemView.findViewById(R.id.notice_time);
            this.describeView = (TextView) itemView.findViewById(R.id.notice_describe);
            this.courseNameView = (TextView) itemView.findViewById(R.id.course_name);
            this.timesInfoView = (TextView) itemView.findViewById(R.id.times_info);
            this.priceView = (TextView) itemView.findViewById(R.id.tv_course_price);
            this.lastPositionView = (TextView) itemView.findViewById(R.id.tv_last_position);
            this.toTimesView = (TextView) itemView.findViewById(R.id.to_times);
            this.topLineView = itemView.findViewById(R.id.top_line);
            this.describeColors = describeView.getTextColors();
            this.describeSize = describeView.getTextSize();
            this.typeColors = typeView.getTextColors();
        }

    }
}
