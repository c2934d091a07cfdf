/*
 * Shows a list of recommended apps fetched from the server, each row with a thumbnail, name, brief
 * and an Android price label, and ends the list with one extra "more" row. The base fragment
 * drives the flow: requestData starts the request with the base class's response handler,
 * parseResponse turns the JSON array reply into a BaseEntity list, and the adapter made in
 * createAdapter binds that list. The adapter and onItemClick both treat the last position as the
 * "more" row. This works because parseApps always appends an empty BoutiqueAppInfo after the
 * parsed apps. Tapping an ordinary row opens its Android URL with an ACTION_VIEW intent.
 */
package com.zenronex.ikk.activity.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.BoutiqueAppInfo;
import com.zenronex.ikk.utils.ImageLoaderHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BoutiqueAppFragment extends BaseRecycleViewFragment {
    /**
     * Read by onItemClick for items and the item count; assigned only in createAdapter.
     */
    private BoutiqueAppAdapter adapter;
    @Override
    protected void loadData(boolean isRefresh) {
        // Only delegates; isRefresh is passed on unchanged.
        super.loadData(isRefresh);
    }

    @Override
    protected void requestData() {
        // The base class's handler is passed in, so the reply goes back into the base fragment's
        // loading flow.
        ServiceApi.requestRecommend(getResponseHandler());
    }

    @Override
    protected ListEntity parseResponse(String response) throws Exception {
        // Declared to throw Exception, so a fastjson parse error is not caught here and goes up to
        // the base class.
        return parseApps(response);
    }

    private ListEntity parseApps(String responseDatajson) {
        List<BoutiqueAppInfo> boutiqueApps = new ArrayList();
        // The reply must be a top-level JSON array. If parseArray returns null, the loop condition
        // skips it and the list holds only the "more" entry.
        JSONArray datas = JSON.parseArray(responseDatajson);
        for (int i = 0; datas != null && i < datas.size(); i++) {
            JSONObject data = datas.getJSONObject(i);
            BoutiqueAppInfo appInfo = new BoutiqueAppInfo();
            // In fastjson, getIntValue and getFloatValue give 0 for a missing key, while getString
            // gives null.
            appInfo.setId(data.getIntValue("ID"));
            appInfo.setUrl(data.getString("ThumbURL"));
            appInfo.setAppName(data.getString("Name"));
            appInfo.setAppBrief(data.getString("Brief"));
            appInfo.setIosUrl(data.getString("IosURL"));
            appInfo.setAndroidUrl(data.getString("AndroidURL"));
            // Costs come in hundredths and are divided by 100 as floats. For example, AndroidCost
            // 299 becomes 2.99. A missing cost reads as 0 and is later shown as free.
            float iosCost = data.getFloatValue("IosCost") / 100;
            appInfo.setIosCost(iosCost);
            float andiCost = data.getFloatValue("AndroidCost") / 100;
            appInfo.setAndroidCost(andiCost);
            boutiqueApps.add(appInfo);
        }
        // This empty entry must stay last: the adapter and onItemClick find it only by the
        // position getItemCount() - 1.
        BoutiqueAppInfo more = new BoutiqueAppInfo();
        //more Position
        boutiqueApps.add(more);
        // Wraps the list in a BaseEntity, which is returned as the ListEntity the base class works
        // with.
        BaseEntity boutiqueAppInfoEntity = new BaseEntity();
        boutiqueAppInfoEntity.setList(boutiqueApps);
        return boutiqueAppInfoEntity;
    }

    @Override
    protected void onItemClick(View itemView, int position) {
        super.onItemClick(itemView, position);
        // The last row is the empty "more" entry with no URL. Its own button handles taps, so the
        // row click does nothing.
        if (position == adapter.getItemCount() - 1) return;
        BoutiqueAppInfo info = adapter.getItem(position);
        String url = info.getAndroidUrl();
        // Rejects a null URL or one shorter than five characters after trimming, and shows a toast
        // instead. For example, "  ab " trims to length 2 and is rejected.
        if (url == null || url.trim().length() < 5) {
            showToast("url 地址解析失败");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // ACTION_VIEW with the parsed URI leaves the choice of the opening app to the system.
        startActivity(intent);
    }

    @Override
    protected BaseRecyclerAdapter<BoutiqueAppInfo> createAdapter() {
        // Stores the adapter in the field as well as returning it, because onItemClick reads it
        // later.
        adapter = new BoutiqueAppAdapter(getActivity());
        return adapter;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.boutique_apps;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    protected String getRequestQuery() {
        return "?mod=recommend&act=mobile&from=android&do=software";
    }

    /**
     * Binds BoutiqueAppInfo rows into a single layout that holds both an info section and a "more"
     * section, and shows one or the other depending on the position.
     */
    class BoutiqueAppAdapter extends BaseRecyclerAdapter<BoutiqueAppInfo> {

        public BoutiqueAppAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            // Delegates to the base, so the "more" row gets no view type of its own; that is why
            // one layout has to carry both sections.
            return super.getItemViewType(position);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches item views itself.
            View itemView = getInflater(getActivity()).inflate(R.layout.item_boutique_app_info, parent, false);
            return itemView;
        }

        @Override
        protected BaseViewHolder createItemViewHolder(View itemView, int viewType) {
            // The viewType goes in as the holder's first constructor argument, which AppViewHolder
            // calls position.
            return new AppViewHolder(viewType, itemView);
        }

        @Override
        protected void bindItemView(BaseViewHolder viewHolder, final int position) {
            AppViewHolder holder = (AppViewHolder) viewHolder;
            // Views are recycled, so both branches set the visibility of both sections. Without
            // this, a reused view could keep showing the wrong section.
            if (position == getItemCount() - 1) {
                //设置 更多位置
                holder.infoView.setVisibility(View.GONE);
                holder.moreView.setVisibility(View.VISIBLE);
                // The listener is set again on every bind of the "more" row. It opens a fixed
                // external list page with ACTION_VIEW.
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse("http://cp.mcp.baidu.com/wap/applist/applists.php?api_key=YOUR_API_KEY");
                        intent.setData(content_url);
                        getActivity().startActivity(intent);
                    }
                });
                return;
            }
            holder.moreView.setVisibility(View.GONE);
            holder.infoView.setVisibility(View.VISIBLE);
            BoutiqueAppInfo appInfo = getItem(position);
            String url = appInfo.getUrl();
            ImageLoaderHelper.getInstance().loadRoundedCourseIcon(url, holder.thumbIcon);
            holder.nameView.setText(appInfo.getAppName());
            holder.briefView.setText(appInfo.getAppBrief());
            float androiCost = appInfo.getAndroidCost();
            String cost;
            // Only a positive cost shows a price; zero or a negative cost shows the free label.
            // The pattern "##0.00" always gives two decimals and at least one integer digit, so
            // 2.5 prints as "2.50" and 0.5 as "0.50".
            if (androiCost > 0) {
                DecimalFormat format = new DecimalFormat("##0.00");
                String costString = format.format(androiCost);
                // A char plus a String is string concatenation, so this puts the yuan sign in
                // front of the formatted number.
                cost = '￥' + costString;
                // The text colour and background are also set in both branches, so a recycled view
                // never keeps the other state's look.
                holder.costView.setTextColor(getActivity().getResources().getColor(R.color.boutique_app_cost_color1));
                holder.costView.setBackgroundResource(R.drawable.bg_app_fee);
            } else {
                cost = "免费";
                holder.costView.setTextColor(getActivity().getResources().getColor(R.color.boutique_app_cost_color2));
                holder.costView.setBackgroundResource(R.drawable.bg_app_free);
            }
            holder.costView.setText(cost);
        }
    }

    /**
     * Holds the views of one item. They are looked up once when the holder is created and reused
     * on every bind.
     */
    class AppViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        ImageView thumbIcon;
        TextView nameView;
        TextView briefView;
        public TextView costView;
        private View moreView;
        private Button actionButton;
        private View infoView;

        /**
         * The first argument receives the viewType passed from createItemViewHolder, not an
         * adapter position.
         */
        public AppViewHolder(int position, View itemView) {
            super(position, itemView);
            thumbIcon = (ImageView) itemView.findViewById(R.id.app_thumble_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            briefView = (TextView) itemView.findViewById(R.id.app_brief);
            costView = (TextView) itemView.findViewById(R.id.app_cost);
            moreView = itemView.findViewById(R.id.app_more);
            infoView = itemView.findViewById(R.id.app_info);
            actionButton = (Button) itemView.findViewById(R.id.haina_button);
        }
    }
}
