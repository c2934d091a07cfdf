/*
 * Shows the account center screen: a member header, a coupon count, feedback, contact, settings
 * and an optional operation banner, with clicks routed through onClick or the header listeners.
 * Login state drives most refreshes. onLoginStateChanged and onResume compare the cached loggedIn
 * flag with XkLoginHelper. When signed in they reload membership, avatar, coupons and device
 * registration; when not, they reset the header and coupon text. Network results arrive through
 * CouponCallback and OperationAndContactObserver, which hold the fragment by WeakReference and
 * check it is still added before touching views, and Rx subscriptions are filed in
 * DisposableRegistry under the fragment's hashCode and disposed together in onDetach.
 */
package com.zenretec.capsule.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.common.util.CommonParam;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.ufosdk.UfoSDK;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenretec.capsule.api.ApiCallback;
import com.zenretec.capsule.api.ApiClient;
import com.zenretec.capsule.api.ApiConstants;
import com.zenretec.capsule.api.XKApiResponse;
import com.zenretec.capsule.base.H5V2Activity;
import com.zenretec.capsule.base.XkBaseActivity;
import com.zenretec.capsule.base.XkBaseFragment;
import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.thread.ThreadManager;
import com.zenretec.capsule.common.MembershipManager;
import com.zenretec.capsule.common.PendingTask;
import com.zenretec.capsule.model.XkCouponData;
import com.zenretec.capsule.model.XkOperationAndContactData;
import com.zenretec.capsule.player.service.PlayRecordUploader;
import com.zenretec.capsule.stat2.StatFacade;
import com.zenretec.capsule.ui.activity.SettingActivity;
import com.zenretec.capsule.ui.fragment.user.UserMemberLayout;
import com.zenretec.capsule.util.FeedbackLauncher;
import com.zenretec.capsule.widget.RoundedCornersTransformation;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 用户中心
 */

public class XkAccountCenterFragment extends XkBaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach. It is used for resources, Glide and intents, so it
     * is null outside the attached span.
     */
    private Context context;
    /**
     * Last state passed to onLoginStateChanged. onResume compares it with the live login state to
     * detect a change made while the fragment was paused.
     */
    private boolean loggedIn = false;
    /**
     * Becomes true once onCreateView has built the views. onVisibilityChanged and
     * OperationAndContactObserver check it so they do not touch view fields that are still null.
     */
    private boolean viewCreated = false;

    /**
     * Deferred action set by the buy-VIP listener when the user is not logged in. onResume calls
     * runTask after the login screen closes.
     */
    private PendingTask pendingTasks = new PendingTask();

    private UserMemberLayout memberLayout;
    private View couponView;
    private TextView couponCountText;
    /**
     * Null until CouponCallback receives a non-empty link. While it is null, openCoupon reloads
     * coupon data instead of navigating.
     */
    private String couponLink;

    private View feedbackView;
    private View  settingView;

    /**
     * When OperationAndContactObserver fills this, it replaces ApiConstants.CONTACT_US_URL in
     * openContactUs.
     */
    private String contactLink;
    private View contactUsView;

    /**
     * Starts unclickable. It becomes visible and clickable only after a banner bitmap loads, and
     * is hidden when there is no image URL or loading fails.
     */
    private ImageView operationImage;
    private String operationLink;
    private String operationImageUrl;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied at inflate
        // time.
        View view = View.inflate(getContext(), R.layout.xk_fragment_account_center, null);
        initViews(view);
        // Set only after initViews, so callbacks that check viewCreated see every view field
        // assigned.
        viewCreated = true;
        return view;
    }

    /**
     * 初始化视图
     *
     * @param view 视图
     */
    private void initViews(View view) {
        memberLayout = (UserMemberLayout) view.findViewById(R.id.user_center_head);
        memberLayout.setViewFitSystemWindows(true);
        memberLayout.setOnUserInfoClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Logged-in users go to the avatar update flow; everyone else goes to SMS login.
                if (isLoggedIn()) {
                    XkLoginHelper.updateAvatar();
                } else {
                    openLogin();
                }
                StatFacade.sendActEvent("accountCenter", 1009);
            }
        });
        memberLayout.setOnBuyVipClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Built once per click and captured by the pending task, so the same URL opens
                // after login.
                final String url = String.format("%s?from=na_usercenter", ApiConstants.VIP_CENTER_URL);
                if (!isLoggedIn()) {
                    openLogin();
                    // The task rechecks isLoggedIn when onResume runs it, so if login is cancelled
                    // the VIP page is not opened.
                    pendingTasks.setTask(new Runnable() {
                        @Override public void run() {
                            if (isLoggedIn()) {
                                H5V2Activity.start(getContext(), url, "VIP会员");
                            }
                        }
                    });
                } else {
                    H5V2Activity.start(getContext(), url, "VIP会员");
                }

            }
        });
        couponView = view.findViewById(R.id.user_center_coupon);
        couponView.setOnClickListener(this);
        couponCountText = (TextView) view.findViewById(R.id.user_center_coupon_count_text);

        feedbackView = view.findViewById(R.id.user_center_feedback);
        feedbackView.setOnClickListener(this);

        contactUsView = view.findViewById(R.id.user_center_contact_us);
        contactUsView.setOnClickListener(this);

        settingView = view.findViewById(R.id.user_center_setting);
        settingView.setOnClickListener(this);

        operationImage = (ImageView) view.findViewById(R.id.img_operation);
        operationImage.setOnClickListener(this);
        // Clicks stay off until onResourceReady in OperationAndContactObserver shows a loaded
        // banner.
        operationImage.setClickable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loggedIn holds the state from the last onLoginStateChanged. A mismatch means the login
        // state changed while this fragment was paused, e.g. the user finished the login page
        // opened from here.
        if (loggedIn != isLoggedIn()) {
            onLoginStateChanged(isLoggedIn());
        } else if (isLoggedIn()) {
            // 已登录状态，刷新会员信息
            refreshUserInfo();
            refreshMemberState();
        }
        // Runs after the login state has been reconciled above, so a pending VIP task sees the new
        // state.
        pendingTasks.runTask();
        // Reloads contact and operation data while the contact link or banner image URL is still
        // empty. A failed or empty earlier response is therefore retried on every resume.
        if (TextUtils.isEmpty(contactLink) || TextUtils.isEmpty(operationImageUrl) || TextUtils.isEmpty(operationImageUrl))
            loadContactAndOperation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_center_feedback:
                openFeedback();
                StatFacade.sendActEvent("accountCenter", 1010);
                break;
            case R.id.user_center_setting:
                openSetting();
                StatFacade.sendActEvent("accountCenter", 1011);
                break;
            case R.id.user_center_coupon:
                // Coupons need login. A logged-out tap opens SMS login without a pending task, so
                // the user must tap again afterwards.
                if (!isLoggedIn()) {
                    openLogin();
                } else {
                    openCoupon();
                }
                StatFacade.sendActEvent("accountCenter", 1028);
                break;
            case R.id.user_center_contact_us:
                openContactUs();
                break;
            case R.id.img_operation:
                openOperation();
                StatFacade.sendActEvent("accountCenter", 1046);
            default:
                break;
        }
    }

    private boolean isLoggedIn() {
        return XkLoginHelper.isLoggedIn();
    }

    private void openLogin() {
        XkLoginHelper.loginWithSms();
    }

    @Override
    protected void onLoginStateChanged(boolean state) {
        super.onLoginStateChanged(state);
        loggedIn = state;
        if (state) {
            // MembershipManager is switched to the new uid before refreshMemberState draws the
            // header from whatever it holds now. The fetchMemberInfo result redraws the header
            // when it emits true.
            MembershipManager.getInstance().login(XkLoginHelper.getUid());
            refreshMemberState();
            // The observer is keyed by this fragment's hashCode, so onDetach disposes the request
            // if it is still in flight.
            MembershipManager.getInstance().fetchMemberInfo(new KeyedDisposableObserver<Boolean>(hashCode()){
                @Override public void onNext(Boolean isLogged) {
                    super.onNext(isLogged);
                    if (isLogged) {
                        refreshMemberState();
                    }
                }
            });
            refreshUserInfo();
            loadCouponData();
            // Play history upload is handed to ThreadManager rather than run inline in this
            // callback.
            ThreadManager.getInstance().post(new Runnable() {
                @Override public void run() {
                    PlayRecordUploader.uploadPlayHistory();
                }
            });

            //注册设备信息发送请求到服务器
            registerDevice();
        } else {
            // 未登录
            memberLayout.showNotLoggedIn();
            // Resets the avatar that the logged-in Glide load may have replaced.
            memberLayout.getUserIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_head_login_default));
            MembershipManager.getInstance().clear();
            resetCouponText();
            // getActivity is null once the fragment is detached. The cast requires the host to be
            // an XkBaseActivity.
            if (getActivity() != null) {
                ((XkBaseActivity) getActivity()).hideFloatingPlayer();
            }
        }
    }

    /**
     * Maps MembershipManager data to one of three header states: NO_MEMBER when it has no info,
     * MEMBER_VALID when isVip, and MEMBER_EXPIRED otherwise. Only the valid case carries an expiry
     * string.
     */
    private void refreshMemberState() {
        String displayName = XkLoginHelper.getDisplayName();
        UserMemberLayout.MemberState state = UserMemberLayout.MemberState.NO_MEMBER;
        String expireTime = null;
        if (!MembershipManager.getInstance().isNoInfo()) {
            if (MembershipManager.getInstance().isVip(getContext())) {
                state = UserMemberLayout.MemberState.MEMBER_VALID;
                long vipExpireTime = MembershipManager.getInstance().getVipExpireTime();
                // The expiry is in seconds and is scaled to milliseconds, so 1700000000 becomes
                // 1700000000000 ms, formatted as yyyy-MM-dd in the default time zone. Zero or
                // negative values leave expireTime null.
                if (vipExpireTime > 0L) {
                    expireTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(vipExpireTime * 1000L));
                }
            } else {
                state = UserMemberLayout.MemberState.MEMBER_EXPIRED;
            }
        }
        memberLayout.setUserInfo(displayName, state, expireTime);
    }

    private void refreshUserInfo() {
        // An expired session logs out if the user is still logged in. A failure shows the default
        // avatar. Success loads portraitHttps into the header through CircleCropTransformation.
        XkLoginHelper.fetchUserInfo(new GetUserInfoCallback() {
            @Override public void onBdussExpired(SapiResult response) {
                GetUserInfoResult result = (GetUserInfoResult) response;
                handleExpired(result);
            }

            @Override public void onFailure(SapiResult response) {
                GetUserInfoResult result = (GetUserInfoResult)response;
                showDefaultIcon(result);
            }

            @Override public void onStart() {

            }

            @Override public void onSuccess(SapiResult response) {
                GetUserInfoResult result = (GetUserInfoResult) response;
                applyPortrait(result);
            }

            @Override public void onFinish() {

            }

            public void handleExpired(GetUserInfoResult result) {
                if (isLoggedIn()) {
                    XkLoginHelper.logout();
                }
            }

            public void applyPortrait(GetUserInfoResult result) {
                // getHost is null after detach, when context is also null, so the Glide load is
                // skipped.
                if (getHost() == null) {
                    return;
                }
                String url = result.portraitHttps;
                Glide.with(context).load(url).placeholder(R.drawable.icon_head_login_default)
                        .transform(new CircleCropTransformation(context))
                        .into(memberLayout.getUserIconView());
            }

            public void showDefaultIcon(GetUserInfoResult result) {
                if (getHost() == null) {
                    return;
                }
                memberLayout.getUserIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_head_login_default));
            }
        });
    }

    /**
     * With no link yet, a tap only triggers loadCouponData. Navigation needs a second tap after
     * CouponCallback stores the link.
     */
    private void openCoupon() {
        if (!TextUtils.isEmpty(couponLink)) {
            if (getActivity() != null) {
                H5V2Activity.start(getActivity(), couponLink, "我的红包");
            }
        } else {
            loadCouponData();
        }
    }

    private void openFeedback() {
        // The default icon is decoded first. It is kept for logged-out users and when the header
        // drawable is neither bitmap type checked below.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_head_unlogin_default);

        if (isLoggedIn()) {
            UfoSDK.setUserName(XkLoginHelper.getDisplayName());
            UfoSDK.setUserId(XkLoginHelper.getUid());

            // getCurrent unwraps a state or level drawable to the one shown. Glide's bitmap
            // drawable is checked separately because it is not a BitmapDrawable.
            Drawable drawable = memberLayout.getUserIconView().getDrawable().getCurrent();

            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable)drawable).getBitmap();
            } else if (drawable instanceof GlideBitmapDrawable){
                bitmap =((GlideBitmapDrawable)drawable).getBitmap();
            }
        } else {
            // Logged-out users are sent with an empty name and the default unlogged icon.
            UfoSDK.setUserName("");
        }

        UfoSDK.setCurrentUserIcon(bitmap);
        FeedbackLauncher.openFaq(context);
    }

    private void openContactUs() {
        // Falls back to the built-in contact URL until the server supplies one.
        String link = ApiConstants.CONTACT_US_URL;
        if (!TextUtils.isEmpty(contactLink)) {
            link = contactLink;
        }
        if (getActivity() != null) {
            H5V2Activity.start(getActivity(), link, getString(R.string.contact_us));
        }
    }

    private void openSetting() {
        startActivity(new Intent(context, SettingActivity.class));
    }

    private void openOperation() {
        // As with coupons, a missing link triggers a reload instead of navigation.
        if (!TextUtils.isEmpty(operationLink)) {
            if (getActivity() != null) {
                H5V2Activity.start(getActivity(), operationLink, "");
            }
        } else {
            loadContactAndOperation();
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        // Disposes every Rx request registered under this hashCode, the key the observers use,
        // before context is cleared. The Retrofit coupon call is not registered; CouponCallback
        // checks its WeakReference instead.
        DisposableRegistry.dispose(hashCode());
        context = null;
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);
        // Visibility can change before onCreateView, when memberLayout and the coupon views are
        // still null.
        if (!viewCreated) {
            return;
        }
        // While logged in, membership and coupons are refreshed each time the fragment becomes
        // visible.
        if (XkLoginHelper.isLoggedIn()) {
            MembershipManager.getInstance().fetchMemberInfo(new KeyedDisposableObserver<Boolean>(hashCode()){
                @Override public void onNext(Boolean isLogged) {
                    super.onNext(isLogged);
                    if (isLogged) {
                        refreshMemberState();
                    }
                }
            });
            loadCouponData();
        }
    }

    private void resetCouponText() {
        couponCountText.setText("");
        couponLink = null;
    }

    /**
     * Files its Disposable in DisposableRegistry under key on subscribe, and removes it on error
     * or completion, so only in-flight subscriptions remain for DisposableRegistry.dispose. onNext
     * does nothing here; subclasses override it.
     */
    static class KeyedDisposableObserver<T> implements Observer<T> {
        private Disposable disposable;
        private int key;

        public KeyedDisposableObserver(int key) {
            this.key = key;
        }
        @Override public void onSubscribe(Disposable d) {
            disposable = d;
            DisposableRegistry.obtain(key).add(disposable);
        }

        @Override public void onNext(T value) {

        }

        @Override public void onError(Throwable e) {
            DisposableRegistry.obtain(key).remove(disposable);
        }

        @Override public void onComplete() {
            DisposableRegistry.obtain(key).remove(disposable);
        }
    }

    /**
     * Static map from key to a list of Disposables, so it outlives fragment instances. obtain
     * creates the entry on first use of a key, and only dispose removes it.
     */
    static class DisposableRegistry {
        private static Map<Integer, DisposableRegistry> registries = new HashMap<>();

        List<Disposable> disposables = new ArrayList<>();

        private DisposableRegistry() {

        }

        public static DisposableRegistry obtain(int key) {
            if (registries.containsKey(key)) {
                return registries.get(key);
            } else {
                DisposableRegistry registry = new DisposableRegistry();
                registries.put(key, registry);
                return registry;
            }
        }

        public static void dispose(int key) {
            if (registries.containsKey(key)) {
                registries.get(key).disposeAll();
                registries.remove(key);
            }
        }

        public void add(Disposable disposable) {
            disposables.add(disposable);
        }

        public void remove(Disposable disposable) {
            disposables.remove(disposable);
        }

        /**
         * Disposes each entry not already disposed and removes it through the iterator, leaving
         * the list empty.
         */
        private void disposeAll() {
            Iterator<Disposable> it = disposables.iterator();
            while (it.hasNext()) {
                Disposable disposable = it.next();
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
                it.remove();
            }
        }
    }

    /**
     * Glide transformation that keeps the centred square of the bitmap and paints it as a circle
     * onto an ARGB_8888 bitmap, taken from the pool when one is available.
     */
    public static class CircleCropTransformation extends BitmapTransformation {
        public CircleCropTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;
            // A 200x120 source gives size 120, x 40 and y 0, so the middle 120x120 square is kept.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            // r is half the side, so the circle centred at (r, r) touches all four edges; for size
            // 120, r is 60.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key, so every instance shares one cached result per
            // image.
            return getClass().getName();
        }
    }

    private void loadCouponData() {
        // Uses a Retrofit Call with CouponCallback rather than an Rx stream, so it is not tracked
        // in DisposableRegistry.
        ApiClient.getService().getCoupon().enqueue(new CouponCallback(this));
    }

    /**
     * Extends the raw KeyedDisposableObserver, so onNext receives Object and casts it to the
     * operation-and-contact response.
     */
    static class OperationAndContactObserver extends KeyedDisposableObserver {

        /**
         * A weak reference, so a pending response does not keep a closed fragment in memory.
         */
        private WeakReference<XkAccountCenterFragment> fragmentRef;
        OperationAndContactObserver(int key, XkAccountCenterFragment fragment) {
            super(key);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override public void onSubscribe(Disposable d) {
            super.onSubscribe(d);
        }

        @Override public void onNext(Object o) {
            handleResponse((XKApiResponse<XkOperationAndContactData>) o);
        }

        @Override public void onError(Throwable e) {
            super.onError(e);
            // On a request error the banner is hidden, and the contact and operation links keep
            // their previous values.
            loadOperationImage((String)null);
        }

        @Override public void onComplete() {
            super.onComplete();
        }

        public void handleResponse(XKApiResponse<XkOperationAndContactData> response) {
            // The alive check comes before any fragment field is written, because the fragment may
            // be detached by the time the response arrives on the main thread.
            super.onNext(response);
            if (!isFragmentAlive()) return;
            try {
                XkOperationAndContactData data = response.data;
                if (data == null) {
                    loadOperationImage((String) null);
                    return;
                }

                if (data.contact != null) {
                    fragmentRef.get().contactLink = data.contact.link;
                }

                if (data.operation != null) {
                    fragmentRef.get().operationLink = data.operation.link;
                    fragmentRef.get().operationImageUrl = data.operation.imgUrl;
                    loadOperationImage(fragmentRef.get().operationImageUrl);
                } else {
                    loadOperationImage((String)null);
                }

            } catch (Exception e) {
                loadOperationImage((String)null);
            }
        }

        private void loadOperationImage(String uri) {
            if (TextUtils.isEmpty(uri)) {
                fragmentRef.get().operationImage.setVisibility(View.GONE);
            } else {
                Glide.with(fragmentRef.get().context)
                        .load(uri)
                        .asBitmap()
                        .transform(new RoundedCornersTransformation(fragmentRef.get().context, 2))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (!isFragmentAlive()) return;
                                int old_h = bitmap.getHeight();
                                int old_w = bitmap.getWidth();

                                // Scales the view height to the bitmap's aspect ratio at the
                                // current view width. A 600x200 bitmap in a 900-pixel-wide view
                                // gives 900*200/600 = 300. new_h is 0 when the view has no width
                                // yet, and the height is then left unchanged.
                                int new_h = fragmentRef.get().operationImage.getWidth() * old_h / old_w;
                                if (new_h != 0) {
                                    fragmentRef.get().operationImage.getLayoutParams().height = new_h;
                                }
                                fragmentRef.get().operationImage.setVisibility(View.VISIBLE);
                                fragmentRef.get().operationImage.setImageBitmap(bitmap);
                                fragmentRef.get().operationImage.setClickable(true);
                            }

                            // A failed load hides the banner, and it stays unclickable.
                            @Override public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                if (!isFragmentAlive()) return;
                                fragmentRef.get().operationImage.setVisibility(View.GONE);
                            }
                        });
            }
        }

        private boolean isFragmentAlive() {
            // Alive means the fragment is still referenced, added and has built its views.
            return fragmentRef.get() != null && fragmentRef.get().isAdded() && fragmentRef.get().viewCreated;
        }
    }

    /**
     * Subscribes on the io scheduler and delivers on the main thread, so the observer can write
     * views directly. It is keyed by hashCode for disposal in onDetach.
     */
    private void loadContactAndOperation() {
        ApiClient.getService().getOperationAndContact()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new OperationAndContactObserver(hashCode(), this));
    }

    static class CouponCallback extends ApiCallback<XKApiResponse<XkCouponData>> {
        private WeakReference<XkAccountCenterFragment> fragmentRef;
        CouponCallback(XkAccountCenterFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void onResult(Call<XKApiResponse<XkCouponData>> call, Response<XKApiResponse<XkCouponData>> response) {
            // Returns early when the fragment has been collected or detached.
            if (fragmentRef.get() == null || !fragmentRef.get().isAdded()) return;
            XkCouponData couponData = response.body().data;
            if (couponData == null) {
                return;
            }

            // A count above zero shows the number with a suffix, so 3 gives "3个可用". Zero or
            // negative shows "暂无可用".
            int couponNum = couponData.getCouponNum();
            String couponLink;
            if (couponData.getLink() != null) {
                couponLink = couponData.getLink();
            } else {
                couponLink = "";
            }

            String text = couponNum > 0 ? String.valueOf(couponNum) + "个可用" : "暂无可用";
            fragmentRef.get().couponCountText.setText(text);
            // An empty or null link is stored as null, so openCoupon keeps reloading instead of
            // opening a blank page.
            if (TextUtils.isEmpty(couponLink)) {
                fragmentRef.get().couponLink = null;
            } else {
                fragmentRef.get().couponLink = couponLink;
            }
        }
    }

    /**
     * Registers with the access token when AppConfig holds one, otherwise with the device CUID
     * from CommonParam. The observer only tracks the subscription, and the response is ignored.
     */
    private void registerDevice() {
        String token = AppConfig.accessToken;
        String id = TextUtils.isEmpty(token) ? CommonParam.getCUID(context) : token;
        ApiClient.getDeviceService().registerDevice(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new KeyedDisposableObserver<Object>(hashCode()));
    }
}
