package com.zenretec.capsule.ui.fragment.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

/**
 * 用户中心头部：头像、昵称、会员状态与开通会员按钮
 */
public class UserMemberLayout extends LinearLayout {

    public enum MemberState {
        NO_MEMBER, MEMBER_VALID, MEMBER_EXPIRED
    }

    private ImageView iconView;
    private TextView nameView;
    private TextView stateView;
    private TextView buyVipView;

    public UserMemberLayout(Context context) {
        super(context);
        initViews(context);
    }

    public UserMemberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.xk_user_member_layout, this);
        iconView = (ImageView) findViewById(R.id.user_member_icon);
        nameView = (TextView) findViewById(R.id.user_member_name);
        stateView = (TextView) findViewById(R.id.user_member_state);
        buyVipView = (TextView) findViewById(R.id.user_member_buy_vip);
        showNotLoggedIn();
    }

    public void setViewFitSystemWindows(boolean fit) {
        setFitsSystemWindows(fit);
    }

    /**
     * 头像和昵称区域的点击
     */
    public void setOnUserInfoClickListener(View.OnClickListener listener) {
        iconView.setOnClickListener(listener);
        nameView.setOnClickListener(listener);
    }

    public void setOnBuyVipClickListener(View.OnClickListener listener) {
        buyVipView.setOnClickListener(listener);
    }

    public ImageView getUserIconView() {
        return iconView;
    }

    public void showNotLoggedIn() {
        nameView.setText("点击登录");
        stateView.setText("登录后可查看会员权益");
        buyVipView.setText("开通会员");
    }

    /**
     * @param expireTime 有效会员的到期日，可为null
     */
    public void setUserInfo(String displayName, MemberState state, String expireTime) {
        nameView.setText(displayName == null ? "" : displayName);
        if (state == MemberState.MEMBER_VALID) {
            stateView.setText(TextUtils.isEmpty(expireTime) ? "VIP会员" : "VIP会员 " + expireTime + "到期");
            buyVipView.setText("续费会员");
        } else if (state == MemberState.MEMBER_EXPIRED) {
            stateView.setText("VIP会员已过期");
            buyVipView.setText("续费会员");
        } else {
            stateView.setText("暂未开通会员");
            buyVipView.setText("开通会员");
        }
    }
}
