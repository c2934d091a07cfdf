/*
 * Lays out gene tags as fixed-height TextViews that flow left to right and wrap into rows,
 * optionally headed by a title row showing the first tag's parent name. setGeneTags stores the
 * list and calls refresh, which rebuilds the children in one of two styles depending on
 * showFatherTitle and sizes each tag's width with computeTextSize. onMeasure measures the
 * children, wraps them into rows and records each child's rectangle in mChildPos, which onLayout
 * reads back by child index, so both rely on the same children and the same showFatherTitle value.
 * Sizes come from XML attributes read in initview, most with dp fallbacks.
 */
package com.zenronex.ikk.view.gene;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrira.doyao.skeleton.bean.gene.GeneTag;
import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.DimensionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 流式布局
 *
 */
public class FlowLayout extends ViewGroup {

    /** 每个基因标签的间距 **/
    private int GeneTagMargin = DimensionUtil.dpToPx(7);

    /** 标签字体大小 **/
    private int GeneTagTextSize = 11;

    /** 选中基因标签左右padding **/
    private int GeneTagPaddingVer = DimensionUtil.dpToPx(11);

    /** 基因标签高度 **/
    private int GeneTagHeight = DimensionUtil.dpToPx(30);

    /** FlowLayout默认高度 **/
    private int FlowLayoutDefaultHeight = DimensionUtil.dpToPx(60);




    /**
     * The list last passed to setGeneTags; refresh reads it, and it stays null until then.
     */
    private List<GeneTag> geneTags;

    /**
     * Title view created once in initview and re-added as child 0 by each refresh that shows the
     * parent title.
     */
    private TextView subTitle;

    /**
     * Measured text-width thresholds in pixels that computeTextSize compares against for labels
     * containing Latin letters; initview overwrites them from attributes.
     */
    private int TAG_TEXT_SIZE_MIN = DimensionUtil.dpToPx(30);

    private int TAG_TEXT_SIZE_MEDIUM = DimensionUtil.dpToPx(45);

    private int TAG_TEXT_SIZE_MAX =  DimensionUtil.dpToPx(60);

    /**
     * Tag widths in pixels that computeTextSize returns for each width bucket.
     */
    private int TAG_VIEW_SIZE_MIN = DimensionUtil.dpToPx(50);

    private int TAG_VIEW_SIZE_MEDIUM = DimensionUtil.dpToPx(75);


    private int TAG_VIEW_SIZE_MAX = DimensionUtil.dpToPx(85);

    /**
     * Extra pixels added to a label's measured text width when the label is too long for the fixed
     * buckets.
     */
    private int TAG_VIEW_SIZE_INCE = DimensionUtil.dpToPx(28);


    /** 是否显示父标题 **/
    private boolean showFatherTitle = true;

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initview(context,attrs);
    }

    /**
     * Reads sizes from the FlowLayout styleable and builds the title view; it runs from the
     * three-argument constructor, which the other constructors delegate to, so every instance has
     * subTitle before refresh uses it.
     */
    public void initview(Context context, AttributeSet attrs) {
        // 取出自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        a.getDimension(0, 12.0F);
        a.getColor(1, 0);
        a.getDimensionPixelOffset(2, 10);
        a.getDimensionPixelOffset(3, 10);
        a.getDimensionPixelOffset(4, 10);

        // 最小小字体大小
        TAG_TEXT_SIZE_MIN = a.getDimensionPixelOffset(R.styleable.FlowLayout_min_text_size,
                10);
        // 中字体大小
        TAG_TEXT_SIZE_MEDIUM = a.getDimensionPixelOffset(R.styleable.FlowLayout_medium_text_size,
                0);
        // 大字字体大小
        TAG_TEXT_SIZE_MAX = a.getDimensionPixelOffset(R.styleable.FlowLayout_max_text_size,
                0);
        // 其它尺寸
        TAG_VIEW_SIZE_INCE = a.getDimensionPixelOffset(R.styleable.FlowLayout_tag_view_ince, TAG_VIEW_SIZE_INCE);

        // 最小字体Tag大小
        TAG_VIEW_SIZE_MIN = a.getDimensionPixelOffset(R.styleable.FlowLayout_min_tag_view_size, TAG_VIEW_SIZE_MIN);
        // 中字体Tag大小
        TAG_VIEW_SIZE_MEDIUM = a.getDimensionPixelOffset(R.styleable.FlowLayout_medium_tag_view_size, TAG_VIEW_SIZE_MEDIUM);
        // 大字体Tag大小
        TAG_VIEW_SIZE_MAX = a.getDimensionPixelOffset(R.styleable.FlowLayout_max_tag_view_size, TAG_VIEW_SIZE_MAX);

        // Unset attributes keep the dp values from the field
        // initializers.
        GeneTagHeight = a.getDimensionPixelOffset(R.styleable.FlowLayout_geneTagHeight, GeneTagHeight);

        GeneTagMargin = a.getDimensionPixelOffset(R.styleable.FlowLayout_geneTagMargin, GeneTagMargin);
        GeneTagPaddingVer = a.getDimensionPixelOffset(R.styleable.FlowLayout_geneTagPaddingVer, GeneTagPaddingVer);

        // Read as a plain integer, not a dimension; it is later passed to setTextSize, which
        // treats it as sp.
        GeneTagTextSize = a.getInt(R.styleable.FlowLayout_geneTagTextSize, GeneTagTextSize);

        FlowLayoutDefaultHeight = a.getDimensionPixelOffset(R.styleable.FlowLayout_FlowLayoutDefaultHeight, FlowLayoutDefaultHeight);




        // Recycled only after every attribute read, since a recycled TypedArray must not be read
        // again.
        a.recycle();


        subTitle = new TextView(getContext());
        // LinearLayout.LayoutParams extends MarginLayoutParams, which onMeasure requires when it
        // casts each child's params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DimensionUtil.dpToPx(7);
        subTitle.setLayoutParams(params);
        // setTextSize(float) takes sp, so the title is 12 sp.
        subTitle.setTextSize(12);
    }


    public boolean isShowFatherTitle() {
        return showFatherTitle;
    }

    /**
     * Only stores the flag; call refresh afterwards so the children and onMeasure, which also
     * reads it to decide whether child 0 is the title, agree.
     */
    public void setShowFatherTitle(boolean showFatherTitle) {
        this.showFatherTitle = showFatherTitle;

    }

    /**
     * A null list is ignored and leaves the previous tags and views in place.
     */
    public void setGeneTags(List<GeneTag> geneTags) {
        if(geneTags == null) {
            return;
        }
        this.geneTags = geneTags;
        refresh();
    }

    /**
     * Rebuilds every child from geneTags; click listeners are attached to the views here, so set
     * them before this runs.
     */
    public void refresh() {
        removeAllViews();


        // An empty list hides the whole layout and leaves it with no children.
        if (geneTags.size() == 0) {
            setVisibility(GONE);
            return;

        } else {
            setVisibility(VISIBLE);
        }

        if (showFatherTitle) {
             // 显示父标题及标签
            subTitle.setVisibility(VISIBLE);
            // Only the first tag's parent name is shown as the title.
            subTitle.setText(geneTags.get(0).getParentName());
            addView(subTitle);
            for (GeneTag tag : geneTags) {
                addView(generateTagView(tag));
            }


        } else {
            // In this mode the title is not added at all, so every child is a selected-style tag.
            subTitle.setVisibility(GONE);
            for (GeneTag tag : geneTags) {
                addView(generateSelectedTagView(tag));
            }

        }


    }


    /**
     * 获取字符串中最长所占的宽度，不小于minWidth
     */
    private int computeMaxStringWidth(int minWidth, String[] text, Paint paint) {
        // Example: measured widths 23.4 and 41.6 give maxWidth 41.6, and adding 0.5 before the int
        // cast rounds it to 42; a minWidth of 50 would raise the result to 50.
        float maxWidth = 0;
        for (String aText : text) {
            maxWidth = Math.max(paint.measureText(aText), maxWidth);
        }
        int width = (int) (maxWidth + 0.5);
        if (width < minWidth) {
            width = minWidth;
        }
        return width;

    }

    /**
     * 判断字符串中是否包含字母
     */
    private boolean isContainEng(String text) {
        // True when any ASCII letter appears anywhere; other text, such as Chinese, goes to the
        // length-based branch of computeTextSize.
        return text.matches(".*[a-zA-Z]+.*");
    }

    /**
     * 根据字符串计算所占的大小
     */
    private int computeTextSize(String text, Paint paint) {

        // Returns a tag width in pixels, not a text size. The paint must already carry the tag's
        // text size, which is why both generators call setTextSize first.
        if (isContainEng(text)) {
            int maxWidth = computeMaxStringWidth(0, new String[]{text}, paint);
            // Example: with thresholds of 30, 45 and 60 px, a label measuring 38 px returns
            // TAG_VIEW_SIZE_MEDIUM, while one measuring 70 px returns 70 plus TAG_VIEW_SIZE_INCE.
            if (maxWidth < TAG_TEXT_SIZE_MIN) {
                return TAG_VIEW_SIZE_MIN;
            } else if (maxWidth < TAG_TEXT_SIZE_MEDIUM) {
                return TAG_VIEW_SIZE_MEDIUM;
            } else if (maxWidth < TAG_TEXT_SIZE_MAX) {
                return TAG_VIEW_SIZE_MAX;
            } else {
                return maxWidth + TAG_VIEW_SIZE_INCE;
            }

        } else {
            // 中文
            int textLength = text.length();
            // Buckets by character count: 0 to 2 characters get the small width, 3 or 4 the
            // medium, exactly 5 the large, and 6 or more the measured width plus
            // TAG_VIEW_SIZE_INCE; a four-character label therefore gets TAG_VIEW_SIZE_MEDIUM.
            if (textLength < 3) {
                return TAG_VIEW_SIZE_MIN;
            } else if (textLength < 5) {
                return TAG_VIEW_SIZE_MEDIUM;
            } else if (textLength == 5) {
                return TAG_VIEW_SIZE_MAX;
            } else {
                return computeMaxStringWidth(0, new String[]{text}, paint) + TAG_VIEW_SIZE_INCE;
            }

        }

    }

    /**
     * One LayoutParams instance is shared by every generated tag, so the margins and gravity set
     * in either generator apply to all tags already added; it must be a MarginLayoutParams subtype
     * for onMeasure's cast.
     */
    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * 标签样式生成接口
     */
    public interface GenerateTagListener {
        /**
         * 生成未选中标签
         *
         * @param tagItemId
         *            标签ID
         * @param info
         *            标签名称
         * @param context
         *            上下文
         * @return 标签
         */
        TextView generateTagView(int tagItemId, String info, Context context);

        /**
         * 生成选中标签
         *
         * @param tagItemId
         *            标签ID
         * @param info
         *            标签名称
         * @param context
         *            上下文
         * @return 标签
         */
        TextView generateSelectedTagView(int tagItemId, String info, Context context);
    }

    /**
     * 每个基因标签选中的样式生成实现者
     */
    GenerateTagListener generateTagListener = null;

    /**
     * 生成每个标签的TextView
     */
    private TextView generateTagView(GeneTag geneTag) {


        // Unselected style, used when the title is shown: fixed height, centered gray text on a
        // white background, width chosen by computeTextSize.
        TextView tag;
        tag = new TextView(getContext());

        tag.setHeight(GeneTagHeight);


        tag.setGravity(Gravity.CENTER);

        params.setMargins(GeneTagMargin, GeneTagMargin, 0, 0);
        tag.setBackgroundResource(R.drawable.drawable_ffffff_3);
        tag.setTextColor(getResources().getColor(R.color.color_777777));
        // Text size is set before computeTextSize so the paint measures the label at its final
        // size.
        tag.setTextSize(GeneTagTextSize);

        tag.setWidth(computeTextSize(geneTag.getTagName(), tag.getPaint()));
        // The tag id is stored as the view tag so a shared click listener can tell which tag was
        // tapped.
        tag.setTag(geneTag.getTagId());
        tag.setText(geneTag.getTagName());
        tag.setLayoutParams(params);
        // The listener current at creation time is attached; changing tagClickListener later does
        // not reach views already built.
        tag.setOnClickListener(tagClickListener);

        return tag;
    }

    /**
     * 生成选中的标签的样式
     */
    private TextView generateSelectedTagView(GeneTag geneTag) {
        TextView tag;
        tag = new TextView(getContext());
        tag.setHeight(GeneTagHeight);
        // This also changes the shared params used by unselected tags created afterwards.
        params.gravity = Gravity.CENTER;
        tag.setGravity(Gravity.CENTER);

        params.setMargins(GeneTagMargin, GeneTagMargin, 0, 0);

        // setWidth below fixes the total width, so this horizontal padding is taken from inside
        // the computed width rather than added to it.
        tag.setPadding(GeneTagPaddingVer, 0, GeneTagPaddingVer, 0);

        tag.setBackgroundResource(R.drawable.drawable_gene_selected);
        tag.setTextSize(GeneTagTextSize);
        tag.setWidth(computeTextSize(geneTag.getTagName(), tag.getPaint()));
        tag.setTextColor(getResources().getColor(R.color.color_30BFB5));
        tag.setTag(geneTag.getTagId());
        tag.setText(geneTag.getTagName());
        tag.setLayoutParams(params);
        tag.setOnClickListener(selectedTagClickListener);

        return tag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width is always the spec size, whatever its mode, and rows wrap against it
        // minus horizontal padding.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int childCount = getChildCount();

        // Rebuilt on every pass with one entry per child, in child order, which onLayout relies
        // on.
        mChildPos.clear();

        if (childCount == 0) {

            // With no children the spec sizes are reported unchanged.
            setMeasuredDimension(width, height);
            return;
        }


        int childTop = 0;
        int maxChildRight = 0;
        int index = 0;
        // When the title is shown and visible, it takes a row of its own at the top and the flow
        // starts below it from index 1.
        if (showFatherTitle) {

            View childView = getChildAt(0);

            if(childView.getVisibility() != GONE) {
                index = 1;
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);

                MarginLayoutParams mlp = (MarginLayoutParams) childView
                        .getLayoutParams();
                childTop = childView.getMeasuredHeight() + mlp.topMargin
                        + mlp.bottomMargin;

                maxChildRight = childView.getMeasuredWidth() + mlp.leftMargin + mlp.rightMargin;


                // The added and subtracted right and bottom margins cancel, so the rectangle is
                // exactly the title's measured size offset by padding and its left and top
                // margins.
                mChildPos.add(new ChildPos(getPaddingLeft() + mlp.leftMargin, getPaddingTop() +
                        mlp.topMargin, childView.getMeasuredWidth() + mlp.leftMargin +
                        getPaddingLeft() + mlp.rightMargin - mlp.rightMargin,
                        childView.getMeasuredHeight() + getPaddingTop() + mlp.topMargin +
                                mlp.bottomMargin - mlp.bottomMargin));


            }
        }

        int lineWidth = 0;
        int lineHeight = 0;

        // Example: with 300 px available and tags measuring 100 by 30 px plus 7 px left and top
        // margins, each takes 107 by 37; tags 1 and 2 sit at x 7 and 114, and tag 3 would reach
        // 321, so it wraps to a new row at childTop 37, drawn 7 px lower for its margin.
        for (int i = index; i < childCount; i++) {
            View childView = getChildAt(i);

            // measureChild ignores the margins, which are added separately below.
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams mlp = (MarginLayoutParams) childView
                    .getLayoutParams();

            int childWidth = childView.getMeasuredWidth() + mlp.leftMargin + mlp.rightMargin;
            int childHeight = childView.getMeasuredHeight() + mlp.topMargin + mlp.bottomMargin;

            // A child wider than the whole row still wraps, even as the first item, where childTop
            // grows by a lineHeight of 0 and leaves no gap.
            if (lineWidth + childWidth > width - getPaddingLeft() - getPaddingRight()) { // 换行了

                // 对比得到最大的宽度
                maxChildRight = Math.max(maxChildRight, lineWidth);
                // 重新选定newLine的childWidth,lineHeight为新行的宽和高
                lineWidth = childWidth;
                childTop += lineHeight;
                lineHeight = childHeight;

                mChildPos.add(new ChildPos(getPaddingLeft() + mlp.leftMargin, childTop + getPaddingTop() + mlp.topMargin,
                        getPaddingLeft() + childWidth - mlp.rightMargin, childHeight + childTop + getPaddingTop() - mlp.bottomMargin));

            } else {
                mChildPos.add(new ChildPos(getPaddingLeft() + lineWidth +
                        mlp.leftMargin, childTop + getPaddingTop() + mlp.topMargin,
                        getPaddingLeft() + lineWidth + childWidth - mlp.rightMargin,
                        childHeight + childTop + getPaddingTop() - mlp.bottomMargin));
                // 叠加当前的宽度，行高取最大值
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);

            }

            // After the last child childTop is closed out to the full content height, title row
            // included.
            if (i == childCount - 1) {
                maxChildRight = Math.max(lineWidth, maxChildRight);
                childTop += lineHeight;
            }

        }
        // The height never drops below FlowLayoutDefaultHeight, even when the spec is EXACTLY a
        // smaller value; otherwise it is the content height plus vertical padding.
        setMeasuredDimension(
                width,
                Math.max(FlowLayoutDefaultHeight, modeHeight == MeasureSpec.EXACTLY ? height : childTop
                        + getPaddingTop() + getPaddingBottom()));

    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get MarginLayoutParams so the cast in onMeasure holds for
        // them too.
        return new MarginLayoutParams(getContext(), attrs);

    }

    private List<ChildPos> mChildPos = new ArrayList<>();

    /**
     * A child's rectangle in this view's coordinates, padding and margins included, as passed to
     * View.layout.
     */
    private class ChildPos {
        int left;
        int top;
        int right;
        int bottom;

        public ChildPos(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * Uses only the rectangles from the last onMeasure; the l, t, r, b arguments are not read, and
     * each child index needs a matching entry in mChildPos.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {

            View childView = getChildAt(i);

            ChildPos pos = mChildPos.get(i);

            childView.layout(pos.left, pos.top, pos.right, pos.bottom);
        }
    }

    /**
     * Attached to unselected-style tags when they are built; each view's tag holds its tag id.
     */
    OnClickListener tagClickListener;

    public OnClickListener getTagClickListener() {
        return tagClickListener;
    }

    public void setTagClickListener(OnClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    /**
     * Attached to selected-style tags when refresh runs without the title.
     */
    OnClickListener selectedTagClickListener;

    public OnClickListener getSelectedTagClickListener() {
        return selectedTagClickListener;
    }

    public void setSelectedTagClickListener(OnClickListener selectedTagClickListener) {
        this.selectedTagClickListener = selectedTagClickListener;
    }

    public GenerateTagListener getGenerateTagListener() {
        return generateTagListener;
    }

    public void setGenerateTagListener(GenerateTagListener generateTagListener) {
        this.generateTagListener = generateTagListener;
    }
}
