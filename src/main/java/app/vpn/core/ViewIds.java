/*
 * Collects the layout ids the screens use in one class, each copied from R.id. Screens look views
 * up through these fields, so a field's name is what callers use, while its right-hand side must
 * name an id some layout declares. Renaming an id in a layout means changing its right-hand side
 * here too, or this class stops compiling.
 */
package app.vpn.core;

import com.jalrinor.hcilpsvpn.R;

/**
 * The view ids the screens look up, each equal to R.id of the same name.
 */
public final class ViewIds {
    /**
     * Fields are kept in ASCII order of their names, capitals before underscore as in ivUserAdView
     * before iv_arrow_indicator, so a new id goes where that order puts it.
     */
    public static final int animation_view = R.id.animation_view;
    public static final int btGuideToHome = R.id.btGuideToHome;
    public static final int btUserBind = R.id.btUserBind;
    public static final int btUserSignout = R.id.btUserSignout;
    public static final int btUserUpdatapw = R.id.btUserUpdatapw;
    public static final int btUserUpgrade = R.id.btUserUpgrade;
    public static final int check_box = R.id.check_box;
    public static final int constraint_user = R.id.constraint_user;
    public static final int error_page = R.id.error_page;
    public static final int icon = R.id.icon;
    public static final int imageView = R.id.imageView;
    public static final int ivUserAdView = R.id.ivUserAdView;
    public static final int iv_arrow_indicator = R.id.iv_arrow_indicator;
    public static final int iv_facebook = R.id.iv_facebook;
    public static final int iv_twitter = R.id.iv_twitter;
    public static final int iv_youtube = R.id.iv_youtube;
    public static final int ll_about = R.id.ll_about;
    public static final int ll_check_update = R.id.ll_check_update;
    public static final int ll_private = R.id.ll_private;
    public static final int name = R.id.name;
    public static final int package_name = R.id.package_name;
    public static final int radioByPase = R.id.radioByPase;
    public static final int recycler_view = R.id.recycler_view;
    public static final int scrollView = R.id.scrollView;
    public static final int srlListRefresh = R.id.srlListRefresh;
    public static final int switchKill = R.id.switchKill;
    public static final int tbAboutBar = R.id.tbAboutBar;
    public static final int tbBenefitBar = R.id.tbBenefitBar;
    public static final int tbBypassBar = R.id.tbBypassBar;
    public static final int tbKillBar = R.id.tbKillBar;
    public static final int tbSupportBar = R.id.tbSupportBar;
    public static final int tbUserBar = R.id.tbUserBar;
    public static final int tbWebBar = R.id.tbWebBar;
    public static final int tvDuration = R.id.tvDuration;
    public static final int tvSplashVersion = R.id.tvSplashVersion;
    public static final int tvUserDeviceNum = R.id.tvUserDeviceNum;
    public static final int tvUserPrompt = R.id.tvUserPrompt;
    public static final int tvUserTag = R.id.tvUserTag;
    public static final int tv_expire_tag = R.id.tv_expire_tag;
    public static final int tv_follow_us = R.id.tv_follow_us;
    public static final int tv_refresh = R.id.tv_refresh;
    public static final int tv_title = R.id.tv_title;
    public static final int tv_version = R.id.tv_version;
    public static final int wvWeb = R.id.wvWeb;
}
