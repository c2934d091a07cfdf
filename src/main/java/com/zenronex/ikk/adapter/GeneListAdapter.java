/*
 * Shows gene tag groups in a RecyclerView and uses each TagGroup's level as its view type: 0 and 2
 * are the selected and recommended title bars, 1 holds the selected tags, 3 a recommended tag
 * group and 4 a 5dp spacer. On the first bind the adapter keeps the inherited items list as
 * geneList and scans it once to set the two hint flags and to point geneTags at the level-1
 * group's own tag list. Clicking a recommended tag moves it into geneTags through selectTag, and
 * clicking a selected tag sends it back through restoreTag. Both change the shared lists in place,
 * then rebind everything with notifyDataSetChanged.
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
import java.util.List;

public class GeneListAdapter extends BaseRecyclerAdapter<TagGroup> {

    /**
     * When a level-1 group with tags exists, the first scan makes this the same list object as
     * that group's tags, so adding or removing here changes the group directly.
     */
    protected List<GeneTag> geneTags = new ArrayList<>();  //相当于 gene level =1

    /**
     * Pixel sizes used to size the recommend hint in bindItemView.
     */
    private final int spacingPx = DimensionUtil.dpToPx(6);
    private final int minHeightPx = DimensionUtil.dpToPx(40);
    private final int fullHeightPx = DimensionUtil.dpToPx(150);

    private RecyclerView recyclerView;
    private List<TagGroup> geneList;
    private Context context2;
    /**
     * True while no recommended group has tags; the recommend title then shows a guide text
     * filling the free space instead of its right text.
     */
    private boolean showRecommendHint = true;   //显示推荐基因水平分割条的提示
    /**
     * True while no tags are selected; the selected title then shows its guide text instead of its
     * right text.
     */
    private boolean showSelectedHint = true;   //显示我的基因水平分割条的提示
    /**
     * Must be set before the first level-1 or level-3 row is created, because it is the layout
     * inflated for the tag areas.
     */
    private int layoutResId = 0; //决定基因tag区域所用的layout xml文件

    public GeneListAdapter(Context context){
        super(context);
        context2 = context;
    }

    /**
     * Returns the live selected-tag list, not a copy, so callers see later moves.
     */
    public List<GeneTag> shouldShowFooter() {
        return geneTags;
    }

    public void setLayoutResId (int layoutResId){
        this.layoutResId = layoutResId;
    }

    /**
     * Needed by the level-2 bind, which measures the first two children and the height of the
     * list.
     */
    public void setRecyclerView(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position){
        return getItem(position).getLevel();
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        if(viewType == 0){   //我的基因 标题TextBar
            return getInflater(context2).inflate(R.layout.view_gene_text_bar_selected, parent, false);
        }else if(viewType == 2){  //推荐基因  标题TextBar
            return getInflater(context2).inflate(R.layout.view_gene_text_bar_recommend, parent, false);
        }else if(viewType == 3 || viewType == 1){    //基因 区域
            return getInflater(context2).inflate(layoutResId, parent, false);
        }else if(viewType == 4){
            // Level 4 gets a plain view 5dp high and binds nothing.
            View v = new View(context2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DimensionUtil.dpToPx(5));
            v.setLayoutParams(layoutParams);
            return v;
        }else{
            return null;
        }
    }

    @Override
    protected BaseViewHolder createItemViewHolder(View itemView, int viewType) {
        if(viewType == 0 || viewType == 2 ){  //我的基因、推荐基因标题
            return new GeneListTitleHolder(viewType, itemView);
        }else if(viewType == 3 || viewType == 1){  //基因
            return new GeneListFlowHolder(viewType, itemView);
        }else{
            return new BaseViewHolder(viewType, itemView);
        }
    }

    @Override
    protected void bindItemView(BaseViewHolder holder, int position) {
        TagGroup tagGroup = getItem(position);
        // Runs only on the first bind, so geneList stays the items list as it was then, along with
        // the flags set from it.
        if(geneList == null){  //给geneList赋值
            geneList =  this.items;  //在下面给geneTags赋值，此方式确保geneTags和genelist的geneTags引用到同一个对象，只要更改geneTas就可以自动更新genelist里面相应的geneTag
            scanGeneLists();  //geneList赋值完后扫描geneList，以确定是否显示"我的基因"和"推荐基因"两个title
        }

        switch (tagGroup.getLevel()){
            case 2:
                GeneListTitleHolder geneListTitleHolder =(GeneListTitleHolder)holder;
                geneListTitleHolder.leftText.setText("推荐基因");
                geneListTitleHolder.rightText.setText("点击添加基因");

                if(showRecommendHint){
                    // The free height is the list height minus the first two children, the title's
                    // own height and margins, and spacingPx. Example: a 1000px list, children of
                    // 60px and 200px, a 50px title with 10px margins on each side, and spacingPx
                    // of 18px give 1000 − 260 − 50 − 20 − 18 = 652px.
                    int originalBarHeight = 0;
                    if(recyclerView.getChildAt(0) != null) {
                        originalBarHeight += recyclerView.getChildAt(0).getHeight();  //originalBarHeight：我的基因标题条
                    }

                    if(recyclerView.getChildAt(1) != null) {
                        originalBarHeight += recyclerView.getChildAt(1).getHeight();
                    }

                    int barInterval =  recyclerView.getHeight() -  originalBarHeight;  //界面除去上面两个条目的空白区域
                    int topMgrBot =   ((LinearLayout.LayoutParams)geneListTitleHolder.titleLayout.getLayoutParams()).bottomMargin +
                            ((LinearLayout.LayoutParams)geneListTitleHolder.titleLayout.getLayoutParams()).topMargin;
                    barInterval = barInterval  -  geneListTitleHolder.titleLayout.getHeight() - topMgrBot -  spacingPx;

                    // Below minHeightPx the guide gets fullHeightPx instead, so it never shrinks
                    // to a sliver or a negative height.
                    if(barInterval < minHeightPx){  //留给提示文字的空间太小
                        barInterval = fullHeightPx;
                    }

                    geneListTitleHolder.guideText.setVisibility(View.VISIBLE);
                    geneListTitleHolder.guideText.getLayoutParams().height = barInterval;
                    geneListTitleHolder.rightText.setVisibility(View.GONE);
                    geneListTitleHolder.guideText.setText("暂无更多基因推荐了");
                    // Asks for a new layout so the changed guide height takes effect.
                    recyclerView.requestLayout();

                }else{
                    geneListTitleHolder.guideText.setVisibility(View.GONE);
                    geneListTitleHolder.rightText.setVisibility(View.VISIBLE);
                }

                break;

            case 0:
                GeneListTitleHolder geneListTitleHolder1 =(GeneListTitleHolder)holder;
                geneListTitleHolder1.leftText.setText("我的基因");
                geneListTitleHolder1.rightText.setText("点击移除基因");

                if(showSelectedHint){
                    geneListTitleHolder1.guideText.setVisibility(View.VISIBLE);
                    geneListTitleHolder1.rightText.setVisibility(View.GONE);
                }else{
                    geneListTitleHolder1.guideText.setVisibility(View.GONE);
                    geneListTitleHolder1.rightText.setVisibility(View.VISIBLE);
                }

                break;
            case 1:
                GeneListFlowHolder geneListFlowHolder =(GeneListFlowHolder) holder;
                geneListFlowHolder.flowLayout.setSelectedTagClickListener(new View.OnClickListener() {   //点击我的基因条目
                    @Override
                    public void onClick(View v) {
                        // The clicked tag view carries its tag id as its view tag, and the cast
                        // expects an Integer there.
                        int tagId = (int)((TextView)v).getTag();
                        restoreTag(tagId);
                    }
                });
                geneListFlowHolder.flowLayout.setShowFatherTitle(false);
                // Binds the shared geneTags list, so after a rebind this row reflects the latest
                // selectTag and restoreTag changes.
                geneListFlowHolder.flowLayout.setGeneTags(geneTags);   //适于 gene selected (mine)
                geneListFlowHolder.flowLayout.setBackgroundColor(context2.getResources().getColor(R.color.white));
                break;

            case 3:
                GeneListFlowHolder geneListFlowHolder1 =(GeneListFlowHolder) holder;
                geneListFlowHolder1.flowLayout.setTagClickListener( new View.OnClickListener(){  //点击推荐基因条目
                    @Override
                    public void onClick(View v) {
                        int tagId = (int)((TextView)v).getTag();
                        selectTag(tagId);
                    }
                });
                // Each level-3 row shows its own group's tags, which selectTag and restoreTag edit
                // in place.
                geneListFlowHolder1.flowLayout.setGeneTags(getItem(position).getTags());
                break;
        }
    }

    /**
     * A group counts only when it has at least one tag; if several level-1 groups have tags, the
     * last one scanned becomes geneTags.
     */
    private void scanGeneLists(){  //在每个adapter实例生成后只执行一次
        for(TagGroup tg: geneList){
            if(tg != null && tg.getLevel() == 3 && tg.getTags() != null && tg.getTags().size() > 0){
                showRecommendHint = false;
            }
            if(tg != null && tg.getLevel() == 1 && tg.getTags() != null && tg.getTags().size() > 0){
                showSelectedHint = false;
                geneTags = tg.getTags();  //用于refresh我的基因标签区域
            }

        }
    }

    protected void selectTag(int tagId) {   //点击推荐基因条目，由tagId找到所属的tagGroup
        GeneTag targetGene = null;
        List<GeneTag> targetGeneList = null;
        // The break leaves only the inner loop, so if the id appears in several groups the last
        // group scanned is used.
        for (TagGroup tagGroup : geneList){
            if(tagGroup.getTags() == null){
                continue;
            }
            for(GeneTag tag :tagGroup.getTags()){
                if(tag.getTagId() == tagId){
                    targetGeneList = tagGroup.getTags();
                    targetGene = tag;
                    break;
                }
            }
        }
        if(targetGeneList == null || targetGene == null){
            return;
        }

        // Moves the same GeneTag object: it is removed from its group's list and appended to
        // geneTags.
        targetGeneList.remove(targetGene);
        geneTags.add(targetGene);
        if(showSelectedHint){
            showSelectedHint = false;
        }
        // Checked after the move, so taking the last recommended tag turns the recommend hint on.
        if(isListEmpty()){  //此行代码在remove和add之后才成立
            showRecommendHint =true;
        }else{
            showRecommendHint = false;
        }
        notifyDataSetChanged();
    }

    protected void restoreTag(int tagId){  //将基因还原到推荐基因flowlayout
        GeneTag targetGene = null;
        for (GeneTag tag :geneTags){
            if(tag.getTagId() == tagId ){
                targetGene = tag;
                break;
            }
        }
        if(targetGene == null){
            return;
        }

        List<GeneTag> targetList = null;
        // Finds the first non-empty group, other than the geneTags list itself (compared by
        // identity), whose first tag has the same parent name.
        for(TagGroup tagGroup: geneList){
            if(tagGroup.getTags() == null || tagGroup.getTags().size() == 0){
                continue;
            }
            List<GeneTag> geneList1 =  tagGroup.getTags();
            if(geneList1 != geneTags && geneList1.get(0).getParentName().equals(targetGene.getParentName())){
                targetList =  geneList1;
                break;
            }

        }
        // With no matching group, a new level-3 group holding only this tag goes in before the
        // last element of geneList; with one element or fewer, the tag is not put back anywhere.
        if(targetList == null ){
            List<GeneTag> tempGeneList = new ArrayList<>();
            tempGeneList.add(targetGene);
            TagGroup tempTagGroup = new TagGroup(3, tempGeneList);
            if(geneList.size()>1) {
                geneList.add(geneList.size() - 1, tempTagGroup);  //在倒数第二个位置加入
            }

        }else{
            // A matched group gets the tag at its front.
            targetList.add(0, targetGene);
        }
        geneTags.remove(targetGene);   //此行代码对geneList也有影响，由于geneTags引用自geneList同一元素  gene.tags
        showRecommendHint = false;
        if(geneTags.size() == 0){
            showSelectedHint = true;
        }

        notifyDataSetChanged();
    }

    /**
     * Each level-3 group needs a non-null tag list here; only non-empty level-3 groups count as
     * recommendations.
     */
    private boolean isListEmpty(){   //判断 推荐基因 是否为空
        for(TagGroup tagGroup: geneList){
            if(tagGroup.getLevel() == 3 && tagGroup.getTags().size() > 0){
                return false;
            }
        }
        return true;
    }

    public class GeneListFlowHolder extends BaseViewHolder {
        FlowLayout flowLayout;

        public GeneListFlowHolder(int viewType, View itemView) {
            super(viewType, itemView);
            flowLayout = (FlowLayout)itemView.findViewById(R.id.gene_flow_layout);

        }

    }

    public class GeneListTitleHolder extends BaseViewHolder {
        TextView leftText;
        TextView guideText ;
        TextView rightText;
        View rootView;
        View titleLayout;

        public GeneListTitleHolder(int viewType, View itemView) {
            super(viewType, itemView);
            rootView  = itemView;
            titleLayout = itemView.findViewById(R.id.gene_title_layout);
            leftText  = (TextView)itemView.findViewById(R.id.gene_left_text);
            rightText = (TextView)itemView.findViewById(R.id.gene_right_text);
            guideText = (TextView)itemView.findViewById(R.id.gene_text_bar_guide);
        }
    }

}
