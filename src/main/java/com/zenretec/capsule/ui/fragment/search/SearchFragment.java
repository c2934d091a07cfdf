package com.zenretec.capsule.ui.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.zenronex.ikk.R;
import com.zenretec.capsule.base.H5Fragment;
import com.zenretec.capsule.base.H5V2Activity;
import com.zenretec.capsule.h5interface.bridge.v2.H5JsBridge;
import com.zenretec.capsule.widget.SearchBox;

/**
 * 搜索页：原生搜索框加H5结果页。搜索词和搜索框的焦点经JS桥通知页面；
 * 不输入直接搜索时，打开热词的链接，没有链接就以热词搜索。
 */
public class SearchFragment extends H5Fragment {

    private String hotWord;
    private String hotWordUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.xk_fragment_search;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            hotWord = args.getString("bundle_key_hot_word");
            hotWordUrl = args.getString("bundle_key_hot_word_url");
        }

        SearchBox searchBox = (SearchBox) view.findViewById(R.id.xk_search_box);
        searchBox.setQueryHint(hotWord);
        searchBox.setOnActionListener(new SearchBox.OnActionListener() {
            @Override
            public void onFocusChanged(boolean focus) {
                H5JsBridge.notifySearchStatus(webView, focus);
            }

            @Override
            public void onSearch(String query) {
                H5JsBridge.notifySearch(webView, query);
            }

            @Override
            public void onSearchHint(String hint) {
                if (!TextUtils.isEmpty(hotWordUrl)) {
                    H5V2Activity.start(getContext(), hotWordUrl, hint);
                } else if (!TextUtils.isEmpty(hint)) {
                    H5JsBridge.notifySearch(webView, hint);
                }
            }

            @Override
            public void onCancel() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        onVisibilityChanged(true);
    }
}
