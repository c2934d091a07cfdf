/*
 * Shows the signed-in user's profile (number, avatar, nickname, gender, signature) and lets the
 * user edit it. onCreate binds the views, builds the picture picker whose callback uploads the
 * chosen bitmap, and registers with CkppManager; onStart attaches the picker, and each onResume
 * reads the session record again, fills the views and starts a background avatar load. Every edit
 * changes the userInfo packet in place and sends the whole packet through NetCommand. Nickname and
 * signature come back from their editor screens through onActivityResult with request codes 10 and
 * 11, while gender is picked on an overlay in this screen.
 */
package com.zenronex.ikk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarActivity;
import com.zenronex.ikk.api.ApiServiceHolder;
import com.zenronex.ikk.bean.ReportPacket;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.ext.attachment.fragment.SinPicSelectFragment;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.stat.AvatarUploader;
import com.zenronex.ikk.utils.BitmapUtils;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.NetworkUtils2;
import com.zenronex.ikk.view.custom.MyToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Implements NetCallback so it can be registered with CkppManager from onCreate until onDestroy,
 * though its ansnet handler does nothing with replies.
 */
public class MyselfInfoActivity extends ToolBarActivity implements
        NetCallback {
    /**
     * Created once per onCreate and attached in onStart under the tag "sinPicSelectFragment" into
     * the rl_icon_select container, which is the same view as iconSelectLayer.
     */
    SinPicSelectFragment picSelectFragment;
    private FrameLayout iconSelectLayer;
    private TextView kkNumView;
    private ImageView iconView;
    private TextView nicknameView;
    private TextView genderView;
    private TextView signView;
    private View iconRow;
    private View nicknameRow;
    private View genderRow;
    private View signRow;
    private View genderSelectLayer;
    private View selectManRow;
    private View selectWomanRow;
    private TextView manLabel;
    private TextView womanLabel;
    private MyToast toast2;
    private Handler handler;
    /**
     * The ReportPacket taken from the session's getInfo on each onResume; the edit handlers set
     * fields on it and then pass it to saveUserInfo.
     */
    private ReportPacket userInfo;
    private View notNetworkView;
    private Button notNetworkButton;
    private String iconUrl;
    /**
     * Starts true and nothing in this class clears it, so loadAvatar runs on every onResume.
     */
    private boolean shouldLoadAvatar = true;
    /**
     * Written on the background thread in loadAvatar and read on the main thread in onPostExecute,
     * which runs after doInBackground has finished.
     */
    protected Bitmap avatarBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftTitle(R.string.my_self_info);
        setContentView(R.layout.activity_myinfo);

        handler = new Handler();
        toast2 = new MyToast(this);

        // 绑定控件
        kkNumView = (TextView) findViewById(R.id.my_kk_num);
        iconView = (ImageView) findViewById(R.id.my_icon);
        nicknameView = (TextView) findViewById(R.id.my_nickname);

        genderView = (TextView) findViewById(R.id.my_gender);
        signView = (TextView) findViewById(R.id.my_sign);

        iconRow = findViewById(R.id.rl_my_icon);
        nicknameRow = findViewById(R.id.rl_my_nickname);
        genderRow = findViewById(R.id.rl_my_gender);
        signRow = findViewById(R.id.rl_my_sign);

        genderSelectLayer = findViewById(R.id.rl_gender_select);
        selectManRow = findViewById(R.id.rl_select_man);
        selectWomanRow = findViewById(R.id.rl_select_woman);

        manLabel = (TextView) findViewById(R.id.tv_icon_man);
        womanLabel = (TextView) findViewById(R.id.tv_icon_woman);

        iconSelectLayer = (FrameLayout) findViewById(R.id.rl_icon_select);
        notNetworkView = findViewById(R.id.selfinfo_not_network);
        notNetworkButton = (Button) findViewById(R.id.btn_not_network);

        // A null bitmap skips the upload, but the picker overlay is hidden in both cases.
        picSelectFragment = SinPicSelectFragment.newInstance(
                FileUtil.getWebImageCacheDir(),
                new SinPicSelectFragment.PicSelectCallback() {
                    @Override
                    public void onBitmapPicked(Bitmap bitmap) {
                        if (bitmap != null)
                            MyselfInfoActivity.this.uploadAvatar(bitmap);
                        iconSelectLayer.setVisibility(View.GONE);
                    }
                });

        bindClickListeners();
        // Must stay paired with removeListener in onDestroy, or the manager keeps a reference to
        // this activity after it is gone.
        CkppManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        CkppManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    public void onStart() {
        super.onStart();

        FragmentManager fragMgr = getSupportFragmentManager();
        // onStart runs every time the screen becomes visible, and after recreation the fragment
        // manager restores the fragment by itself. A restored picker lacks this activity's
        // callback, so it is replaced by the new one; replace also keeps a second picker out of
        // the same container.
        if (fragMgr.findFragmentByTag("sinPicSelectFragment") != picSelectFragment) {
            FragmentTransaction ft = fragMgr.beginTransaction();
            ft.replace(R.id.rl_icon_select, picSelectFragment,
                    "sinPicSelectFragment");
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 绑定数据
        PlayRecord session2 = IkkApp.getInstance().getSession2();
        // Without a session record the screen cannot fill its views, so it toasts, finishes and
        // returns before userInfo is used.
        if (session2 == null || session2.getInfo() == null) {
            showToast("获取个人信息失败");
            finish();
            return;
        }
        userInfo = session2.getInfo();
        if (shouldLoadAvatar) {
            loadAvatar();
        }

        int kkNum = IkkApp.getInstance().getSessionId();
        // Concatenating with "" makes a String; passing the int straight to TextView.setText(int)
        // would have it read as a string resource id.
        kkNumView.setText("" + kkNum);

        // The byte is turned into text and only "1" shows 男; any other value, such as 0 or 2,
        // shows 女.
        String gender = "" + userInfo.getGender();
        if ("1".equals(gender)) {
            gender = "男";
        } else {
            gender = "女";
        }

        // A null or empty signature shows the hint resource instead of a blank line.
        if (TextUtils.isEmpty(userInfo.getSignature())) {
            signView.setText(R.string.sign_hint);
        } else {
            signView.setText(userInfo.getSignature());
        }

        nicknameView.setText(userInfo.getNickName());
        genderView.setText(gender);

        // 网络状态判断
        if (NetworkUtils2.isNetworkAvailable(this)) {
            notNetworkView.setVisibility(View.GONE);
        } else {
            notNetworkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires each row to open its overlay or editor screen, and each gender choice to close the
     * overlay, relabel the view and send the packet.
     */
    private void bindClickListeners() {
        iconRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                iconSelectLayer.setVisibility(View.VISIBLE);
            }
        });

        genderRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                genderSelectLayer.setVisibility(View.VISIBLE);

                // Marks the current choice; the same "1" test as onResume, so any gender other
                // than 1 highlights the woman row.
                String gender = userInfo.getGender() + "";
                if ("1".equals(gender)) {
                    manLabel.setVisibility(View.VISIBLE);
                    womanLabel.setVisibility(View.GONE);
                } else {
                    manLabel.setVisibility(View.GONE);
                    womanLabel.setVisibility(View.VISIBLE);
                }
            }
        });

        selectManRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                genderSelectLayer.setVisibility(View.GONE);
                // 刷新界面并提交
                genderView.setText("男");
                // Gender: 1 for male, 0 for female, matching the
                // check in onResume.
                userInfo.setGender((byte) 1);
                // The label is changed before the packet is sent, and nothing in this class waits
                // for or checks a reply.
                saveUserInfo(userInfo);
            }
        });

        selectWomanRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                genderSelectLayer.setVisibility(View.GONE);
                // 刷新界面并提交
                genderView.setText("女");
                userInfo.setGender((byte) 0);
                saveUserInfo(userInfo);
            }
        });

        // 点击昵称
        nicknameRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MyselfInfoActivity.this,
                        EditNicknameActivity.class);
                // Request code 10 must match the nickname branch in onActivityResult; 11 is used
                // for the signature.
                MyselfInfoActivity.this.startActivityForResult(i, 10);
            }
        });

        // 点击签名
        signRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MyselfInfoActivity.this,
                        EditSignActivity.class);
                MyselfInfoActivity.this.startActivityForResult(i, 11);
            }
        });

        genderSelectLayer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                genderSelectLayer.setVisibility(View.GONE);
            }
        });

        iconSelectLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconSelectLayer.setVisibility(View.GONE);
            }
        });

        notNetworkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils2
                        .isNetworkAvailable(MyselfInfoActivity.this)) {
                    notNetworkView.setVisibility(View.GONE);
                }
            }
        });

        // Setting a listener makes the banner clickable, so taps on it are consumed and do not
        // reach the rows underneath.
        notNetworkView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // to do nothing
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {

        // Only RESULT_OK with a matching code is handled, so a cancelled editor leaves userInfo
        // unchanged; the extras are read under the keys "nickName" and "sign".
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // 修改昵称返回
            String nickName = data.getStringExtra("nickName");
            userInfo.setNickName(nickName);
            saveUserInfo(userInfo);
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // 修改签名返回
            String sign = data.getStringExtra("sign");
            userInfo.setSignature(sign);
            saveUserInfo(userInfo);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the loading dialog, then off the main thread scales the picked bitmap to 150×150,
     * compresses it as JPEG at quality 100, uploads the bytes with the session id and prepares a
     * round version; the avatar view changes only when the upload returns 0.
     */
    private void uploadAvatar(final Bitmap bitmap) {
        showLoadingDialog();

        new AsyncTask<Void, Void, Void>() {
            private int uploadResult;
            private Bitmap resultBitmap;

            @Override
            protected Void doInBackground(Void... params) {
                // 图片压缩成150×150
                Bitmap resizedBitmap = BitmapUtils
                        .scaleBitmap(bitmap, 150, 150);

                // 转字节数组
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                // Stored on the task so onPostExecute can read it; 0 is the only value treated as
                // success.
                uploadResult = AvatarUploader.uploadAvatar(
                        IkkApp.getInstance().getSessionId(), baos.toByteArray());
                // The round bitmap is built in the background so onPostExecute only has to set it;
                // it is built even when the upload fails, but then it is not shown.
                resultBitmap = makeCircleBitmap(resizedBitmap);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                dismissLoadingDialog();

                if (uploadResult == 0) {
                    toast2.showToast("上传头像成功");
                    iconView.setImageBitmap(resultBitmap);
                } else {
                    toast2.showToast("上传头像失败");
                }
            }

        }.execute();
    }

    /**
     * Sends the full packet, not only the changed field, so every edit resends nickname, gender
     * and signature together.
     */
    private void saveUserInfo(ReportPacket packet) {

        NetCommand.getInstance().sendPacket(packet);
    }

    // ==============================================================================
    // 加载用户头像
    private void loadAvatar() {
        // Shows the loading dialog, then in the background gets a bitmap from either the network
        // or the drawable cache, and on the main thread falls back to the default icon and shows a
        // round version.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Cleared first so a failed download or cache miss leaves null, which
                // onPostExecute replaces with the default icon.
                avatarBitmap = null;

                PlayRecord session2 = IkkApp.getInstance().getSession2();
                // A play state of -1 means download from the URL built from the session id; any
                // other value is used as the key into AppConfig.drawableCache.
                if (session2.getPlayState() == -1) {
                    iconUrl = ApiServiceHolder.ServiceApi.buildAvatarUrl(session2.getId(), false);
                    InputStream is = null;
                    try {
                        URL url = new URL(iconUrl);
                        URLConnection conn = url.openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        is = (InputStream) conn.getContent();
                        avatarBitmap = BitmapFactory.decodeStream(is);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                } else {
                    Drawable avatarDrawable = AppConfig.drawableCache
                            .get(session2.getPlayState());
                    if (avatarDrawable != null) {
                        // The cached entry is cast to BitmapDrawable, so the cache is expected to
                        // hold only bitmap drawables for these keys.
                        BitmapDrawable d = (BitmapDrawable) avatarDrawable;
                        avatarBitmap = d.getBitmap();
                    }

                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                showLoadingDialog();
            }

            @Override
            protected void onPostExecute(Void result) {
                dismissLoadingDialog();
                // Guarantees makeCircleBitmap never receives null, since it reads the width.
                if (null == avatarBitmap) {
                    avatarBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.default_user_icon_circle);
                }
                // 转为圆形图
                Bitmap circleBitmap = makeCircleBitmap(avatarBitmap);
                iconView.setImageBitmap(circleBitmap);
            }
        }.execute();

    }

    @Override
    public int ansnet(byte[] resp, int resptype, Map<String, Object> respparam) {
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the gender overlay first, then the picture overlay, consuming the key each
        // time; only when neither is showing does the default Back handling run. isShown is true
        // only if the view and all its ancestors are visible.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 移除弹出层
            if (genderSelectLayer.isShown()) {
                genderSelectLayer.setVisibility(View.GONE);
                return true;
            }
            if (iconSelectLayer.isShown()) {
                iconSelectLayer.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Uses half the width as the corner radius, so a 150×150 upload bitmap gets radius 75 and
     * becomes a full circle; for a bitmap that is not square only the width sets the radius.
     */
    private Bitmap makeCircleBitmap(Bitmap bitmap) {
        // 半径取宽度的二分之一
        int radius = bitmap.getWidth() / 2;
        return BitmapUtils.roundBitmap(bitmap, radius);
    }

}
