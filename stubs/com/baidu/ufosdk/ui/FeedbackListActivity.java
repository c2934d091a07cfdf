// Part of the stand-in for the Baidu user-feedback SDK: the list of the feedback written on this
// device (d, newest first); a row opens that feedback.
package com.baidu.ufosdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.baidu.ufosdk.FeedbackStore;

import java.util.List;
import java.util.Map;

public class FeedbackListActivity extends Activity {
    private static final int ID_BACK = 2132344833;
    private static final int ID_TITLE = 2132344834;
    private static final int ID_TOOLBAR = 2132344837;
    private static final int ID_LIST = 2132344839;

    private List<Map<String, String>> d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d = FeedbackStore.list(this);
        ListView listView = new ListView(this);
        listView.setAdapter(new SimpleAdapter(this, d, android.R.layout.simple_list_item_2,
                new String[]{"content", "user"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(FeedbackListActivity.this, FeedbackActivity.class)
                        .putExtra("msgid", d.get(position).get("id")));
            }
        });
        LinearLayout content = new LinearLayout(this);
        content.setId(ID_LIST);
        content.addView(listView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(Screen.of(this, ID_TOOLBAR, ID_BACK, ID_TITLE, "我的反馈").content(content).root);
    }
}
