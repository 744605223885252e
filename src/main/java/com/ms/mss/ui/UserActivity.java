/*
 * Shows the account screen for the user held in LoginInfoStore. On each resume refreshUserUi
 * paints the email or uid, the buttons, the device count, the expiry and the plan styling from the
 * stored user, then calls loadUserInfo, which fetches fresh data, saves it and repaints part of
 * the same views. Taps reach onClick only after initData has registered the listeners; they open
 * the bind, password or pricing screens, or start logout. Logout keeps a progress dialog in
 * progressDialog and, when the request completes, posts LogoutMsg, clears the stored login and
 * opens LoginActivity.
 */
package com.ms.mss.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ms.mss.commons.base.BaseActivity;
import com.ms.mss.commons.event.LogoutMsg;
import com.ms.mss.member.UserInfo;
import com.ms.mss.network.model.BaseResponse;
import com.ms.mss.network.model.UserResponse;
import com.jalrinor.hcilpsvpn.R;

import app.util.Logger;
import app.util.ToastKt;
import app.vpn.core.ViewIds;
import app.ui.home.AdHelper;
import app.network.client.ApiClient;
import app.core.AppConfig;
import app.network.subscriber.ApiSubscriber;
import app.session.LoginInfoStore;
import app.speedtest.AnalyticsLogger;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.Sdk27PropertiesKt;

/**
 * @Summary: 个人信息
 */
public final class UserActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Set in logout's onStart and cancelled on completion or error; it stays null until the first
     * logout, hence the null checks.
     */
    public ProgressDialog progressDialog;
    /**
     * Maps view ids to views for getViewById; it is created on the first lookup and is not cleared
     * anywhere in this class.
     */
    public HashMap<Integer, View> viewCache;

    /**
     * 获取用户信息  get user info
     */
    public final void loadUserInfo() {
        // Subscriber tagged "user"; all the work is in onNext, and onCompleted does nothing.
        ApiSubscriber<UserResponse> subscriber = new ApiSubscriber<UserResponse>("user", null) {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(final Throwable e) {
                // String.valueOf turns a null message into the text "null" instead of throwing.
                Logger.debug(String.valueOf(e.getMessage()));
                super.onError(e);
            }


            @Override
            public void onNext(final UserResponse response) {
                super.onNext(response);
                // A ret of 1 is success; the payload is saved first, so the user read back on the
                // next line already reflects the server.
                if (response != null && response.getRet() == 1) {
                    LoginInfoStore.INSTANCE.saveUserResponse(response.getData());
                    final UserInfo user = LoginInfoStore.INSTANCE.getUserInfo();
                    // For an account without an email only the prompt changes; the tag keeps the
                    // uid that refreshUserUi wrote.
                    if (TextUtils.isEmpty(user.getEmail())) {
                        Sdk27PropertiesKt.setTextResource((TextView) getViewById(ViewIds.tvUserPrompt), R.string.prompt);
                    } else {
                        ((TextView) getViewById(ViewIds.tvUserTag)).setText(user.getEmail());
                        Sdk27PropertiesKt.setTextResource((TextView) getViewById(ViewIds.tvUserPrompt), R.string.welcome);
                    }
                    // areEqual accepts a null class type: "0" gets the top-rounded background, the
                    // visible expiry tag and the logo, and any other value, null included, gets
                    // the member styling.
                    if (Intrinsics.areEqual(user.getClassType(), "0")) {
                        ((ConstraintLayout) getViewById(ViewIds.constraint_user)).setBackgroundResource(R.drawable.shape_top_radius_blue_rec);
                        ((TextView) getViewById(ViewIds.tv_expire_tag)).setVisibility(View.VISIBLE);
                        ((ImageView) getViewById(ViewIds.imageView)).setImageResource(R.mipmap.ic_logo);
                    } else {
                        ((ConstraintLayout) getViewById(ViewIds.constraint_user)).setBackgroundResource(R.drawable.shape_radius_blue_rec);
                        ((TextView) getViewById(ViewIds.tv_expire_tag)).setVisibility(View.GONE);
                        ((ImageView) getViewById(ViewIds.imageView)).setImageResource(R.drawable.ic_member);
                    }
                    ((TextView) getViewById(ViewIds.tvDuration)).setText(user.getClassExpire());
                    } else {
                        // Reached for a null response or a ret other than 1; a null response
                        // throws NullPointerException here, so reportInnerError only ever receives
                        // a real response.
                        if (response == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        reportInnerError(response.getRet(), response.getMsg());
                    }
            }
        };
        // Starts the request; the callbacks above run later and write into this activity's views.
        ApiClient.getInstance().getUserInfo(subscriber);
    }

    /**
     * 退出logout
     */
    public final void logout() {
        // Callbacks run in order: onStart opens the dialog, onNext reports a ret other than 1, and
        // then onCompleted or onError closes the dialog.
        ApiSubscriber<BaseResponse> subscriber = new ApiSubscriber<BaseResponse>("logout", null) {
            @Override
            public void onCompleted() {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                ToastKt.showNormalRes(R.string.logout_success);
                // Other listeners learn of the logout before the stored login is cleared and the
                // login screen is opened.
                EventBus.getDefault().post(new LogoutMsg());
                AnalyticsLogger.logExit();
                // The next refreshUserUi reads this cleared store.
                LoginInfoStore.INSTANCE.clearUserLogin();
                startActivity(new Intent(UserActivity.this, LoginActivity.class));
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
            @Override
            public void onNext(final BaseResponse response) {
                // A null response is ignored, and ret 1 needs nothing here because onCompleted
                // does the success work.
                if (response != null && response.getRet() != 1) {
                    reportInnerError(response.getRet(), response.getMsg());
                }
            }
            @Override
            public void onStart() {
                super.onStart();
                // Not indeterminate and cancelable, so the user can dismiss it before the request
                // ends.
                progressDialog = ProgressDialog.show(UserActivity.this, UserActivity.this.getString(R.string.log_out_title), UserActivity.this.getString(R.string.web_login_msg), false, true);
            }
        };
        ApiClient.getInstance().logout(subscriber);
    }

    /**
     * 根据登录信息刷新ui
     */
    public final void refreshUserUi() {
        // Paints from locally stored data first, so the screen fills at once before loadUserInfo
        // brings server data.
        final UserInfo user = LoginInfoStore.INSTANCE.getUserInfo();
        // A null or empty email marks an unbound account: the uid is shown, only the bind button
        // is visible, and the single-device text is used.
        if (TextUtils.isEmpty(user.getEmail())) {
            ((TextView) getViewById(ViewIds.tvUserTag)).setText(user.getUid());
            ((Button) getViewById(ViewIds.btUserSignout)).setVisibility(View.GONE);
            ((Button) getViewById(ViewIds.btUserBind)).setVisibility(View.VISIBLE);
            ((Button) getViewById(ViewIds.btUserUpdatapw)).setVisibility(View.GONE);
            ((TextView) getViewById(ViewIds.tvUserDeviceNum)).setText(getString(R.string.device_number));
            Sdk27PropertiesKt.setTextResource((TextView) getViewById(ViewIds.tvUserPrompt), R.string.prompt);
        } else {
            ((TextView) getViewById(ViewIds.tvUserTag)).setText(user.getEmail());
            ((Button) getViewById(ViewIds.btUserSignout)).setVisibility(View.VISIBLE);
            ((Button) getViewById(ViewIds.btUserBind)).setVisibility(View.GONE);
            ((Button) getViewById(ViewIds.btUserUpdatapw)).setVisibility(View.VISIBLE);
            Sdk27PropertiesKt.setTextResource((TextView) getViewById(ViewIds.tvUserPrompt), R.string.welcome);
            // Only counts above 1 use the plural text: a count of 3 is filled into the
            // devices_number string by getString, while 1, 0 or a negative count shows the
            // single-device text.
            if (user.getDeviceNum() > 1) {
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                String format = String.format(getString(R.string.devices_number, user.getDeviceNum()), Arrays.copyOf(new Object[0], 0));
                ((TextView) getViewById(ViewIds.tvUserDeviceNum)).setText(format);
            } else {
                ((TextView) getViewById(ViewIds.tvUserDeviceNum)).setText(getString(R.string.device_number));
            }
        }
        ((TextView) getViewById(ViewIds.tvDuration)).setText(user.getClassExpire());
            // The same plan styling rule as in loadUserInfo, applied here to the stored data.
            if (Intrinsics.areEqual(user.getClassType(), "0")) {
                ((ConstraintLayout) getViewById(ViewIds.constraint_user)).setBackgroundResource(R.drawable.shape_top_radius_blue_rec);
                ((TextView) getViewById(ViewIds.tv_expire_tag)).setVisibility(View.VISIBLE);
                ((ImageView) getViewById(ViewIds.imageView)).setImageResource(R.mipmap.ic_logo);
            } else {
                ((ConstraintLayout) getViewById(ViewIds.constraint_user)).setBackgroundResource(R.drawable.shape_radius_blue_rec);
                ((TextView) getViewById(ViewIds.tv_expire_tag)).setVisibility(View.GONE);
                ((ImageView) getViewById(ViewIds.imageView)).setImageResource(R.drawable.ic_member);
            }
        // Each refresh, and so each resume, starts a network request.
        loadUserInfo();
    }

    /**
     * Looks up a view by id, caching the result.
     */
    public View getViewById(int id) {
        // Created on the first lookup, so the cache exists from then on.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A null result is also stored, but get then returns null again, so that id is searched on
        // every call.
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onClick(final View v) {
        // A null view gives a null id, which matches no branch, so the tap is ignored.
        final Integer viewId = (v != null) ? Integer.valueOf(v.getId()) : null;
        if (viewId != null && viewId.intValue() == R.id.btUserBind) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        else if (viewId != null && viewId.intValue() == R.id.btUserSignout) {
            logout();
        }
        else if (viewId != null && viewId.intValue() == R.id.btUserUpdatapw) {
            startActivity(new Intent(this, PasswordActivity.class));
        }
        else if(viewId != null && viewId.intValue() == R.id.btUserUpgrade){
            // The pricing URL is the current web base URL plus "pricing/0", so after switchHost it
            // points at the new host; WebActivity reads the "title" and "url" extras.
            final Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "Pricing");
            intent.putExtra("url", AppConfig.Companion.getWebUrl() + "pricing/0");
            startActivity(intent);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the store on each return, so changes made on the login, bind or password
        // screens appear.
        refreshUserUi();
    }

    /**
     * Registers this activity as the listener of the buttons so onClick dispatches them by id; the
     * toolbar arrow finishes the activity.
     */
    @Override
    public void initData() {
        ((Toolbar) getViewById(ViewIds.tbUserBar)).setNavigationIcon(R.drawable.vector_backup_white);
        ((Toolbar) getViewById(ViewIds.tbUserBar)).setNavigationOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                UserActivity.this.finish();
            }
        });
        ((TextView) getViewById(ViewIds.tv_title)).setText(R.string.account);
        ((Button) getViewById(ViewIds.btUserUpgrade)).setOnClickListener(this);
        ((Button) getViewById(ViewIds.btUserBind)).setOnClickListener(this);
        ((Button) getViewById(ViewIds.btUserSignout)).setOnClickListener(this);
        ((Button) getViewById(ViewIds.btUserUpdatapw)).setOnClickListener(this);
        ((Button) getViewById(ViewIds.btUserUpgrade)).setOnClickListener(this);
        // Places a banner from AdHelper in the ivUserAdView container.
        AdHelper.showBanner(getActivity(), "ca-app-pub-0000000000000000/0000000000", (RelativeLayout) getViewById(ViewIds.ivUserAdView));
    }

    @Override
    public int getLayoutId() {
        // Every ViewIds lookup in this class expects its view in this layout; a missing one makes
        // the call on the looked-up view throw NullPointerException.
        return (R.layout.activity_user);
    }

}
