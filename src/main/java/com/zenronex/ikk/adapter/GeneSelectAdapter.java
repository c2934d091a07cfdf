/*
 * Shows gene tag groups in a RecyclerView where recommended tags can be toggled on and off,
 * recording each choice by tag id in selectionMap. Each TagGroup's level is its view type, with
 * the same title, tag-area and spacer views as the gene list, though the spacer here is 80dp and
 * only level-3 rows are bound. On the first bind the inherited items list is kept as geneList and
 * every tag id in it is entered as unselected. Clicking a tag flips its map entry and restyles
 * that tag view directly, without a rebind.
 */
package com.zenronex.ikk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrira.doyao.skeleton.bean.gene.GeneTag;
import com.evrira.doyao.skeleton.bean.gene.TagGroup;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.view.gene.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GeneSelectAdapter extends BaseRecyclerAdapter<TagGroup> {

    private List<GeneTag> geneTags = new ArrayList<>();
    /**
     * Maps tag id to its selected flag; shouldShowFooter returns it live, so callers read the
     * current choices.
     */
    private HashMap<Integer, Boolean> selectionMap = new HashMap<>();
    private RecyclerView recyclerView;
    private List<TagGroup> geneList;
    private Context context3;
    private boolean showRecommendHint = true;
    private boolean showSelectedHint = true;
    /**
     * Must be set before the first level-1 or level-3 row is created, because it is the layout
     * inflated for the tag areas.
     */
    private int layoutResId = 0; //决定基因tag区域所用的layout xml文件

    public GeneSelectAdapter(Context context){
        super(context);
        context3 = context;
    }

    public void setLayoutResId (int layoutResId){
        this.layoutResId = layoutResId;
    }

    public void setRecyclerView(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
    }

    public HashMap<Integer, Boolean> shouldShowFooter() {
        return selectionMap;
    }

    @Override
    public int getItemViewType(int position){
        // The group level doubles as the view type, so createItemView and createItemViewHolder
        // both branch on it.
        return getItem(position).getLevel();
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        if(viewType == 0){   //我的基因 标题TextBar
            return getInflater(context3).inflate(R.layout.view_gene_text_bar_selected, parent, false);
        }else if(viewType == 2){  //推荐基因  标题TextBar
            return getInflater(context3).inflate(R.layout.view_gene_text_bar_recommend, parent, false);
        }else if(viewType == 3 || viewType == 1){    //基因 区域
            return getInflater(context3).inflate(layoutResId, parent, false);
        }else if(viewType == 4){
            // Level 4 is a blank view 80dp high, used as spacing.
            View v = new View(context3);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DimensionUtil.dpToPx(80));
            v.setLayoutParams(layoutParams);
            return v;

        }else{
            return null;
        }
    }

    @Override
    protected BaseViewHolder createItemViewHolder(View itemView, int viewType) {
        if(viewType == 0 || viewType == 2 ){  //我的基因、推荐基因标题
            return new GeneSelectTitleHolder(viewType, itemView);
        }else if(viewType == 3 || viewType == 1){  //基因
            return new GeneSelectFlowHolder(viewType, itemView);
        }else{
            return new BaseViewHolder(viewType, itemView);
        }
    }

    @Override
    protected void bindItemView(BaseViewHolder holder, int position) {
        TagGroup tagGroup = getItem(position);
        // Runs once, so tags added to the groups later have no map entry until toggled;
        // toggleSelection treats them as unselected.
        if(geneList == null){  //给geneList赋值
            geneList =  this.items;
            initSelection();
        }

        // Title, level-1 and spacer rows are created but not filled in here.
        if(tagGroup.getLevel() == 3){
            GeneSelectFlowHolder geneSelectFlowHolder =(GeneSelectFlowHolder) holder;
            geneSelectFlowHolder.flowLayout.setTagClickListener( new View.OnClickListener(){  //点击推荐基因条目
                @Override
                public void onClick(View v) {
                    TextView cbView = (TextView)v;
                    toggleSelection(cbView);
                }
            });
            geneSelectFlowHolder.flowLayout.setGeneTags(getItem(position).getTags());
        }
    }

    /**
     * A tag id missing from selectionMap counts as unselected. The map is updated first, then
     * the view is restyled to match.
     */
    private void toggleSelection(TextView cbView) {
        // The tag view carries the tag id as its view tag. Example: an id missing from the map
        // gives null, which is not TRUE, so the first click selects that tag.
        int tagId = (int)cbView.getTag();
        boolean newSelection = !Boolean.TRUE.equals(selectionMap.get(tagId));  //先更新map再更新TextBackground

        selectionMap.put(tagId, newSelection);

        // Selected tags get the highlighted background and text colour; unselected ones go back to
        // the plain style.
        if(newSelection){
            cbView.setBackgroundResource(R.drawable.drawable_gene_selected);
            cbView.setTextColor(context3.getResources().getColor(R.color.color_30BFB5));
        }else{
            cbView.setBackgroundResource(R.drawable.drawable_ffffff_3);
            cbView.setTextColor(context3.getResources().getColor(R.color.color_777777));
        }
    }

    private void initSelection() {
        for(TagGroup tg: geneList){
            // Groups without a tag list are skipped, and an id found in several groups is simply
            // written as false more than once.
            if(tg.getTags() == null){
                continue;
            }
            for(GeneTag geneTag: tg.getTags()){
                selectionMap.put(geneTag.getTagId(), false);
            }
        }
    }

    public class GeneSelectFlowHolder extends BaseViewHolder {
        FlowLayout flowLayout;
        public GeneSelectFlowHolder(int viewType, View itemView) {
            super(viewType, itemView);
            flowLayout = (FlowLayout)itemView.findViewById(R.id.gene_flow_layout);
        }
    }

    public class GeneSelectTitleHolder extends BaseViewHolder {
        TextView leftText;
        TextView guideText ;
        TextView rightText;
        View rootView;
        View titleLayout;
        public GeneSelectTitleHolder(int viewType, View itemView) {
            super(viewType, itemView);
            rootView  = itemView;
            titleLayout = itemView.findViewById(R.id.gene_title_layout);
            leftText  = (TextView)itemView.findViewById(R.id.gene_left_text);
            rightText = (TextView)itemView.findViewById(R.id.gene_right_text);
            guideText = (TextView)itemView.findViewById(R.id.gene_text_bar_guide);
        }
    }

}
