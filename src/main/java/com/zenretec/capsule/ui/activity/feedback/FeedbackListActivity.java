/*
 * Customizes the feedback SDK's history list screen. After super.onCreate, the toolbar is restyled
 * through FeedbackFaqActivity.ToolbarHelper, and the first ListView inside a LinearLayout gets a
 * new item click handler. That handler reads the SDK's backing list through getDataList, clears
 * the clicked entry's "newmsg" marker and refreshes the adapter. It then opens FeedbackActivity
 * with the entry's "id" as "msgid".
 */
package com.zenretec.capsule.ui.activity.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.ufosdk.util.h;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class FeedbackListActivity extends com.baidu.ufosdk.ui.FeedbackListActivity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setupToolbar();
        setupListView();
    }

    private void setupToolbar() {
        int toolbarId = 2132344837;
        int backId = 2132344833;
        int titleId = 2132344834;
        FeedbackFaqActivity.ToolbarHelper toolbarHelper = new FeedbackFaqActivity.ToolbarHelper(this);
        toolbarHelper.setToolbarBackground(toolbarId);
        toolbarHelper.addBackButton(toolbarId, backId);
        toolbarHelper.setTitle(titleId);
    }

    private void setupListView() {
        int linearLayoutId = 2132344839;
        // The id must name a LinearLayout in this layout, because the cast and getChildCount run
        // without a null check.
        LinearLayout linearLayout = (LinearLayout) findViewById(linearLayoutId);

        int count = linearLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = linearLayout.getChildAt(i);
            // Only direct children are scanned, and only the first ListView is wired.
            if (view instanceof ListView) {
                ListView listView = (ListView) view;

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, View view,
                                            final int position, long id) {

                        // The list is read again on every click, so it reflects whatever the SDK's
                        // field holds at that moment.
                        final List dataList = getDataList();
                        if (dataList == null) {
                            return;
                        }

                        // Entries must be Maps of string to string; anything else is ignored. For
                        // example, a click at position 2 reads dataList.get(2) and uses its "id"
                        // and "newmsg" keys.
                        Object itemTemp = dataList.get(position);
                        if (itemTemp == null || !(itemTemp instanceof Map)) {
                            return;
                        }

                        @SuppressWarnings("unchecked")
                        Map<String, String> item = (Map<String, String>) itemTemp;
                        // Setting "newmsg" to "0" and notifying the adapter both happen before the
                        // h.a() check, so the entry is updated even when no activity is started.
                        item.put("newmsg", "0");
                        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                        Intent intent = new Intent(context, FeedbackActivity.class);
                        intent.putExtra("msgid", item.get("id"));
                        if (h.a()) {
                            return;
                        }
                        context.startActivity(intent);
                    }
                });

                break;
            }
        }
    }

    // Reads the feedback list held in the SDK parent's private field "d"
    private List getDataList() {
        // Looks in getClass().getSuperclass(), which is the SDK parent only while this class
        // extends it directly; a missing field and a null value both return null.
        try {
            Field field = this.getClass().getSuperclass().getDeclaredField("d");
            field.setAccessible(true);
            Object value = field.get(this);
            if (value != null) {
                return (List) value;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
