/*
 * Builds the tag views for a flow of ingredient tags (GeneTag items). initView creates a
 * FlowLayout and a title TextView. setGenerateTagListener installs a factory on a given FlowLayout
 * that makes plain and selected tag TextViews with fixed height, margins, colours and background.
 * Each tag's width comes from computeTextSize, which picks one of three fixed widths or the
 * measured text width plus an extra. The adapter, click listener and title flag are only stored by
 * their setters.
 */
package com.zenronex.ikk.view.gene;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrira.doyao.skeleton.bean.gene.GeneTag;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.utils.DimensionUtil;

import java.util.List;

/**
 * 成分标签
 */
public class FlowGeneView extends LinearLayout {

    /**
     * 成分标签，一些基本样式
     */
    private final int GeneTagMargin = DimensionUtil.dpToPx(7);// 标签间距
    private final int GeneTagTextSize = 11;// 标签 文字大小
    private final int GeneTagPaddingVer = DimensionUtil.dpToPx(11);// 排版padding 左右边距
    private final int GeneTagHeight = DimensionUtil.dpToPx(30);// 标签高度
    private final int FlowLayoutDefaultHeight = DimensionUtil.dpToPx(60);// 默认高度
    /**
     * Width thresholds that computeTextSize compares with the measured text width in pixels; each
     * maps to the TAG_VIEW_SIZE value on the same level.
     */
    private final int TAG_TEXT_SIZE_MIN = DimensionUtil.dpToPx(30);// 文字宽度阈值（小）
    private final int TAG_TEXT_SIZE_MEDIUM = DimensionUtil.dpToPx(45);// 文字宽度阈值（中）
    private final int TAG_TEXT_SIZE_MAX = DimensionUtil.dpToPx(60);// 文字宽度阈值（大）
    private final int TAG_VIEW_SIZE_MIN = DimensionUtil.dpToPx(50);// 标签宽度（小）
    private final int TAG_VIEW_SIZE_MEDIUM = DimensionUtil.dpToPx(75);// 标签宽度（中）
    private final int TAG_VIEW_SIZE_MAX = DimensionUtil.dpToPx(85);// 标签宽度（大）
    private final int TAG_VIEW_SIZE_INCE = DimensionUtil.dpToPx(28);// 超出时在文字宽度上增加的宽度


    private FlowLayout flowLayout;
    private TextView subTitle;
    private BaseRecyclerAdapter adapter;
    private View.OnClickListener listener;
    private List<GeneTag> geneTags;
    private List<GeneTag> selectedTags;
    private boolean showFatherTitle = true;
    /**
     * The factory in setGenerateTagListener declares its own params with the same name, so tag
     * views use that object, not this field.
     */
    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);


    public FlowGeneView(Context context) {
        this(context,null);
    }

    public FlowGeneView(Context context, AttributeSet attrs) {
        this(context, attrs,0);

    }
    public FlowGeneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        flowLayout = new FlowLayout(context);
        subTitle = new TextView(context);
    }

    public void setAdapter(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Stores the listener and registers it with super, so a tap on this view fires it.
        this.listener = listener;
        super.setOnClickListener(listener);
    }

    public void setShowFatherTitle(boolean showFatherTitle) {
        this.showFatherTitle = showFatherTitle;
    }
    public boolean getshowFatherTitle(){
        return showFatherTitle;
    }
    /**
     * 设置标签生成监听
     */
    protected void setGenerateTagListener(FlowLayout fl) {
        // FlowLayout calls this listener to build each tag; pos is stored with setTag and can be
        // read back from the view with getTag.
        fl.setGenerateTagListener(new FlowLayout.GenerateTagListener() {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            @Override
            public TextView generateTagView(int pos, String tag, Context context) {
                TextView tagTv = new TextView(context);
                tagTv.setHeight(GeneTagHeight);
                tagTv.setGravity(Gravity.CENTER);
                params.setMargins(GeneTagMargin, GeneTagMargin, 0, 0);
                tagTv.setBackgroundResource(R.drawable.drawable_ffffff_3);
                tagTv.setTextColor(context.getResources().getColor(R.color.color_777777));
                tagTv.setTextSize(GeneTagTextSize);
                // The width is computed after setTextSize, so the paint measures the text at the
                // tag's own size; putting it earlier would size tags from the default text size.
                tagTv.setWidth(computeTextSize(tag, tagTv.getPaint()));
                tagTv.setTag(pos);
                tagTv.setText(tag);
                tagTv.setLayoutParams(params);
                return tagTv;
            }

            @Override
            public TextView generateSelectedTagView(int pos, String tag, Context context) {
                TextView tagTv = new TextView(context);
                tagTv.setHeight(GeneTagHeight);
                // Selected tags also center on their line and get GeneTagPaddingVer padding on
                // both sides, inside the width that computeTextSize sets.
                params.gravity = Gravity.CENTER;
                tagTv.setGravity(Gravity.CENTER);
                params.setMargins(GeneTagMargin, GeneTagMargin, 0, 0);
                tagTv.setPadding(GeneTagPaddingVer, 0, GeneTagPaddingVer, 0);
                tagTv.setBackgroundResource(R.drawable.drawable_gene_selected);
                tagTv.setTextSize(GeneTagTextSize);
                tagTv.setWidth(computeTextSize(tag, tagTv.getPaint()));
                tagTv.setTextColor(context.getResources().getColor(R.color.color_30BFB5));
                tagTv.setTag(pos);
                tagTv.setText(tag);
                tagTv.setLayoutParams(params);
                return tagTv;
            }


        });
    }

    /**
     * 最长字符串的长度
     */
    private int computeMaxStringWidth(int defaultValue, String[] testStrings, Paint paint) {
        // Keeps the widest measured string; adding 0.5 before the int cast rounds positive widths,
        // so 41.3 gives 41 and 41.6 gives 42. An empty array or a smaller result returns
        // defaultValue.
        float max = 0;
        for (String t : testStrings) {
            if (max < paint.measureText(t)) {
                max = paint.measureText(t);
            }
        }
        int maxWidth = (int) (max + 0.5);
        return maxWidth >= defaultValue ? maxWidth : defaultValue;
    }

    /**
     * 是否包含英文
     */
    private boolean isContainEng(String str) {
        String regExStr = ".*[a-zA-Z]+.*";
        // matches tests the whole string, so the surrounding .* let one ASCII letter anywhere
        // count: "维生素C" is true, and letters outside a–z and A–Z do not count.
        return str.matches(regExStr);
    }

    /**
     * 根据文字的宽度计算view的宽度
     */
    private int computeTextSize(String text, Paint paint) {
        int vSize;
        // Text with Latin letters is bucketed by measured width. For example, "维生素C" measuring
        // between TAG_TEXT_SIZE_MIN and TAG_TEXT_SIZE_MEDIUM gets TAG_VIEW_SIZE_MEDIUM, and text
        // at or past TAG_TEXT_SIZE_MAX gets its own width plus TAG_VIEW_SIZE_INCE.
        if (isContainEng(text)) {
            vSize = computeMaxStringWidth(0, new String[]{text},
                    paint);
            if (vSize < TAG_TEXT_SIZE_MIN) {
                return TAG_VIEW_SIZE_MIN;
            } else if (vSize < TAG_TEXT_SIZE_MEDIUM) {
                return TAG_VIEW_SIZE_MEDIUM;
            } else if (vSize < TAG_TEXT_SIZE_MAX) {
                return TAG_VIEW_SIZE_MAX;
            } else {
                return vSize + TAG_VIEW_SIZE_INCE;
            }
        } else {
            // Other text is bucketed by character count: 0–2 give MIN (so an empty string gets
            // MIN), 3–4 give MEDIUM and exactly 5 gives MAX. Six or more fall back to the measured
            // width plus TAG_VIEW_SIZE_INCE.
            int tSize = text.length();
            if (tSize < 3) {
                return TAG_VIEW_SIZE_MIN;
            } else if (tSize < 5) {
                return TAG_VIEW_SIZE_MEDIUM;
            } else if (tSize == 5) {
                return TAG_VIEW_SIZE_MAX;
            } else {
                vSize = computeMaxStringWidth(0, new String[]{text},
                        paint);

                return vSize + TAG_VIEW_SIZE_INCE;
            }
        }
    }

}
