/*
 * A full-screen share page that reads the title, summary and icon path from its launching intent
 * and fills a ShareContent whose link always comes from the app's configured share URL. It hands
 * that content to the WeChat, QQ, Qzone or Weibo sender matching the tapped view. Each send gets a
 * fresh OnceShareListener around shareListener, which turns the outcome into a result intent:
 * share_result 1 for success, 2 for error and 3 for cancel, always with RESULT_OK.
 */
package com.zenronex.ikk.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrira.doyao.common.app.ToolbarBackHelper;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.evrira.doyao.skeleton.share.ShareApi;
import com.zenronex.ikk.share.qq.QQShareRespActivity;
import com.zenronex.ikk.share.weibo.WeiboShare;
import com.zenronex.ikk.share.wechat.WXShareManager;
import com.zenronex.ikk.share.wechat.WXWebpageShareItem;
import com.tencent.tauth.Tencent;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate and onClick; callers that start this page must put their
     * strings under these names.
     */
    static String shareTitleKey = "shareTitle";
    static String shareContentKey = "shareContent";
    static String shareIconKey = "shareIcon";
    static String extraTitleKey = "extra_title";
    static String extraTipsKey = "extra_tips";


    /**
     * Success and error both finish the page, so the caller receives the result at once. A cancel
     * leaves the page open, and any later result overwrites the one set here.
     */
    final ShareApi.ShareListener shareListener = new ShareApi.ShareListener() {

        @Override
        public void onSuccess() {
            setResult(RESULT_OK, new Intent().putExtra("share_result", 1));
            finish();

        }

        @Override
        public void onError(String errorMsg) {
            setResult(RESULT_OK, new Intent().putExtra("share_result", 2));
            finish();
        }

        @Override
        public void onCancel() {
            // the activity stays open after a cancelled share
            setResult(RESULT_OK, new Intent().putExtra("share_result", 3));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdshare__activity_share);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        ToolbarBackHelper.setupBackNavigation(this, toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.app_toolbar_title);
        toolbarTitle.setText(getIntent().getStringExtra(extraTitleKey));
        ((TextView) findViewById(R.id.share_tips)).setText(getIntent().getStringExtra(extraTipsKey));
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The extras are read again on every tap, and a missing one leaves the matching
        // ShareContent field null.
        String shareTitle = getIntent().getStringExtra(shareTitleKey);
        String shareContent = getIntent().getStringExtra(shareContentKey);
        String shareIcon = getIntent().getStringExtra(shareIconKey);

        final ShareContent shareContentObject = new ShareContent();
        shareContentObject.title = shareTitle;
        shareContentObject.summary = shareContent;
        shareContentObject.targetUrl = getResources().getString(R.string.config_share_app_url);
        shareContentObject.imgPath = shareIcon;

        if (id == R.id.wechat_timeline) {
            // The timeline button passes scene 1 and the session button passes scene 0, the same
            // values ShareChannelPopupWindow uses for these buttons.
            WXShareManager.getInstance().share(new WXWebpageShareItem(shareContentObject), 1, OnceShareListener.wrap(shareListener));
        } else if (id == R.id.wechat_session) {
            WXShareManager.getInstance().share(new WXWebpageShareItem(shareContentObject), 0, OnceShareListener.wrap(shareListener));
        } else if (id == R.id.qzone) {
            // The Tencent SDK's SSO check decides whether QQ can be used. When it fails, a toast
            // says the QQ client is missing or too old, and no result is set. qqAppId is filled
            // only by ShareManager's constructor, so ShareManager must exist first.
            Tencent tencent = Tencent.createInstance(ShareManager.qqAppId, this);
            boolean isSupportSSOLogin = tencent.isSupportSSOLogin(this);
            if (isSupportSSOLogin) {
                // The callback goes into a static field on QQShareRespActivity before that
                // activity starts, and each QQ share replaces whatever an earlier share left
                // there.
                com.zenronex.ikk.share.qq.QQShareRespActivity.listener = new com.zenronex.ikk.share.qq.QQShareCallback(OnceShareListener.wrap(shareListener));
                Intent intent = QQShareRespActivity.createQzoneIntent(this, shareContentObject);
                startActivity(intent);
            } else {
                Toast.makeText(this, "您还未安装QQ客户端或QQ客户端版本过低", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.qq_friend) {

            Tencent tencent = Tencent.createInstance(ShareManager.qqAppId, this);
            boolean isSupportSSOLogin = tencent.isSupportSSOLogin(this);
            if (isSupportSSOLogin) {
                com.zenronex.ikk.share.qq.QQShareRespActivity.listener = new com.zenronex.ikk.share.qq.QQShareCallback(OnceShareListener.wrap(shareListener));
                Intent intent = QQShareRespActivity.createQQIntent(this, shareContentObject);
                startActivity(intent);
            } else {
                Toast.makeText(this, "您还未安装QQ客户端或QQ客户端版本过低", Toast.LENGTH_SHORT).show();
            }


        } else if (id == R.id.sina_weibo) {

            // There is no installed-client check for Weibo; WeiboShare receives the wrapped
            // listener directly.
            WeiboShare.getInstance().share(this, shareContentObject, OnceShareListener.wrap(shareListener));
        }
    }
}
