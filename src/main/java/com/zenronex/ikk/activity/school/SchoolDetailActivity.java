/*
 * Shows one school's detail page: it reads the school id from its launch intent, requests the
 * school record, parses the JSON into a SchoolInfo, then fills the header (name, background,
 * collect icon, star rating) and swaps in a tabbed pager fragment for the body. Network callbacks
 * either update views directly or post codes to messageHandler, which sets the EmptyLayout states
 * and shows toasts. The collect and consult buttons both require login; when the user is logged
 * out they open login and run themselves again after it succeeds. collectChanged tracks the net
 * collect taps and becomes the activity result, set in toggleCollect and again in onPause.
 */
package com.zenronex.ikk.activity.school;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.Skeleton.SkeletonComponent;
import com.evrira.doyao.skeleton.bean.course.SchoolInfo;
import com.evrira.doyao.skeleton.bean.course.TeacherInfo;
import com.evrira.doyao.skeleton.share.ShareApi;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.activity.consult.ConsultChatFragment;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.ClassInfoLite;
import com.zenronex.ikk.course.catetory.fragment.CategoryFragment;
import com.zenronex.ikk.stat.PhoenixIdResolver;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.BitmapUtils;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.ShareTextUtils;
import com.zenronex.ikk.view.empty.EmptyLayout;
import com.zenronex.ikk.view.widget.ConsultSelectePopupWindow;
import com.zenretec.capsule.base.XkLoginHelper;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 机构详情
 *
 */
@SuppressLint("NewApi")
public class SchoolDetailActivity extends BaseActivity implements View.OnClickListener {

    private EmptyLayout emptyLayout;
    private ImageView wallpaperView, logoView, backButton, collectButton, shareButton;
    private RelativeLayout contentLayout;
    private int[] starIds;
    private ArrayList<ImageView> stars;
    private ArrayList<TeacherInfo> teachers;
    private SchoolDitailViewPagerFragment pagerFragment;
    // 机构名
    private TextView nameView;
    private TextView consultView;//咨询按钮
    private View chatNoticeView;//未读消息

    // 机构ID
    private long schoolId;
    private int stageLevel, stageDrawable, starCount, teacherShowCount;
    private SchoolInfo schoolInfo;
    private boolean collected;
    private long userId;
    private String logoUrl;
    ClassInfoLite classInfo = new ClassInfoLite();


    /**
     * Launches this screen for school sid; onCreate reads the same "BUNDLE_KEY_SID" key and falls
     * back to 0 when it is absent.
     */
    public static void start(Context context, long sid) {
        Intent intent = new Intent(context, SchoolDetailActivity.class);
        intent.putExtra("BUNDLE_KEY_SID", sid);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_info);
        // initViews must run first, because chatNoticeView and the EmptyLayout that loadSchool
        // uses are only looked up there.
        initViews();
        // The unread marker starts hidden, and this class only ever hides it.
        chatNoticeView.setVisibility(View.GONE);
        // 保存登录用户ID
        userId = IkkApp.getInstance().getSessionId();
        // 保存机构id
         schoolId = getIntent().getLongExtra("BUNDLE_KEY_SID", 0);
        // loadSchool needs schoolId to be set just above, because both the request and the logo
        // URL are keyed on it.
        loadSchool();
    }


    protected void initViews() {
        emptyLayout = (EmptyLayout) findViewById(R.id.school_exception_all);

        // 机构大背景、logo
        wallpaperView = (ImageView) findViewById(R.id.iv_school_wallpaper);
        logoView = (ImageView) findViewById(R.id.iv_school_logo);
        backButton = (ImageView) findViewById(R.id.school_back);
        collectButton = (ImageView) findViewById(R.id.school_collect);
        shareButton = (ImageView) findViewById(R.id.school_share);
        // 机构星级
        starIds = new int[] { R.id.iv_school_star0, R.id.iv_school_star1, R.id.iv_school_star2, R.id.iv_school_star3,
                R.id.iv_school_star4 };
        // Index i of stars holds the view for starIds[i]; updateView shows the first starCount of
        // them.
        stars = new ArrayList<ImageView>();
        for (int i = 0; i < starIds.length; i++) {
            ImageView imageView = (ImageView) findViewById(starIds[i]);
            stars.add(imageView);
        }

        nameView = (TextView) findViewById(R.id.tv_school_name);
        chatNoticeView = findViewById(R.id.bt_chat_noties);
        consultView = (TextView) findViewById(R.id.tv_school_consult);
        consultView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // bindListeners needs emptyLayout, which is assigned at the top of this method.
        bindListeners();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_school_consult: {
                onConsultClick();
                break;
            }
            case R.id.school_back:{
                this.onBackPressed();
                // resumed is cleared here as well as in onPause.
                this.resumed = false;
                break;
            }
            case R.id.school_collect:{
                toggleCollect();
                break;
            }
            case R.id.school_share:{
                // Sharing needs parsed school data, so a tap before a successful load does
                // nothing.
                if (null==schoolInfo){
                    return;
                }
                SkeletonComponent skeleton = Skeleton.getComponent();
                ShareApi shareApi = skeleton.getShareApi();
                // Shares the school name as the title, a generated Weibo text, the logo URL, a
                // page address built from the school id, and a longer share text that embeds the
                // same address and the school brief; the outcome is only logged.
                shareApi.shareLink(
                        SchoolDetailActivity.this,
                        schoolInfo.getSchoolName(),
                        ShareTextUtils.buildWeiboSchoolContent(SchoolDetailActivity.this,schoolInfo.getSchoolName()),
                        logoUrl,
                        "https://courses.example/s" + schoolInfo.getSchoolId() + ".html",
                        ShareTextUtils.buildShareContent(schoolInfo.getSchoolName(),2,"https://courses.example/s" + schoolInfo.getSchoolId() + ".html",schoolInfo.getBrief()), new ShareApi.ShareListener() {
                            @Override
                            public void onSuccess() {
                                Log.e("weiboText","Succese");
                            }

                            @Override
                            public void onError(String s) {
                                Log.e("weiboText","fail");
                            }

                            @Override
                            public void onCancel() {
                                Log.e("weiboText","cancel");
                            }
                        });
                break;
            }
        }
    }

    /**
     * Flips the server-side collect state of this school. A logged-out user gets the login flow,
     * and after a successful login the method calls itself again on the UI thread, now passing the
     * check. Whether add or remove is sent depends on collected, which changes only when the
     * server confirms a request.
     */
    private void toggleCollect() {
        // 如果未登陆，弹出登陆对话
        if (!isLoggedIn()) {
            XkLoginHelper.loginWithCallback(new XkLoginHelper.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    if (null != SchoolDetailActivity.this && !isFinishing()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toggleCollect();
                            }
                        });
                    }
                }

                @Override
                public void onLoginFailure() {

                }
            });
            return;
        }

        // collectChanged flips on each request sent, before the server answers, so it is true
        // after an odd number of taps; for example, collect then uncollect leaves it false and the
        // result RESULT_CANCELED.
        collectChanged = !collectChanged;
        setResult(collectChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);

        if (collected) {
            removeCollect();
        }else {
            addCollect();
        }
    }


    /**
     * Set true in onResume and false in onPause or when the back button is tapped.
     */
    private boolean resumed = false;
    private final int msgShowContent = 4;// 显示主体内容
    private final int msgShowToast = 1;// 显示提示信息
    private final int msgDataError = 11;// 显示数据错误
    private final int msgLoaded = 12;
    private final int msgNoData = 13;//数据不可见
    private final int msgUnused = 0xE;
    /**
     * The handler is created with the activity, so messages posted from network callbacks are
     * handled on that thread; msg.what selects either the EmptyLayout state or the toast.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgShowToast:
                    // msgShowToast carries the toast text in msg.obj, which must be a String.
                    String content = (String) msg.obj;
                    showToast(content);
                    break;

                case msgDataError:
                    emptyLayout.setErrorType(1);
                    showToast(R.string.school_data_error);
                    break;

                case msgLoaded:
                    emptyLayout.setErrorType(4);
                    break;

                case msgNoData:
                    emptyLayout.setErrorType(3);
                    break;

                case 3:
                    break;

                case msgShowContent:
                    contentLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Logs a statistics event, then turns the school id into a phoenix id while a loading dialog
     * shows. Success opens the consult chooser popup; failure goes straight to startConsult and
     * shows a long toast.
     */
    private void onConsultClick() {
        SkeletonHelper.onEvent(this, "学校详情_客服咨询入口click");

        showLoadingDialog();
        PhoenixIdResolver.resolvePhoenixId("" + schoolId, SchoolDetailActivity.this, new PhoenixIdResolver.PhoenixIdCallback() {
            @Override
            public void onResolved(String phoenixId) {
                dismissLoadingDialog();
                showConsultPopup(phoenixId);
            }

            @Override
            public void onResolveFailed() {
                startConsult();
                dismissLoadingDialog();
                Toast.makeText(SchoolDetailActivity.this, "获取机构状态失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Places the chooser relative to the consult button and dims the window while it is open.
     */
    private void showConsultPopup(String phoenixId) {
        ConsultSelectePopupWindow popupWindow = new ConsultSelectePopupWindow(SchoolDetailActivity.this, schoolId, phoenixId);
        // The horizontal offset is the button width minus 92 dp; for example, a 300 px button at
        // density 2 gives 300 - 184 = 116 px.
        int minus = consultView.getWidth() - DimensionUtil.dpToPx(92.0F);
        // The vertical offset moves the popup up by 95 dp plus the button height; with a 100 px
        // button at density 2 it is -190 - 100 = -290 px, so it sits above the button, not below
        // it.
        int offy = -DimensionUtil.dpToPx(95.0F)-consultView.getHeight();
        popupWindow.showAsDropDown(consultView, minus, offy, Gravity.CENTER);

            final WindowManager.LayoutParams params = SchoolDetailActivity.this.getWindow().getAttributes();
            // The window alpha drops to 0.7 while the popup is shown; the dismiss listener below
            // sets it back to 1.
            params.alpha = 0.7f;
            SchoolDetailActivity.this.getWindow().setAttributes(params);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        // Choosing online consult in the popup opens the chat through startConsult, which does its
        // own login check.
        popupWindow.setStartOnlineConsultListener(new ConsultSelectePopupWindow.OnStartOnlineConsultListener() {
            @Override
            public void startPage() {
                startConsult();
            }
        });
        // Hides the unread-message marker once the chooser has been shown.
        chatNoticeView.setVisibility(View.GONE);
    }

    /**
     * Opens ConsultChatFragment in SimpleBackActivity for this school. As in toggleCollect, a
     * logged-out user is sent to login, and the method runs again on the UI thread after a
     * successful login.
     */
    private void startConsult() {
        // 未登录，弹出登录框
        if (!isLoggedIn()) {
            XkLoginHelper.loginWithCallback(new XkLoginHelper.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    if (null != SchoolDetailActivity.this && !isFinishing()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startConsult();
                            }
                        });
                    }
                }

                @Override
                public void onLoginFailure() {

                }
            });
            return;
        }

        // schoolName is null until the school has loaded, and imageUrl is null until loadSchool
        // has built logoUrl.
        Bundle params = new Bundle();
        params.putLong("sid", schoolId);
        // 用户id
        params.putLong("sponsorUID", IkkApp.getInstance().getSessionId());
        // 统计
        params.putBoolean("needStatis", true);
        //机构名称
        params.putString("schoolName",schoolInfo == null ? null : schoolInfo.getSchoolName());
        //机构logo
        params.putString("imageUrl",logoUrl);

        SimpleBackActivity.start(SchoolDetailActivity.this, params, null, ConsultChatFragment.class);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * onPause sets the result again from collectChanged, the same value toggleCollect set, so the
     * caller sees RESULT_OK only when the net number of collect taps is odd.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        if (collectChanged){
            setResult(Activity.RESULT_OK);
        }else {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * 加载机构详情
     */
    private void loadSchool() {

        // Puts the EmptyLayout in state 2 before the request; the retry click in bindListeners
        // does the same.
        emptyLayout.setErrorType(2);
        ServiceApi.requestSchoolInfo(new WeakResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Object selfObject) {
                handleFailure(statusCode, headers, responseString, throwable, (Activity) selfObject);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, Object selfObject) {
                handleSuccess(statusCode, headers, responseString, (Activity) selfObject);
            }

            public void handleFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Activity self) {
                // Any request failure shows the error state and the data-error toast through the
                // handler.
                messageHandler.sendEmptyMessage(msgDataError);
            }

            public void handleSuccess(int statusCode, Header[] headers, String responseString, Activity self) {
                try {
                    // A parse failure throws into the catch below, which posts msgDataError.
                    schoolInfo = parseSchoolInfo(responseString);
                    //初始化logo
                    logoUrl = ServiceApi.buildLogoUrl(schoolId);
                    ImageLoaderHelper.getInstance().loadCourseIconWithRadius(logoUrl,logoView,20);
                    // Sets state 4 directly, the same state msgLoaded then sets again through the
                    // handler.
                    emptyLayout.setErrorType(4);
                    if (schoolInfo == null) {
                        messageHandler.sendEmptyMessage(msgDataError);
                        return;
                    }

                    messageHandler.sendEmptyMessage(msgLoaded);

                    teachers = schoolInfo.getTeacherList();
                    // showPager must come after schoolInfo is assigned, because it stores that
                    // object in AppConfig.currentSchool; updateView reads it as well.
                    showPager();

                    updateView();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    messageHandler.sendEmptyMessage(msgDataError);
                }
            }
        }, schoolId, IkkApp.getInstance().getSessionId());
    }



    /**
     * Builds a SchoolInfo from the response JSON. In fastjson, getIntValue, getLongValue,
     * getFloatValue and getBooleanValue give 0 or false for an absent key and getString gives
     * null, so missing fields do not throw. The id comes from schoolId, not from the response.
     */
    private SchoolInfo parseSchoolInfo(String data) {
        SchoolInfo schoolInfo = new SchoolInfo();

        schoolInfo.setSchoolId(schoolId);

        TeacherInfo teacherInfo;
        ArrayList<TeacherInfo> teacherInfos = new ArrayList<TeacherInfo>();
        JSONObject jobj, jsonobj = JSON.parseObject(data);
        schoolInfo.setSchoolName(jsonobj.getString("SchoolName"));
        schoolInfo.setSchoolLogoUrl(jsonobj.getString("SchoolLogoUrl"));
        schoolInfo.setPrelectNum(jsonobj.getIntValue("PrelectNum"));
        schoolInfo.setHasCollect(jsonobj.getBooleanValue("HasCollect"));

        JSONArray jsonArray = jsonobj.getJSONArray("TeacherList");
        // A missing TeacherList ends the loop at once, so the teacher list is empty, not null.
        for (int i = 0; (null != jsonArray && i < jsonArray.size()); i++) {
            jobj = jsonArray.getJSONObject(i);
            teacherInfo = new TeacherInfo();
            teacherInfo.setUid(jobj.getIntValue("UID"));
            teacherInfo.setTeacherName(jobj.getString("TeacherName"));
            teacherInfo.setBrief(jobj.getString("Brief"));
            teacherInfo.setAvatar(jobj.getString("Avatar"));
            teacherInfo.setAuth(jobj.getBooleanValue("Auth"));
            teacherInfos.add(teacherInfo);
        }
        schoolInfo.setTeacherList(teacherInfos);

        schoolInfo.setBrief(jsonobj.getString("Brief"));
        schoolInfo.setNickName(jsonobj.getString("NickName"));
        schoolInfo.setTotalAppraise(jsonobj.getIntValue("TotalAppraise"));
        schoolInfo.setCreateTime(jsonobj.getLongValue("CreateTime"));
        schoolInfo.setNotice(jsonobj.getString("Notice"));
        schoolInfo.setGoodRate(jsonobj.getFloatValue("GoodRate"));
        schoolInfo.setCourseSalenNumber(jsonobj.getIntValue("CourseSaleNumber"));
        schoolInfo.setCollectNumber(jsonobj.getLongValue("CollectNumber"));
        schoolInfo.setStudentNumber(jsonobj.getIntValue("StudentNumber"));
        // A ChannelID that cannot be read as a long falls back to 0, which updateView then treats
        // as even.
        try{
            schoolInfo.setChannelID(jsonobj.getLongValue("ChannelID"));
        }catch (Exception e){
            schoolInfo.setChannelID(0);
        }
        schoolInfo.setHtmlBrief(jsonobj.getString("HtmlBrief"));
        return schoolInfo;
    }

    /**
     * 更新机构信息的展示
     */
    private void updateView() {
        consultView.setBackgroundResource(R.drawable.bg_school_consult_selector);
        // teacherShowCount is capped at three; for example, five teachers give 3 and two give 2.
        if (schoolInfo.getTeacherList().size() > 3) {
            teacherShowCount = 3;
        } else {
            teacherShowCount = schoolInfo.getTeacherList().size();
        }
        //设置背景图
        String channelId = String.valueOf(schoolInfo.getChannelID());
        // The background depends on the last digit of the channel id: 1234 ends in 4, which is
        // even, so bg_school1; 57 ends in 7, which is odd, so bg_school2. The fallback id 0 picks
        // bg_school1.
        String lastNumStr = channelId.substring(channelId.length()-1);
        int lastNum = Integer.valueOf(lastNumStr);
        int bgId ;
        if (lastNum%2==1){
            bgId =  R.drawable.bg_school2;
        }else{
            bgId =  R.drawable.bg_school1;
        }
        BitmapDrawable bmp = BitmapUtils.decodeDrawable(getResources(), bgId);
        wallpaperView.setBackgroundDrawable(bmp);

        nameView.setText(schoolInfo.getSchoolName());

        // 设置收藏
        collected = schoolInfo.isHasCollect();
        // collected starts from the server's HasCollect and later changes only on confirmed add or
        // remove requests.
        if (collected) {
            collectButton.setImageResource(R.drawable.school_has_collected);
        } else {
            collectButton.setImageResource(R.drawable.school_not_collect);
        }


        // 机构星级
        computeStage(schoolInfo.getTotalAppraise());
        // All five stars are hidden first, so a lower count after a reload does not leave extra
        // stars visible.
        for (int i = 0; i < starIds.length; i++) {
            stars.get(i).setVisibility(View.GONE);
        }
        // The tier picks one drawable that is used for every visible star; starCount then sets how
        // many are shown.
        switch (stageLevel) {
            case 1:
                stageDrawable = R.drawable.bg_stage1;
                break;
            case 2:
                stageDrawable = R.drawable.bg_stage2;
                break;
            case 3:
                stageDrawable = R.drawable.bg_stage3;
                break;
            case 4:
                stageDrawable = R.drawable.bg_stage4;
                break;
        }
        // For example, an appraise of 1200 gives tier 2 with 3 stars, so the first three views get
        // bg_stage2.
        for (int i = 0; i < starCount; i++) {
            stars.get(i).setBackgroundResource(stageDrawable);
            stars.get(i).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Retrying from the error layout reloads the school; the no-data action opens CategoryFragment
     * instead.
     */
    protected void bindListeners() {
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyLayout.setErrorType(2);
                loadSchool();
            }
        });

        emptyLayout.setOnNoDataActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleBackActivity.start(SchoolDetailActivity.this, null, null, CategoryFragment.class);
            }
        });
    }

    private boolean isLoggedIn() {
        return IkkApp.getInstance().isLoggedIn();
    }

    // 更新机构星级
    private void computeStage(int appraise) {
        // Maps the total appraise count to a tier, stageLevel 1 to 4, and to 1 to 5 stars within
        // that tier; the fifth star of each tier ends at 250, 10000 and 500000, and in tier 4 it
        // covers everything above 10000000. A value of 0 or less first sets both to 0, then also
        // passes the next check, so it ends as tier 1 with 0 stars.
        if (appraise <= 0) {
            stageLevel = 0;
            starCount = 0;
        }
        if (appraise <= 250) {
            stageLevel = 1;
            if (appraise >= 1 && appraise <= 10) {
                starCount = 1;
            } else if (appraise > 10 && appraise <= 40) {
                starCount = 2;
            } else if (appraise > 40 && appraise <= 90) {
                starCount = 3;
            } else if (appraise > 90 && appraise <= 150) {
                starCount = 4;
            } else if (appraise > 150 && appraise <= 250) {
                starCount = 5;
            }
        } else if (appraise > 250 && appraise <= 10000) {
            stageLevel = 2;
            if (appraise > 250 && appraise <= 500) {
                starCount = 1;
            } else if (appraise > 500 && appraise <= 1000) {
                starCount = 2;
            } else if (appraise > 1000 && appraise <= 2000) {
                starCount = 3;
            } else if (appraise > 2000 && appraise <= 5000) {
                starCount = 4;
            } else if (appraise > 5000 && appraise <= 10000) {
                starCount = 5;
            }
        } else if (appraise > 10000 && appraise <= 500000) {
            stageLevel = 3;
            if (appraise > 10000 && appraise <= 20000) {
                starCount = 1;
            } else if (appraise > 20000 && appraise <= 50000) {
                starCount = 2;
            } else if (appraise > 50000 && appraise <= 100000) {
                starCount = 3;
            } else if (appraise > 100000 && appraise <= 200000) {
                starCount = 4;
            } else if (appraise > 200000 && appraise <= 500000) {
                starCount = 5;
            }
        } else {
            stageLevel = 4;
            if (appraise > 500000 && appraise <= 1000000) {
                starCount = 1;
            } else if (appraise > 1000000 && appraise <= 2000000) {
                starCount = 2;
            } else if (appraise > 2000000 && appraise <= 5000000) {
                starCount = 3;
            } else if (appraise > 5000000 && appraise <= 10000000) {
                starCount = 4;
            }else{
                starCount = 5;
            }
        }
    }

    /**
     * Holds the parity of collect requests sent during this visit, which becomes the activity
     * result.
     */
    private boolean collectChanged = false;

    /**
     * 添加收藏
     */
    private void addCollect() {
        // Sends an "add" collect for this school with the session id; the toast and the icon
        // change only happen once the response arrives.
        ServiceApi.sendCollect("school", "add", IkkApp.getInstance().getSessionId(), schoolId, 0, new WeakResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Object selfObject) {
                handleFailure(statusCode, headers, responseString, throwable, (Activity) selfObject);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, Object selfObject) {
                handleSuccess(statusCode, headers, responseString, (Activity) selfObject);
            }

            public void handleFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Activity self) {
                showToast("收藏失败");
            }

            public void handleSuccess(int statusCode, Header[] headers, String responseString, Activity self) {
                dismissLoadingDialog();
                try {
                    JSONObject jsonobj = JSON.parseObject(responseString);
                    int code = jsonobj.getIntValue("code");
                    String data = jsonobj.getString("data");

                    // Only a non-negative code marks the school collected. Otherwise the server's
                    // data text is shown as the toast.
                    if (code >= 0) {
                        showToast("收藏成功");
                        collectButton.setImageResource(R.drawable.school_has_collected);
                        collected = true;
                    } else {
                        showToast("" + data);
                    }
                } catch (Exception exception) {
                    showToast("收藏失败");
                    exception.printStackTrace();
                }
            }
        });

    }


    /**
     * 删除收藏
     */
    private void removeCollect() {
        // Works like addCollect but sends "delete"; collected becomes false only when the code is
        // non-negative.
        ServiceApi.sendCollect("school", "delete", IkkApp.getInstance().getSessionId(), schoolId, 0, new WeakResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Object selfObject) {
                handleFailure(statusCode, headers, responseString, throwable, (Activity) selfObject);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, Object selfObject) {
                handleSuccess(statusCode, headers, responseString, (Activity) selfObject);
            }

            public void handleFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Activity self) {
                showToast("取消收藏失败");
            }

            public void handleSuccess(int statusCode, Header[] headers, String responseString, Activity self) {
                dismissLoadingDialog();
                try {
                    JSONObject jsonobj = JSON.parseObject(responseString);
                    int code = jsonobj.getIntValue("code");
                    String data = jsonobj.getString("data");

                    // Only a non-negative code marks the school not collected. A negative code
                    // shows the server's data text as the toast.
                    if (code >= 0) {
                        showToast("取消收藏");
                        collectButton.setImageResource(R.drawable.school_not_collect);
                        collected = false;
                    } else {
                        showToast("" + data);
                    }
                } catch (Exception exception) {
                    showToast("取消收藏失败");
                    exception.printStackTrace();
                }

            }
        });
    }

    private void showPager() {
        // The pager gets schoolId through its constructor, and the parsed school is kept in the
        // static AppConfig.currentSchool.
        pagerFragment = new SchoolDitailViewPagerFragment(schoolId);
        AppConfig.currentSchool = schoolInfo;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.schoolinfo_container, pagerFragment,"SchoolInfoView");
        // commitAllowingStateLoss lets this run even when the response arrives after the activity
        // has saved its state, at the cost of losing the replacement if that state is later
        // restored.
        ft.commitAllowingStateLoss();
    }
}
