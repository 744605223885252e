/*
 * Runs the startup sequence: it checks the stored node, writes a new session id, applies the saved
 * domain list, then either goes straight on or logs in. A stored token leads to a user-info
 * request and no token to a tourist login; each answer ends in the next screen, the update dialog
 * or the reconnect dialog. The reconnect dialog is built once and its retry button reruns
 * checkLogin, so network failures loop back into the same login choice. goToNextScreen opens the
 * guide on first launch, otherwise the main screen, and finishes this activity.
 */
package com.ms.mss.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.ms.mss.app.MSSApplication;
import com.ms.mss.commons.base.BaseActivity;
import com.ms.mss.network.model.LoginResponse;
import com.ms.mss.network.model.UserResponse;
import com.jalrinor.hcilpsvpn.R;

import app.vpn.core.ViewIds;
import app.core.AppConfig;
import app.network.client.ApiClient;
import app.session.LoginInfoStore;
import app.speedtest.AnalyticsLogger;
import app.speedtest.AppUtils;
import app.speedtest.NetUtils;
import app.speedtest.ReferrerHelper;
import app.network.subscriber.ApiSubscriber;
import app.core2.AppState;
import app.util.ToastKt;
import app.util.UrlBase64Decoder;

import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SplashActivity extends BaseActivity {

   /**
    * Built once in initData and shown again after each failed request.
    */
   public AlertDialog reconnectDialog;
   public HashMap viewCache;


   @Override
   public void initData() {
      ReferrerHelper.fetchReferrerSource();
      String version = AppUtils.getVersionName(this);
      ((TextView)this.getCachedView(ViewIds.tvSplashVersion)).setText("V" + version);
      this.setTheme(R.style.AppTheme_Launcher);
      // Built before initSession starts the login chain that may need to show it.
      this.buildReconnectDialog();
      this.initSession();
   }

   @Override
   public int getLayoutId() {
      return R.layout.activity_splash;
   }

   public View getCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(Integer.valueOf(id));
      View view = cached;
      if(cached == null) {
         cached = this.findViewById(id);
         view = cached;
         this.viewCache.put(Integer.valueOf(id), cached);
      }

      return view;
   }

   /**
    * Not cancelable, so the user has to press a button; retry reruns checkLogin, which chooses the
    * login path again from the stored token.
    */
   public final void buildReconnectDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.reconn_title);
      builder.setMessage(R.string.reconn_msg);
      builder.setCancelable(false);
      builder.setPositiveButton(R.string.reconn_fixed, new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialogInterface, int which) {
            SplashActivity.this.checkLogin();
         }
      });
      builder.setNegativeButton(R.string.reconn_cancel, ReconnectCancelListener.INSTANCE);
      this.reconnectDialog = builder.create();
   }

   /**
    * A null or empty token means there is no user session, so a tourist login is requested;
    * otherwise the user info is fetched.
    */
   public final void checkLogin() {
      CharSequence token = LoginInfoStore.INSTANCE.getUserInfo().getToken();
      int noToken;
      if(token != null && token.length() != 0) {
         noToken = 0;
      } else {
         noToken = 1;
      }

      if(noToken != 0) {
         this.touristLogin();
      } else {
         this.loginUser();
      }

   }

   /**
    * Hands the URL to whatever app handles ACTION_VIEW for it; the update dialog uses it to open
    * the store URL.
    */
   public final void openUrlIntent(String url) {
      Intent intent = new Intent();
      intent.setAction("android.intent.action.VIEW");
      Uri uri = Uri.parse(url);
      intent.setData(uri);
      this.startActivity(intent);
   }

   public final void initSession() {
      // Reset the stored node when it no longer exists
      if(AppState.getNodeManager().getNodeByNodeId(AppState.getNodeId()) == null) {
         // The stored preferences and the in-memory state are both reset so that they agree.
         AppState.getPreferenceStore().putInt("NI", -1);
         AppState.getPreferenceStore().putString("NN", "");
         AppState.setNodeId(-1);
         AppState.setNodeName("");
      }

      // The id is "Android" plus whole seconds: a clock of 12345678 ms gives "Android12345".
      StringBuilder sessionBuilder = new StringBuilder();
      sessionBuilder.append("Android");
      sessionBuilder.append(System.currentTimeMillis() / (long)1000);
      String sessionId = sessionBuilder.toString();
      MSSApplication.Companion.getInstance().getPrefs().putString("sessionId", sessionId);
      // Whether MainActivity is running decides both whether the hosts are re-read and whether
      // login is skipped.
      this.loadDomains(this.shouldSkipLogin());
   }

   /**
    * While MainActivity is already running its session is in place, so the login is skipped; the
    * same check keeps loadDomains from re-reading the hosts.
    */
   public final boolean shouldSkipLogin() {
      return NetUtils.INSTANCE.isActivityRunning(this, "com.ms.mss.ui.MainActivity");
   }

   /**
    * A ret of 1 saves the user and moves on, and -1 shows the update dialog. Any other ret clears
    * the tourist login and logs in as a tourist again. No answer shows the reconnect dialog.
    */
   public final void loginUser() {
      ApiSubscriber subscriber = new ApiSubscriber<UserResponse>("user", null) {
         @Override
         public void onNext(UserResponse result) {
            if(result != null && result.getRet() == 1) {
               LoginInfoStore.INSTANCE.saveUserResponse(result.getData());
               SplashActivity.this.goToNextScreen();
            } else if(result != null && result.getRet() == -1) {
               SplashActivity.this.showUpdateDialog();
            } else if(result == null) {
               SplashActivity.this.showReconnectDialog();
            } else {
               reportInnerError(result.getRet(), result.getMsg());
               LoginInfoStore.INSTANCE.clearTouristLogin();
               SplashActivity.this.touristLogin();
            }

         }

         @Override
         public void onError(Throwable e) {
            super.onError(e);
            SplashActivity.this.showReconnectDialog();
         }
      };
      ApiClient.getInstance().getUserInfo(subscriber);
   }

   /**
    * Applies the saved domain list to the app's hosts, then continues; the branch at the end runs
    * whether or not a list was found.
    */
   public final void loadDomains(boolean isFree) {
      String domainList = MSSApplication.Companion.getInstance().getPrefs().getString("domain_list", "");
      byte blank;
      boolean hasWebHost;
      if(domainList != null && !StringsKt.isBlank(domainList)) {
         blank = 0;
      } else {
         blank = 1;
      }

      // A blank list or a running MainActivity skips parsing and leaves the current hosts in
      // place.
      if(blank == 0 && !NetUtils.INSTANCE.isActivityRunning(this, "com.ms.mss.ui.MainActivity")) {

         // The decoded value must give at least three fields because index 2 is read. Field 0
         // becomes the API host list and field 2 the web host list.
         List<String> domainData = StringsKt.split(UrlBase64Decoder.INSTANCE.decodeUrlSafe(domainList), new String[]{":"}, false, 0);
         MSSApplication.Companion.getInstance().setApiHosts(StringsKt.split(domainData.get(0), new String[]{","}, false, 0));
         MSSApplication.Companion.getInstance().setWebHosts(StringsKt.split(domainData.get(2), new String[]{","}, false, 0));
         if(domainData.get(2).length() > 0) {
            hasWebHost = true;
         } else {
            hasWebHost = false;
         }

         if(hasWebHost) {
            AppConfig.Companion config = AppConfig.Companion;
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("https://");
            List<String> list = MSSApplication.Companion.getInstance().getWebHosts();
            String host;
            if(list != null) {
               host = list.get(0);
            } else {
               host = null;
            }

            urlBuilder.append(host);
            urlBuilder.append("/#/");
            host = urlBuilder.toString();
            config.setWebUrl(host);
         }
      }

      // The caller passes shouldSkipLogin here, so true goes straight to the next screen without
      // any login request.
      if(isFree) {
         this.goToNextScreen();
      } else {
         this.checkLogin();
      }

   }

   /**
    * Skipped once the activity is finishing; any exception from show is printed and swallowed.
    */
   public final void showReconnectDialog() {
      try {
         if(!this.isFinishing()) {
            Dialog dialog = this.reconnectDialog;
            if(dialog != null) {
               dialog.show();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Builds a new non-cancelable dialog on each call; declining goes to UpdateCancelListener,
    * which exits the app.
    */
   public final void showUpdateDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.update_title);
      builder.setMessage(R.string.update_msg);
      builder.setCancelable(false);
      builder.setPositiveButton(R.string.update_positive_text, new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialogInterface, int which) {
            // Show the dialog again so the update stays required
            SplashActivity.this.showUpdateDialog();
            SplashActivity.this.openUrlIntent(AppConfig.Companion.getStoreUrl());
         }
      });

      builder.setNegativeButton(R.string.reconn_cancel, UpdateCancelListener.INSTANCE);
      AlertDialog dialog;
      dialog = builder.create();
      dialog.show();

   }

   /**
    * "first_app" defaults to true, so the guide opens until that flag is saved as false. Finishing
    * the splash keeps Back from returning to it.
    */
   public final void goToNextScreen() {
      Intent intent;
      boolean firstAppHere = MSSApplication.Companion.getInstance().getPrefs().getBoolean("first_app", true);
      if(firstAppHere) {
         intent = new Intent(this, GuideActivity.class);
      } else {
         intent = new Intent(this, MainActivity.class);
      }

      this.startActivity(intent);
      this.finish();
   }

   /**
    * localLanguage is the locale's language and country joined by an underscore, such as "en_US".
    */
   public final void touristLogin() {
      Map<String, Object> registerParams = new HashMap<>();
      registerParams.put("deviceNo", AppUtils.getDeviceId(this));
      registerParams.put("manufacturer", AppUtils.getManufacturer());
      registerParams.put("deviceModel", AppUtils.getDeviceModel());
      registerParams.put("systemInfo",  "android " +  AppUtils.getSystemVersion());
      registerParams.put("macAddress", AppUtils.getMacAddress(this));
      registerParams.put("platform", "android");
      registerParams.put("localLanguage", this.getResources().getConfiguration().locale.getLanguage() + "_" + this.getResources().getConfiguration().locale.getCountry());

      ApiSubscriber subscriber = new ApiSubscriber<LoginResponse>("tourist/login", registerParams) {
         @Override
         public void onNext(LoginResponse response) {
            // ret 1 stores the response data as Gson JSON and moves on, and -1 shows the update
            // dialog. Any other ret shows the reconnect dialog with the server message as a toast;
            // unlike loginUser, there is no automatic retry, only the reconnect button.
            if (response != null) {
               switch (response.getRet()) {
                  case 1:
                     LoginInfoStore.INSTANCE.saveTouristLogin(new Gson().toJson(response.getData()));
                     SplashActivity.this.goToNextScreen();
                     break;
                  case -1:
                     SplashActivity.this.showUpdateDialog();
                     break;
                  default:
                     SplashActivity.this.showReconnectDialog();
                     ToastKt.showToast(response.getMsg());
                     reportInnerError(response.getRet(), response.getMsg());
                     break;
               }
            } else {
               SplashActivity.this.showReconnectDialog();
            }
         }

         @Override
         public void onError(Throwable throwable) {
            super.onError(throwable);
            SplashActivity.this.showReconnectDialog();
         }

      };
      ApiClient.getInstance().touristLogin(subscriber, registerParams);
   }

   /**
    * Back moves the task to the background instead of finishing the splash, so the startup
    * sequence is not abandoned.
    */
   @Override
   public void onBackPressed() {
      this.moveTaskToBack(true);
   }

   /**
    * The "/splash" page view is logged on destroy, which includes the finish in goToNextScreen.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      AnalyticsLogger.logApiPv("/splash");
   }
}
