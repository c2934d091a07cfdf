/*
 * Shows the detail tab of a course page. It reads a school id and a course id from its arguments,
 * requests the course detail from the API, and on success fills in the course name, certificate
 * badge, learner and purchase counts, satisfaction, the first vote, a star rating from the
 * school's appraisal total, a school summary, up to two teachers and an HTML description rendered
 * from an asset template. An empty layout covers the loading, failure and missing-argument states,
 * and tapping it retries the request. Links to one seller page are intercepted: a cross-domain
 * login token is requested through NetCommand, and when ansnet receives it a login URL wrapping
 * the page is loaded, with a three-second fallback that loads the page directly.
 */
package com.zenronex.ikk.activity.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.course.CourseDetailInfo;
import com.evrira.doyao.skeleton.bean.course.TeacherInfo;
import com.evrira.doyao.skeleton.bean.course.VoteItem;
import com.evrira.doyao.skeleton.http.ApiCallback;
import com.evrira.doyao.skeleton.http.BaseResponse2;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.DetailContainerActivity;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.activity.other.H5PartyFragment;
import com.zenronex.ikk.activity.school.SchoolDetailActivity;
import com.zenronex.ikk.activity.school.SchoolTeachersFragment;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.DeviceInfo;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.NumberFormatUtils;
import com.zenronex.ikk.view.ScrollViewContainer;
import com.zenronex.ikk.view.empty.EmptyLayout;
import com.zenronex.ikk.view.widget.WebViewCK;
import com.zenretec.capsule.base.XkLoginHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements NetCallback so that ansnet receives replies to commands sent through NetCommand.
 * onClick handles the comment row, the school row and the more-teachers link, each of which
 * registers this fragment as its listener.
 */
public class DetailFragment extends BaseFragment implements NetCallback {

  private static final String TAG = "DetailFragment";
  private View rootView;

  private EmptyLayout emptyLayout;

  private long sid;
  private long courseId;

  /**
   * Filled in bindViews in the same order as rateStarIds, so index i holds star i+1;
   * fillCourseDetail reveals the first starCount entries.
   */
  private ArrayList<View> rateStars;
  private int[] rateStarIds =
      { R.id.rate_iv_1, R.id.rate_iv_2, R.id.rate_iv_3, R.id.rate_iv_4, R.id.rate_iv_5 };

  /**
   * Set by showCourseDetail. The more-teachers click reads it, and that listener is only attached
   * inside fillCourseDetail, so the click happens only after a load has succeeded.
   */
  CourseDetailInfo courseDetail;

  private TextView schoolNameTv, schoolSatisfactionTv, schoolStudentNumTv, schoolCourseNumTv;
  private ImageView schoolLogoIv;

  private View teacherMoreHint, teacherMoreTv;

  /**
   * Written by updateRatingLevel and read right afterwards in fillCourseDetail to choose the star
   * drawable.
   */
  private int stageLevel;

  /**
   * Between 0 and 5, which never exceeds the five entries in rateStars, so the reveal loop stays
   * in range.
   */
  private int starCount;

  private WebViewCK webView;
  /**
   * Cached after the first successful asset read, so later fills skip the read; it stays null if
   * reading fails, and then no description is loaded.
   */
  private String detailTemplate;

  /**
   * Keeps at most one decimal place, e.g. 97.46 becomes "97.5" and 98.0 becomes "98".
   */
  DecimalFormat ratingFormat = new DecimalFormat("#.#");

  private TextView courseLabelTv;

  private View securityIcon;
  private TextView peopleNumTv;
  private TextView praiseNumTv;
  private TextView payNumTv;
  private TextView commentTitleTv;
  private View voteContentRl;
  private TextView userNameTv;
  private TextView voteCountTv;
  private TextView commentTimeTv;
  private TextView commentContentTv;
  private ImageView userLogoIv;

  /**
   * Holds the intercepted page URL plus an extra flag parameter, and is shared by
   * shouldOverrideUrlLoading, the delayed fallback and ansnet.
   */
  private String authUrl;
  /**
   * Cleared each time a token is requested and set by ansnet when the reply arrives; the
   * three-second fallback loads authUrl itself only while this is still false.
   */
  private boolean tokenReceived;

  /**
   * Called from the request callback. A non-null detail switches the empty layout to type 4, fills
   * the views, then passes the vote count and the satisfaction ratio to the host activity, which
   * must implement CourseView. A null detail shows type 3.
   */
  private void showCourseDetail(CourseDetailInfo detail) {
    this.courseDetail = detail;

    if (detail != null) {
      emptyLayout.setErrorType(4);
      fillCourseDetail();
      ((CourseView) getActivity()).showVoteCount(detail.getListVote().count);
      ((CourseView) getActivity()).getDetailManager()
          .setRatio(detail.getCourseRegisterInfo().getSatisfacing());
    } else {
      emptyLayout.setErrorType(3);
      emptyLayout.setVisibility(View.VISIBLE);
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_course_detail, null);
    rootView.findViewById(R.id.course_comment_rl).setOnClickListener(this);//评价
    rootView.findViewById(R.id.course_school_rl).setOnClickListener(this);//学校

    ((ScrollViewContainer) rootView.findViewById(R.id.scroll_view_container)).mBottomKeyboardHeight =
        DeviceInfo.getNavigationBarHeight(getActivity());

    emptyLayout = (EmptyLayout) rootView.findViewById(R.id.course_detail_exception);
    // 接收传过来的课程
    Bundle bundle = getArguments();
    // The ids come from the BUNDLE_KEY_SID and BUNDLE_KEY_COURSEID keys, and Bundle.getLong yields
    // 0 for an absent key. With arguments, the layout shows type 2 while the request runs; without
    // them, type 3 is shown and no request is made.
    if (bundle != null) {
      sid = bundle.getLong("BUNDLE_KEY_SID");
      courseId = bundle.getLong("BUNDLE_KEY_COURSEID");
      String sid = "" + IkkApp.initCache().getSessionId();
      emptyLayout.setErrorType(2);
      loadCourseDetail();
    } else {
      emptyLayout.setErrorType(3);
      emptyLayout.setVisibility(View.VISIBLE);
    }
    // A tap on the empty layout retries with the same ids and returns to the type 2 state.
    emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        emptyLayout.setErrorType(2);
        String sid = "" + IkkApp.initCache().getSessionId();
        loadCourseDetail();// 空布局,点击刷新
      }
    });
    // The page event is only sent when a network is available.
    if (NetworkUtils.isNetworkAvailable(getActivity())) {
      SkeletonHelper.noopE(getActivity(), "课程详情");
    }
    // Paired with removeListener in onDestroy rather than onDestroyView, which is why ansnet
    // checks the activity and the detach state before acting.
    CkppManager.getInstance().addListener(this);
    bindViews(rootView);
    return rootView;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // mIsCreate comes from BaseFragment, so visibility changes before creation are not reported as
    // page start or end.
    if (mIsCreate) {
      if (isVisibleToUser) {
        Skeleton.getComponent().getStatistics().onPageStart(getActivity(), "详情-详情");
      } else {
        Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), "详情-详情");
      }
    }
  }

  @Override public void onDestroy() {
    CkppManager.getInstance().removeListener(this);
    super.onDestroy();

  }

  @Override public void onDestroyView() {
    super.onDestroyView();

  }

  @Override public void onDetach() {
    super.onDetach();
  }

  /**
   * Caches every view that fillCourseDetail writes. Stars start INVISIBLE rather than GONE, so
   * unrevealed stars keep their space in the row.
   */
  private void bindViews(View rootView) {
    courseLabelTv = (TextView) rootView.findViewById(R.id.summary_course_label_tv);
    securityIcon = rootView.findViewById(R.id.summary_course_security_certificate_icon);
    peopleNumTv = (TextView) rootView.findViewById(R.id.summary_course_people_num_tv);
    praiseNumTv = (TextView) rootView.findViewById(R.id.summary_course_praise_num_tv);
    payNumTv = (TextView) rootView.findViewById(R.id.summary_course_pay_num_tv);
    commentTitleTv = (TextView) rootView.findViewById(R.id.course_comment_title_tv);
    voteContentRl = rootView.findViewById(R.id.course_vote_content_rl);
    userNameTv = (TextView) rootView.findViewById(R.id.course_user_name_tv);
    voteCountTv = (TextView) rootView.findViewById(R.id.course_vote_count);
    commentTimeTv = (TextView) rootView.findViewById(R.id.course_comment_time_tv);
    commentContentTv = (TextView) rootView.findViewById(R.id.course_comment_content_tv);
    userLogoIv = (ImageView) rootView.findViewById(R.id.course_user_logo_iv);
    rateStars = new ArrayList<>();

    for (int i = 0; i < rateStarIds.length; i++) {
      ImageView star = (ImageView) rootView.findViewById(rateStarIds[i]);
      star.setVisibility(View.INVISIBLE);
      rateStars.add(star);
    }

    // 学校信息
    schoolNameTv = (TextView) rootView.findViewById(R.id.course_school_name_tv);
    schoolSatisfactionTv = (TextView) rootView.findViewById(R.id.course_school_satisfaction_tv);
    schoolStudentNumTv = (TextView) rootView.findViewById(R.id.course_school_student_num_tv);
    schoolCourseNumTv = (TextView) rootView.findViewById(R.id.course_school_course_num_tv);
    schoolLogoIv = (ImageView) rootView.findViewById(R.id.course_school_logo_iv);

    // 查看更多老师
    teacherMoreHint = rootView.findViewById(R.id.course_teacher_more_hint);
    teacherMoreTv = rootView.findViewById(R.id.course_teacher_more_tv);

  }

  /**
   * Needs courseDetail to be non-null and the views to be bound. It returns early when the
   * fragment is not added, because getResources and getString throw while it is detached.
   */
  private void fillCourseDetail() {
    if (!isAdded()) return;
    courseLabelTv.setText(courseDetail.getCourseRegisterInfo().getCourseName());// 名称
    // 数字保全
    if (courseDetail.getCourseRegisterInfo().getSaveFlag() == 1) {
      securityIcon.setVisibility(View.VISIBLE);
      securityIcon.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Bundle bundle = new Bundle();
          bundle.putString("destUrl",
              "https://courses.example/?mod=video&act=save&do=list&sid=" + sid + "&courseid="
                  + courseId);
          bundle.putString("title", "数字保全");
          SimpleBackActivity.start(getActivity(), bundle, null, H5PartyFragment.class);
        }
      });
    } else {
      securityIcon.setVisibility(View.GONE);
    }

    // The purchase count is shown only when the host's detail manager reports the course as
    // bought.
    if (((CourseView) getActivity()).getDetailManager().isBought()) {
      payNumTv.setVisibility(View.VISIBLE);
      payNumTv.setText(String.format(getResources().getString(R.string.app_buy_course_num),
          courseDetail.getCourseRegisterInfo().getPayStudentNumber()));
    } else {
      payNumTv.setVisibility(View.GONE);
    }
    String number = NumberFormatUtils.formatCount(
        courseDetail.getCourseRegisterInfo().getStudentNumber());

    String peopleNum = String.format(getResources().getString(R.string.app_study_count), number);
    peopleNumTv.setText(peopleNum);// 学习人数
    praiseNumTv.setText(
        getString(R.string.school_satificating, ratingFormat.format(courseDetail.getCourseRegisterInfo().getSatisfacing()))
            + "%");// 满意度
    // 投票信息
    boolean hasVote = false;
    // A positive vote count selects the vote layout; zero or a negative count selects the prompt
    // layout further down.
    if (courseDetail.getListVote().count > 0) {
      hasVote = true;
    }
    if (hasVote) {
      commentTitleTv.setText(getString(R.string.course_vote));

      // Reads the first element through a raw List cast, so a positive count assumes dataList
      // holds at least one VoteItem.
      VoteItem voteItem = (VoteItem) ((List) courseDetail.getListVote().dataList).get(0);
      // An isAnoy of 0 shows the voter's nickname; any other value shows the anonymous string.
      if (voteItem.getIsAnoy() == 0) {
        userNameTv.setText(voteItem.getNickName());
      } else {
        userNameTv.setText(R.string.anoy);
      }
      voteCountTv.setText(courseDetail.getListVote().count + "");
      // voteTime is treated as seconds and converted to milliseconds, e.g. 90 becomes 90000. The
      // 1000L keeps the product in long arithmetic.
      commentTimeTv.setText(DateUtil.formatTimeAgo(getActivity(), voteItem.getVoteTime() * 1000L));
      commentContentTv.setText(voteItem.getVoteText());
      ImageLoaderHelper.getInstance().loadUserIcon(voteItem.getVoterAvatar(), userLogoIv);
      voteContentRl.setVisibility(View.VISIBLE);
    } else {
      // With no votes, the title and count views show prompt strings and the vote body is hidden.
      commentTitleTv.setText(R.string.no_vote);
      voteCountTv.setText(R.string.go_vote);
      voteContentRl.setVisibility(View.GONE);
    }

    // 校评星级
    updateRatingLevel(courseDetail.getShcoolInfo().getTotalAppraise());
    int imageId = R.drawable.bg_stage1;
    // Stage 1 and any unmatched value, such as 0, keep bg_stage1; stages 2 to 4 pick their own
    // drawable.
    switch (stageLevel) {
      case 1:
        break;
      case 2:
        imageId = R.drawable.bg_stage2;
        break;
      case 3:
        imageId = R.drawable.bg_stage3;
        break;
      case 4:
        imageId = R.drawable.bg_stage4;
        break;
    }

    ImageView starImg;
    // Every revealed star gets the same stage drawable, so the stage shows as the colour and
    // starCount as the length.
    for (int i = 0; i < starCount; i++) {
      starImg = (ImageView) rateStars.get(i);
      starImg.setVisibility(View.VISIBLE);
      starImg.setImageResource(imageId);
    }

    // 学校信息
    schoolNameTv.setText(courseDetail.getShcoolInfo().getSchoolName());
    // The school's good rate uses the same one-decimal format with a "%" appended.
    String score = ratingFormat.format(courseDetail.getShcoolInfo().getGoodRate());
    schoolSatisfactionTv.setText(getString(R.string.school_satificating, score) + "%");

    schoolStudentNumTv.setText(
        getString(R.string.school_student_num, courseDetail.getShcoolInfo().getStudentNumber()));
    schoolCourseNumTv.setText(
        getString(R.string.school_course_num, courseDetail.getShcoolInfo().getCourseSalenNumber()));
    ImageLoaderHelper.getInstance()
        .loadRoundedCourseIcon(courseDetail.getShcoolInfo().getSchoolLogoUrl(), schoolLogoIv);

    // 老师
    if (courseDetail.getTeacherInfo().count > 2) {
      teacherMoreHint.setVisibility(View.VISIBLE);
      teacherMoreTv.setOnClickListener(this);
    } else {
      teacherMoreHint.setVisibility(View.INVISIBLE);
    }

    TextView teacherNameTv;
    TextView teacherDescTv;
    ImageView teacherLogo;

    teacherNameTv = (TextView) rootView.findViewById(R.id.course_teacher_name_tv);
    teacherDescTv = (TextView) rootView.findViewById(R.id.course_teacher_summary_tv);
    teacherLogo = (ImageView) rootView.findViewById(R.id.course_teacher_logo_iv);

    // Zero teachers hide the whole teacher row. One teacher hides the second slot's three views.
    // Two or more fill the second slot from index 1; any further teachers are reachable only
    // through the more-teachers page.
    int teacherCount = courseDetail.getShcoolInfo().getTeacherList().size();
    if (teacherCount <= 0) {
      rootView.findViewById(R.id.course_teacher_rl).setVisibility(View.GONE);
    } else {
      TeacherInfo teacherInfo1 = courseDetail.getShcoolInfo().getTeacherList().get(0);
      teacherNameTv.setText(teacherInfo1.getTeacherName());
      teacherDescTv.setText(teacherInfo1.getBrief());
      ImageLoaderHelper.getInstance()
          .loadRoundedCourseIcon(teacherInfo1.getAvatar(), teacherLogo);

      if (teacherCount == 1) {
        rootView.findViewById(R.id.course_teacher_name_tv_2).setVisibility(View.GONE);
        rootView.findViewById(R.id.course_teacher_summary_tv_2).setVisibility(View.GONE);
        rootView.findViewById(R.id.course_teacher_logo_iv_2).setVisibility(View.GONE);
      } else {
        TeacherInfo teacherInfo2 = courseDetail.getShcoolInfo().getTeacherList().get(1);
        ((TextView) rootView.findViewById(R.id.course_teacher_name_tv_2)).setText(
            teacherInfo2.getTeacherName());
        ((TextView) rootView.findViewById(R.id.course_teacher_summary_tv_2)).setText(
            teacherInfo2.getBrief());
        ImageView logo2 = (ImageView) rootView.findViewById(R.id.course_teacher_logo_iv_2);
        ImageLoaderHelper.getInstance().loadCourseIconPlain(teacherInfo2.getAvatar(), logo2);
      }
    }

    webView = (WebViewCK) rootView.findViewById(R.id.course_detail_webview);

    // JavaScript is enabled before any content is loaded into the view.
    webView.getSettings().setJavaScriptEnabled(true);

    // The template is read lazily on the first successful fill and then reused.
    if (detailTemplate == null) {
      detailTemplate = loadDetailTemplate();
    }

    // Without a template the description is skipped, but every other view above has already been
    // filled.
    if (detailTemplate == null) return;

    WebViewCK.WebViewClientEx webViewClientEx = new WebViewCK.WebViewClientEx() {
      @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

      }

      @Override public void onReceivedError(WebView view, int errorCode, String description,
          String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
      }

      @Override public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
          String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
      }

      // Returns true, so the web view does not load the URL itself. A seller page without the flag
      // parameter starts a quiet login when no user is logged in and drops the navigation. When a
      // user is logged in, the URL is stored with a flag appended, a token is requested, and a
      // fallback is scheduled.
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("https://courses.example//index.php?mod=seller&act=proshow")
            && !url.contains("chuankeAndroidFlag=0")) {
          if (!IkkApp.initCache().isLoggedIn()) {
            XkLoginHelper.loginQuietly();
            return true;
          }
          authUrl = url + "&zenronexAndroidFlag=0";
          tokenReceived = false;
          // request a cross-domain login token; the answer arrives in ansnet
          int commandId =
              NetCommand.getInstance().sendCommand(33619972);
          Logger.debug(TAG, "获取跨域登录令牌的code=" + commandId);
          // If ansnet has not set tokenReceived within 3000 ms, the stored URL is loaded directly,
          // so the page still opens without a token.
          view.postDelayed(new Runnable() {
            @Override public void run() {
              if (!tokenReceived) {
                Logger.debug(TAG, "获取令牌失败，自己去加载");
                webView.loadUrl(authUrl);
              }
            }
          }, 3000);
          return true;
        } else {
          // Every other URL gets the default handling of WebViewClientEx.
          return super.shouldOverrideUrlLoading(view, url);
        }
      }
    };
    webView.setWebViewClientEx(webViewClientEx);

    // The brief is substituted for the {courseDetail} placeholder. String.replace throws
    // NullPointerException on a null replacement, so a non-null brief is required.
    String detailString = courseDetail.getCourseRegisterInfo().getBrief();

    String formatRichText = detailTemplate.replace("{courseDetail}", detailString);

    // 加载 详情
    webView.loadDataWithBaseURL("", formatRichText, "text/html", "UTF-8", "");
  }

  /**
   * Reads the asset in 4 KB chunks and decodes each chunk as UTF-8. It returns null if opening or
   * reading throws IOException, and the finally block closes the stream on both paths.
   */
  private String loadDetailTemplate() {
    StringBuilder stringBuilder = new StringBuilder();
    InputStream inputStream = null;
    String detail = null;
    try {
      inputStream = getActivity().getAssets().open("courseDetail/courseDetail.html");
      byte buf[] = new byte[1024 * 4];
      int len;
      while ((len = inputStream.read(buf)) != -1) {
        stringBuilder.append(new String(buf, 0, len, "UTF-8"));
      }
      inputStream.close();
      detail = stringBuilder.toString();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return detail;
  }

  /**
   * Loading course detail.
   */
  public void loadCourseDetail() {

    // The same uid, sid and course_id values are passed as explicit arguments to courseDetails
    // and, through this map, to ApiSigner.addSignedParams.
    Map<String, Object> requestParams = new HashMap<>();
    requestParams.put("uid", "" + IkkApp.initCache().getSessionId());
    requestParams.put("sid", "" + sid);
    requestParams.put("course_id", "" + courseId);

    Log.e("requestparam","requestparam:sid:"+sid+",course_id:"+courseId);

    Call<BaseResponse2<CourseDetailInfo>> courseResponseCall =
            Skeleton.getComponent().getApiService().courseDetails(
                    "" + IkkApp.initCache().getSessionId(),
                    "" + sid,
                    "" + courseId,
                    ApiSigner.addSignedParams(requestParams));

    ApiCallback<BaseResponse2<CourseDetailInfo>> requestCallback =
      new ApiCallback<BaseResponse2<CourseDetailInfo>>() {
        @Override public void onSucess(Call<BaseResponse2<CourseDetailInfo>> call,
            Response<BaseResponse2<CourseDetailInfo>> response) {
          // Only a non-null body with code 10000 counts as success. Any other code or an empty
          // body shows error type 1, the same as onFail. A success whose data is null reaches
          // showCourseDetail and shows type 3.
          if (response.body() != null && response.body().code == 10000) {
            showCourseDetail(response.body().data);
          } else {
            emptyLayout.setErrorType(1);
            emptyLayout.setVisibility(View.VISIBLE);
          }
        }

        @Override public void onFail(String errMsg) {
          emptyLayout.setErrorType(1);
          emptyLayout.setVisibility(View.VISIBLE);
        }
      };
    // Hands the call and its callback to enQueue, inherited from BaseFragment.
    enQueue(courseResponseCall, requestCallback);
  }

  /**
   * 设置校评说明
   */
  private void updateRatingLevel(int totalAppraise) {
    // Maps the appraisal total to four stages of 1 to 5 stars each: for example, 45 gives stage 1
    // with 3 stars, 3000 gives stage 2 with 4, 600000 gives stage 4 with 1, and anything above
    // 10000000 gives stage 4 with 5. Zero or a negative total sets 0 and 0 here, then falls into
    // the next branch, which sets stage 1; no star range matches, so starCount stays 0.
    if (totalAppraise <= 0) {
      stageLevel = 0;
      starCount = 0;
    }
    // 1阶
    if (totalAppraise <= 250) {
      stageLevel = 1;
      if (totalAppraise >= 1 && totalAppraise <= 10) {
        starCount = 1;
      } else if (totalAppraise > 10 && totalAppraise <= 40) {
        starCount = 2;
      } else if (totalAppraise > 40 && totalAppraise <= 90) {
        starCount = 3;
      } else if (totalAppraise > 90 && totalAppraise <= 150) {
        starCount = 4;
      } else if (totalAppraise > 150 && totalAppraise <= 250) {
        starCount = 5;
      }
      // 2阶
    } else if (totalAppraise > 250 && totalAppraise <= 10000) {
      stageLevel = 2;
      if (totalAppraise > 250 && totalAppraise <= 500) {
        starCount = 1;
      } else if (totalAppraise > 500 && totalAppraise <= 1000) {
        starCount = 2;
      } else if (totalAppraise > 1000 && totalAppraise <= 2000) {
        starCount = 3;
      } else if (totalAppraise > 2000 && totalAppraise <= 5000) {
        starCount = 4;
      } else if (totalAppraise > 5000 && totalAppraise <= 10000) {
        starCount = 5;
      }
      // 3阶
    } else if (totalAppraise > 10000 && totalAppraise <= 500000) {
      stageLevel = 3;
      if (totalAppraise > 10000 && totalAppraise <= 20000) {
        starCount = 1;
      } else if (totalAppraise > 20000 && totalAppraise <= 50000) {
        starCount = 2;
      } else if (totalAppraise > 50000 && totalAppraise <= 100000) {
        starCount = 3;
      } else if (totalAppraise > 100000 && totalAppraise <= 200000) {
        starCount = 4;
      } else if (totalAppraise > 200000 && totalAppraise <= 500000) {
        starCount = 5;
      }
      // 4阶
    } else {
      stageLevel = 4;
      if (totalAppraise > 500000 && totalAppraise <= 1000000) {
        starCount = 1;
      } else if (totalAppraise > 1000000 && totalAppraise <= 2000000) {
        starCount = 2;
      } else if (totalAppraise > 2000000 && totalAppraise <= 5000000) {
        starCount = 3;
      } else if (totalAppraise > 5000000 && totalAppraise <= 10000000) {
        starCount = 4;
      } else {
        starCount = 5;
      }
    }
  }

  /**
   * The comment row casts the host to CourseDetailActivity to read its bought and voted state, so
   * the host must be both that class and a CourseView. It opens CourseVoteFragment for a result
   * with request code 17.
   */
  @Override public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.course_comment_rl:// 评价
        Bundle b = new Bundle();
        b.putLong("BUNDLE_KEY_SID", sid);
        b.putLong("BUNDLE_KEY_COURSEID", courseId);
        b.putLong("BUNDLE_KEY_COURSEID", courseId);
        b.putBoolean("BUNDLE_KEY_ISBOUGHT", ((CourseDetailActivity) getActivity()).isBought());
        b.putBoolean("is_voted", ((CourseDetailActivity) getActivity()).isVoted());
        DetailContainerActivity.startPageForResult(getActivity(), b, null, CourseVoteFragment.class,
            17);
        break;
      case R.id.course_school_rl:// 学校
        SchoolDetailActivity.start(getActivity(), sid);
        // As on creation, the school event is only sent when a network is available.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
          SkeletonHelper.noopE(getActivity(), "学校");
        }
        break;

      case R.id.course_teacher_more_tv:// 查看更多教师
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_KEY_TEACHERS_INFO",
            courseDetail.getShcoolInfo().getTeacherList());
        // The school id is narrowed to int here; a sid outside the int range would wrap.
        bundle.putInt("BUNDLE_KEY_SID", (int) sid);
        DetailContainerActivity.startPage(getActivity(), bundle, "学校老师",
            SchoolTeachersFragment.class);
        break;

      default:
        break;
    }
  }

  /**
   * Returns 0 on every path and does nothing once the activity is gone or finishing or the
   * fragment is detached. Only the token command sent from shouldOverrideUrlLoading is handled.
   */
  @Override public int ansnet(byte[] buffer, int commandId, Map<String, Object> params) {
    if (getActivity() == null) return 0;
    if (getActivity().isFinishing()) return 0;
    if (this.isDetached()) return 0;

    switch (commandId) {
      case 33619972:
        Object obj = params.get("resultData");
        // The instanceof test alone already rejects null, and only a String array reply is used.
        if (obj != null && obj instanceof String[]) {
          Object[] objs = (Object[]) obj;
          String[] str = (String[]) objs;
          // Set before the UI-thread post, so a fallback that runs after this point skips its own
          // load.
          tokenReceived = true;
          getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
              PlayRecord session2 = IkkApp.initCache().getSession2();
              // Nothing is loaded without a second session, without a stored URL, or when the
              // stored URL is not the seller page.
              if (session2 == null || authUrl == null || !authUrl.contains(
                  "https://courses.example//index.php?mod=seller&act=proshow")) {
                return;
              }

              long us = session2.getId();
              String sz = session2.getUserName();
              try {
                // The target is URL-encoded in place so it can travel as one parameter of the
                // login URL; if encoding throws, the unencoded value is used.
                authUrl = URLEncoder.encode(authUrl, "UTF-8");
              } catch (Exception e) {
                e.printStackTrace();
              }
              // Builds the login URL from the user id, the second and first token parts, the user
              // name and the encoded target, so the reply must hold at least two strings.
              String s = ServiceApi.buildLoginLocationUrl(us, str[1], str[0], sz, authUrl);
              webView.loadUrl(s);

            }
          });
        }
        break;
    }

    return 0;
  }
}
