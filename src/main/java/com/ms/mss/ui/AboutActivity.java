/*
 * Builds the About screen: a toolbar back button, a title, fixed version text, rows that open web
 * pages, a row that checks for a newer version, and icons that open a bottom dialog of social
 * links. initData wires every listener through getCachedView. The update check goes through
 * ApiClient. Depending on the reply, it shows a toast, an optional-update dialog or a
 * forced-update dialog, whose button opens the store URL and closes this screen. Social links open
 * through openLinkSafely, which drops launch failures.
 */
package com.ms.mss.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.AppConfig;
import app.network.client.ApiClient;
import app.network.subscriber.ApiSubscriber;
import app.util.ToastKt;
import com.ms.mss.commons.base.BaseActivity;
import com.ms.mss.network.model.VersionResponse;
import com.jalrinor.hcilpsvpn.R;

import app.vpn.core.ViewIds;

import java.util.HashMap;

public final class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created lazily by getCachedView; maps each view id to the view found for it.
     */
    public HashMap viewCache;

    @Override
    public void initData() {
        ((Toolbar) getCachedView(ViewIds.tbAboutBar)).setNavigationIcon(R.drawable.ic_home_backup);
        ((Toolbar) getCachedView(ViewIds.tbAboutBar)).setNavigationOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                AboutActivity.this.finish();
            }
        });
        ((TextView) getCachedView(ViewIds.tv_title)).setText(R.string.about);
        ((TextView) getCachedView(ViewIds.tv_follow_us)).setOnClickListener(this);
        ((ImageView) getCachedView(ViewIds.iv_facebook)).setOnClickListener(this);
        ((ImageView) getCachedView(ViewIds.iv_twitter)).setOnClickListener(this);
        ((ImageView) getCachedView(ViewIds.iv_youtube)).setOnClickListener(this);
        ((TextView) getCachedView(ViewIds.tv_version)).setText("App Version: v1.2.7");
        ((LinearLayout) getCachedView(ViewIds.ll_about)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // WebActivity receives its page title and a URL built by appending a path to
                // AppConfig's web base URL.
                Intent intent = new Intent(AboutActivity.this, WebActivity.class);
                intent.putExtra("title", "About Us");
                intent.putExtra("url", AppConfig.Companion.getWebUrl() + "about");
                AboutActivity.this.startActivity(intent);
            }
        });
        ((LinearLayout) getCachedView(ViewIds.ll_private)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                Intent intent = new Intent(AboutActivity.this, WebActivity.class);
                intent.putExtra("title", "Policy");
                intent.putExtra("url", AppConfig.Companion.getWebUrl() + "terms-policy");
                AboutActivity.this.startActivity(intent);
            }
        });
        ((LinearLayout) getCachedView(ViewIds.ll_check_update)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                AboutActivity.runCheckForUpdate(AboutActivity.this);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    // Looks up views by id once and caches them
    public View getCachedView(int i) {
        // The cache is created on first lookup. A missing view is stored as null, so the next call
        // for that id searches the layout again.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public final void checkForUpdate() {
        // Handles the reply to checkVersion below; only onNext and onError act, and onCompleted is
        // left empty.
        ApiSubscriber subscriber = (new ApiSubscriber<VersionResponse>("current/client/versions", null) {
            public void onNext(VersionResponse response) {
                super.onNext(response);

                // A null reply is ignored. ret 1 with data means success, and any other ret goes
                // to reportInnerError with the server message.
                if (response == null) {
                    return;
                } else if (response.getRet() == 1) {
                    if (response.getData() == null) {
                        return;
                    } else {
                        // Only a server version number above 26 shows the dialog: 27 opens it,
                        // while 26 or lower shows the latest-version toast.
                        if (response.getData().getVersionNum() > 26) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(AboutActivity.this).setMessage(response.getData().getRemark()).setTitle(response.getData().getVersionName());
                            // isFocusUpdate 1 makes the dialog non-cancelable with only the update
                            // button. A value of 0 adds a cancel button and allows dismissal by
                            // back press. Any other value keeps the builder's default
                            // cancelability and shows only the update button.
                            if (response.getData().getIsFocusUpdate() == 1) {
                                dialog.setCancelable(false);
                            } else if (response.getData().getIsFocusUpdate() == 0) {
                                // Both listeners are empty; the button still closes the dialog
                                // because AlertDialog dismisses on any button click.
                                dialog.setCancelable(true).setPositiveButton(R.string.version_cancel_updata, EmptyPositiveClickListener.INSTANCE).setOnCancelListener(EmptyCancelListener.INSTANCE);
                            }
                            dialog.setNegativeButton(R.string.version_updata, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialogInterface, int which) {
                                    // The update action sits on the negative button; openUrl also
                                    // finishes this activity after opening the store URL.
                                    AboutActivity.onUpdateUrlSelected(AboutActivity.this, AppConfig.Companion.getStoreUrl());
                                }
                            }).create().show();
                        } else {
                            ToastKt.showNormal(AboutActivity.this.getString(R.string.is_the_latest_version));
                        }
                    }
                } else {
                    reportInnerError(response.getRet(), response.getMsg());
                }
            }

            public void onError(Throwable e) {
                super.onError(e);
                // Failures are only logged; the user sees no message.
                e.printStackTrace();
            }

            @Override
            public void onCompleted() {

            }
        });

        // Sends the request with two fixed string arguments; the reply arrives on the subscriber
        // above.
        ApiClient.getInstance().checkVersion(subscriber, "android", "google");
    }

    public final void openUrl(String link) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(link);
        intent.setData(uri);
        this.startActivity(intent);
        // Closes this screen once the view intent has been sent, so the update flow does not come
        // back here.
        finish();
    }

    public final void showFollowDialog() {
        // Inflated without a parent, the root view gets its layout params from setContentView
        // below.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.popup_follow, (ViewGroup) null);
        TextView tvFollowFaceBook = (TextView) rootView.findViewById(R.id.tvFollowFaceBook);
        TextView tvFollowTwitter = (TextView) rootView.findViewById(R.id.tvFollowTwitter);
        TextView tvFollowYoutube = (TextView) rootView.findViewById(R.id.tvFollowYoutube);
        final Dialog followDialog = new Dialog(this, R.style.BottomDialog);
        followDialog.setContentView(rootView);
        android.view.ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // Stretches the content to the full display width in pixels, so the sheet spans the screen
        // edge to edge.
        layoutParams.width = this.getResources().getDisplayMetrics().widthPixels;
        rootView.setLayoutParams(layoutParams);
        Window dialogWindow = followDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(80);
        }

        Window animationWindow = followDialog.getWindow();
        if (animationWindow != null) {
            animationWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        }

        // Listeners are attached after show; each one opens its link and then dismisses the
        // dialog.
        followDialog.show();
        tvFollowFaceBook.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                AboutActivity.onFollowLinkSelected(AboutActivity.this, "https://www.facebook.com/example.app");
                followDialog.dismiss();
            }
        });
        tvFollowTwitter.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                AboutActivity.onFollowLinkSelected(AboutActivity.this, "https://twitter.com/ExampleApp");
                followDialog.dismiss();
            }
        });
        tvFollowYoutube.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                AboutActivity.onFollowLinkSelected(AboutActivity.this, "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
                followDialog.dismiss();
            }
        });
    }

    /**
     * Any exception from parsing or starting the view intent is printed and dropped, for example
     * no app handling the URL, and this screen stays open.
     */
    public final void openLinkSafely(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // A null view maps to -1, which matches no id and falls through to the return.
        int viewId = view != null ? view.getId() : -1;
        int targetId = R.id.iv_facebook;
        // All four ids, the three social icons and the follow-us text, open the same follow
        // dialog; the nonzero checks only reject an id of 0.
        if (viewId != 0 && viewId == targetId) {
            this.showFollowDialog();
        } else {
            targetId = R.id.iv_twitter;
            if (viewId != 0 && viewId == targetId) {
                this.showFollowDialog();
            } else {
                targetId = R.id.iv_youtube;
                if ((viewId == 0 || viewId != targetId) && (viewId == 0 || viewId != R.id.tv_follow_us)) {
                    return;
                }
                this.showFollowDialog();
            }
        }
    }

    /**
     * Static forwarders used by the anonymous listeners; each calls the matching instance method
     * on the given activity.
     */
    public static final void onUpdateUrlSelected(AboutActivity one, String url) {
        one.openUrl(url);
    }

    public static final void onFollowLinkSelected(AboutActivity one, String url) {
        one.openLinkSafely(url);
    }

    public static final void runCheckForUpdate(AboutActivity one) {
        one.checkForUpdate();
    }
}
