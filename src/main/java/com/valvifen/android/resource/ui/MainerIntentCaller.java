/*
 * Builds the Intents that open the app's screens, so every caller starts a given screen with the
 * same extra keys and value types. Most methods create an explicit Intent naming an activity class
 * and attach ids, titles and a notiid. getViewerIntent, getLogonIntent and getShareIntent instead
 * use action strings with the default category, so the target is resolved through manifest intent
 * filters. The class keeps no state: each static method returns a new Intent without starting it,
 * and the caller passes it to startActivity or similar. A renamed key only works if the receiving
 * screen reads the same name and type.
 */
package com.valvifen.android.resource.ui;

import android.content.Context;
import android.content.Intent;

import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.ui.activity.CAboutUsActivity;
import com.valvifen.android.resource.ui.activity.CAssignmentEditActivity;
import com.valvifen.android.resource.ui.activity.CCataResActivity;
import com.valvifen.android.resource.ui.activity.CContainerActivity;
import com.valvifen.android.resource.ui.activity.CDynamicResActivity;
import com.valvifen.android.resource.ui.activity.CFavoriteDirResourcesActivity;
import com.valvifen.android.resource.ui.activity.CGuidActivity;
import com.valvifen.android.resource.ui.activity.CMyIntegralAcivity;
import com.valvifen.android.resource.ui.activity.CPersonalReelsActivity;
import com.valvifen.android.resource.ui.activity.CReelEditActivity;
import com.valvifen.android.resource.ui.activity.CReelTagSearchResultActivity;
import com.valvifen.android.resource.ui.activity.CResourceSpecialActivity;
import com.valvifen.android.resource.ui.activity.CUserBoughtArticleActivity;
import com.valvifen.android.resource.ui.activity.CUserChgLogoActivity;
import com.valvifen.android.resource.ui.activity.CUserChgPassActivity;
import com.valvifen.android.resource.ui.activity.CUserChgPhoneActivity;
import com.valvifen.android.resource.ui.activity.CUserEmotionCornerActivity;
import com.valvifen.android.resource.ui.activity.CUserExitDialog;
import com.valvifen.android.resource.ui.activity.CUserFansListActivity;
import com.valvifen.android.resource.ui.activity.CUserFavoriteActivity;
import com.valvifen.android.resource.ui.activity.CUserFollowListActivity;
import com.valvifen.android.resource.ui.activity.CUserHomePageActivity;
import com.valvifen.android.resource.ui.activity.CUserInitPhoneActivity;
import com.valvifen.android.resource.ui.activity.CUserMessage10Activity;
import com.valvifen.android.resource.ui.activity.CUserMessage12Activity;
import com.valvifen.android.resource.ui.activity.CUserMessage7Activity;
import com.valvifen.android.resource.ui.activity.CUserMessage8Activity;
import com.valvifen.android.resource.ui.activity.CUserMessage9Activity;
import com.valvifen.android.resource.ui.activity.CUserMessageSettingActivity;
import com.valvifen.android.resource.ui.activity.CUserProfileEditActivity;
import com.valvifen.android.resource.ui.activity.CUserProfileViewActivity;
import com.valvifen.android.resource.ui.activity.CUserReelShowActivity;
import com.valvifen.android.resource.ui.activity.CUserRegisterPassActivity;
import com.valvifen.android.resource.ui.activity.CUserRegisterPhoneActivity;
import com.valvifen.android.resource.ui.activity.CUserRetrievePassActivity;
import com.valvifen.android.resource.ui.activity.CUserRetrievePhoneActivity;
import com.valvifen.android.resource.ui.activity.CUserSettingActivity;
import com.valvifen.android.resource.ui.activity.CUserValidatePassActivity;
import com.valvifen.android.resource.ui.activity.CWeikeExamLauncerActivity;
import com.valvifen.android.resource.ui.activity.CWeikeExamResultActivity;
import com.valvifen.android.resource.ui.activity.CreditActivity;
import com.valvifen.android.resource.ui.activity.EmotionalCornerCommentActivity;
import com.valvifen.android.resource.ui.activity.EmotionalCornerEditActivity;
import com.valvifen.android.resource.ui.activity.EmotionalCornerSingleActivity;
import com.valvifen.android.resource.ui.activity.FavDirsChooserActivity;
import com.valvifen.android.resource.ui.activity.ForumChatRoomActivity;
import com.valvifen.android.resource.ui.activity.ForumsActivity;
import com.valvifen.android.resource.ui.activity.ForumsSpecialActivity;
import com.valvifen.android.resource.ui.activity.KnowledgeActivity;
import com.valvifen.android.resource.ui.activity.MyArticlesActivity;
import com.valvifen.android.resource.ui.activity.MyMessageActivity;
import com.valvifen.android.resource.ui.activity.SubscribeActivity;
import com.valvifen.android.resource.ui.activity.WeiClassResActivity;
import com.valvifen.android.resource.ui.activity.WeiKesActivity;

import java.util.ArrayList;

public class MainerIntentCaller implements MainerConfig {

    /**
     * Stores the viewer arguments under positional keys para1 to para8, so the mapping matters:
     * url is para1, pre para2, shownavbar para3, showheader para4 and title para5, even though
     * title comes before shownavbar in the parameter list. itemid goes in as a long and notiid and
     * restype as ints, so the receiver must read each one with the getter of the matching type or
     * it gets the default.
     */
    public static Intent getViewerIntent(String domain, String action, String verc, String sign, String url, String pre,
                                         String title, String shownavbar, String showheader, long itemid,
                                         int notiid, int restype) {
        // The action string is matched against intent filters rather than a class. Adding
        // CATEGORY_DEFAULT means only filters that declare the default category will match.
        Intent intent = new Intent("com.valvifen.android.resource.action.ui.viewer");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("domain", domain);
        intent.putExtra("action", action);
        intent.putExtra("verc", verc);
        intent.putExtra("sign", sign);
        intent.putExtra("para1", url);
        intent.putExtra("para2", pre);
        intent.putExtra("para3", shownavbar);
        intent.putExtra("para4", showheader);
        intent.putExtra("para5", title);
        intent.putExtra("para6", itemid);
        intent.putExtra("para7", notiid);
        intent.putExtra("para8", restype);
        return intent;
    }

    /**
     * Puts the same extras as the twelve-argument overload and adds weikeid under para9 and
     * chapterid under para10, both as longs. A receiver that reads para9 or para10 from an Intent
     * built by the shorter overload gets its default value.
     */
    public static Intent getViewerIntent(String domain, String action, String verc, String sign, String url, String pre,
                                         String title, String shownavbar, String showheader, long itemid,
                                         int notiid, int restype, long weikeid, long chapterid) {
        Intent intent = new Intent("com.valvifen.android.resource.action.ui.viewer");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("domain", domain);
        intent.putExtra("action", action);
        intent.putExtra("verc", verc);
        intent.putExtra("sign", sign);
        intent.putExtra("para1", url);
        intent.putExtra("para2", pre);
        intent.putExtra("para3", shownavbar);
        intent.putExtra("para4", showheader);
        intent.putExtra("para5", title);
        intent.putExtra("para6", itemid);
        intent.putExtra("para7", notiid);
        intent.putExtra("para8", restype);

        intent.putExtra("para9", weikeid);
        intent.putExtra("para10", chapterid);
        return intent;
    }

    /**
     * The guide and container screens both receive their starting index as an int extra named
     * position.
     */
    public static Intent getGuidIntent(Context context, int position) {
        Intent intent = new Intent(context, CGuidActivity.class);
        intent.putExtra("position", position);
        return intent;
    }

    public static Intent getContainerIntent(Context context, int position) {
        Intent intent = new Intent(context, CContainerActivity.class);
        intent.putExtra("position", position);
        return intent;
    }

    /**
     * The logon and share intents carry no extras and, like the viewer, are resolved through an
     * action string with the default category.
     */
    public static Intent getLogonIntent() {
        Intent intent = new Intent("com.valvifen.android.resource.action.ui.logon");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    public static Intent getShareIntent() {
        Intent intent = new Intent("com.valvifen.android.resource.action.ui.share");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Besides url and notiid, this fixes the navColor and titleColor extras to the hex colour
     * strings "#0acbc1" and "#ffffff", so every caller gets the same colours.
     */
    public static Intent getScoreIntent(Context context, String url, int notiid) {
        Intent intent = new Intent(context, CreditActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("navColor", "#0acbc1");
        intent.putExtra("titleColor", "#ffffff");
        intent.putExtra("notiid", notiid);
        return intent;
    }

    public static Intent getSeriesIntent(Context context, String title, long itemid, int notiid) {
        Intent intent = new Intent(context, CResourceSpecialActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("itemid", itemid);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    /**
     * The itemid parameter is stored under the key resid, not itemid, next to restype and notiid.
     */
    public static Intent getDynamicPageIntent(Context context, int restype, long itemid, int notiid) {
        Intent intent = new Intent(context, CDynamicResActivity.class);
        intent.putExtra("restype", restype);
        intent.putExtra("resid", itemid);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    /**
     * Chatroom and chatroom-special intents carry the same resid and notiid extras and differ only
     * in the target activity.
     */
    public static Intent getChatroomIntent(Context context, long resid, int notiid) {
        Intent intent = new Intent(context, ForumChatRoomActivity.class);
        intent.putExtra("resid", resid);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    public static Intent getForumsIntent(Context context, int notiid) {
        Intent intent = new Intent(context, ForumsActivity.class);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    /**
     * The forum list and WeiKe list screens receive only notiid.
     */
    public static Intent getWeiKesIntent(Context context, int notiid) {
        Intent intent = new Intent(context, WeiKesActivity.class);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    public static Intent getChatroomSpecialIntent(Context context, long resid, int notiid) {
        Intent intent = new Intent(context, ForumsSpecialActivity.class);
        intent.putExtra("resid", resid);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    /**
     * Knowledge and subscribe screens take the same title and notiid extras.
     */
    public static Intent getKnowledgeIntent(Context context, String title, int notiid) {
        Intent intent = new Intent(context, KnowledgeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    public static Intent getSubscribeIntent(Context context, String title, int notiid) {
        Intent intent = new Intent(context, SubscribeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    /**
     * The itemid parameter travels under the key weike_id.
     */
    public static Intent getWeiKeIntent(Context context, long itemid, int notiid) {
        Intent intent = new Intent(context, WeiClassResActivity.class);
        intent.putExtra("weike_id", itemid);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    /**
     * cataid and catname are stored as res_type_cat_id and res_type_cat_name. notiid is put twice
     * under the same key; the second put replaces the first with an equal value, so the Intent
     * ends up with one notiid extra.
     */
    public static Intent getCataResourcesIntent(Context context, long cataid, String catname, long tagid, String l1dist, int notiid) {
        Intent intent = new Intent(context, CCataResActivity.class);
        intent.putExtra("res_type_cat_id", cataid);
        intent.putExtra("res_type_cat_name", catname);
        intent.putExtra("notiid", notiid);
        intent.putExtra("tagid", tagid);
        intent.putExtra("l1dist", l1dist);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    /**
     * reel_id is added only when editing (iscreate false) and reelid is not -1, so -1 means no
     * reel. reel_tags is added only when creating with a non-null, non-empty list. Example:
     * iscreate=true, reelid=42, tags=[a] gives reel_is_new=true and reel_tags=[a], with no
     * reel_id. The receiver must handle either extra being absent, while reel_cata_name and notiid
     * are always present.
     */
    public static Intent getReelEditIntent(Context context, boolean iscreate, long reelid, ArrayList<String> reeltags, String cataname, int notiid) {
        Intent intent = new Intent(context, CReelEditActivity.class);
        intent.putExtra("reel_is_new", iscreate);
        if (!iscreate && reelid != -1) {
            intent.putExtra("reel_id", reelid);
        }
        if (iscreate && reeltags != null && reeltags.size() > 0) {
            intent.putStringArrayListExtra("reel_tags", reeltags);
        }
        intent.putExtra("reel_cata_name", cataname);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    /**
     * assignment_id is always added, even when creating. doc_id is added only when editing and
     * docid is not -1. Example: iscreate=false, docid=-1 gives assignment_is_new=false and
     * assignment_id, with no doc_id.
     */
    public static Intent getAssignmentEditIntent(Context context, boolean iscreate, long assignmentid, long docid) {
        Intent intent = new Intent(context, CAssignmentEditActivity.class);
        intent.putExtra("assignment_is_new", iscreate);
        intent.putExtra("assignment_id", assignmentid);
        if (!iscreate && docid != -1) {
            intent.putExtra("doc_id", docid);
        }
        return intent;
    }

    /**
     * The message screens numbered 7, 8, 9 and 10 each receive itemid as a long and notiid as an
     * int; only the target class differs.
     */
    public static Intent getMessageCommentIntent(Context context, long itemid, int notiid) {
        Intent intent = new Intent(context, CUserMessage7Activity.class);
        intent.putExtra("itemid", itemid);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    public static Intent getMessageApproveIntent(Context context, long itemid, int notiid) {
        Intent intent = new Intent(context, CUserMessage8Activity.class);
        intent.putExtra("itemid", itemid);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    public static Intent getMessageFavoriteIntent(Context context, long itemid, int notiid) {
        Intent intent = new Intent(context, CUserMessage9Activity.class);
        intent.putExtra("itemid", itemid);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    public static Intent getMessageSubscribeIntent(Context context, long itemid, int notiid) {
        Intent intent = new Intent(context, CUserMessage10Activity.class);
        intent.putExtra("itemid", itemid);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    /**
     * The 12 variant is the only message intent that also carries a url string.
     */
    public static Intent getMessageJobsIntent(Context context, String url, long itemid, int notiid) {
        Intent intent = new Intent(context, CUserMessage12Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("itemid", itemid);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    /**
     * Opens the editor with no extras.
     */
    public static Intent getEmotionalCornerEditIntent(Context context) {
        Intent intent = new Intent(context, EmotionalCornerEditActivity.class);
        return intent;
    }

    /**
     * The single-post and per-user lists take a long postid or userid respectively.
     */
    public static Intent getEmotionalCornerSingleIntent(Context context, long postid) {
        Intent intent = new Intent(context, EmotionalCornerSingleActivity.class);
        intent.putExtra("postid", postid);
        return intent;
    }

    public static Intent getEmotionalCornerUserListIntent(Context context, long userid) {
        Intent intent = new Intent(context, CUserEmotionCornerActivity.class);
        intent.putExtra("userid", userid);
        return intent;
    }

    /**
     * comtype 2 is the only value that adds parentcomid and hint; any other comtype sends just
     * comtype and postid, and emotionalid is stored under postid. Example: comtype=2, comid=7,
     * hint="x" gives parentcomid=7 and hint="x". newtaskflag adds FLAG_ACTIVITY_NEW_TASK, which
     * Android needs when an activity is started from a non-Activity context.
     */
    public static Intent getEmotionalCornerCommentIntent(Context context, int comtype, long emotionalid, long comid,
                                                         String hint, boolean newtaskflag) {
        Intent intent = new Intent(context, EmotionalCornerCommentActivity.class);
        intent.putExtra("comtype", comtype);
        intent.putExtra("postid", emotionalid);
        if (comtype == 2) {
            intent.putExtra("parentcomid", comid);
            intent.putExtra("hint", hint);
        }
        if (newtaskflag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Fans, follow, articles and home-page screens each receive only the long userid.
     */
    public static Intent getUserFansIntent(Context context, long userid) {
        Intent intent = new Intent(context, CUserFansListActivity.class);
        intent.putExtra("userid", userid);
        return intent;
    }

    public static Intent getUserFollowIntent(Context context, long userid) {
        Intent intent = new Intent(context, CUserFollowListActivity.class);
        intent.putExtra("userid", userid);
        return intent;
    }

    public static Intent getUserArticlesIntent(Context context, long userid) {
        Intent intent = new Intent(context, MyArticlesActivity.class);
        intent.putExtra("userid", userid);
        return intent;
    }

    public static Intent getUserHomePageIntent(Context context, long userid) {
        Intent intent = new Intent(context,CUserHomePageActivity.class);
        intent.putExtra("userid", userid);
        return intent;
    }

    /**
     * The own-reels screen takes no userid, while getUserReelShowIntent passes the userid of the
     * reels to show.
     */
    public static Intent getMyReelShowIntent(Context context) {
        Intent intent = new Intent(context, CPersonalReelsActivity.class);
        return intent;
    }

    public static Intent getUserReelShowIntent(Context context, long userid) {
        Intent intent = new Intent(context, CUserReelShowActivity.class);
        intent.putExtra("userid", userid);
        return intent;
    }

    /**
     * tags is passed as one string, not a list, together with the sort string and notiid.
     */
    public static Intent getTagReelsIntent(Context context, String tags, String sort, int notiid) {
        Intent intent = new Intent(context, CReelTagSearchResultActivity.class);
        intent.putExtra("tags", tags);
        intent.putExtra("sort", sort);
        intent.putExtra("notiid", notiid);
        return intent;
    }

    public static Intent getMyFavoriteIntent(Context context) {
        Intent intent = new Intent(context, CUserFavoriteActivity.class);
        return intent;
    }

    /**
     * The folder id and name go under fav_dir_id and fav_dir_name, the same id key the chooser
     * below uses.
     */
    public static Intent getFavoriteDirResourcesIntent(Context context, long dirid, String dirname) {
        Intent intent = new Intent(context, CFavoriteDirResourcesActivity.class);
        intent.putExtra("fav_dir_id", dirid);
        intent.putExtra("fav_dir_name", dirname);
        return intent;
    }

    /**
     * fav_dir_id is added only when from == 2, so for any other value folderid is dropped.
     * Example: from=2, folderid=5 gives res_id, fav_from=2 and fav_dir_id=5, while from=1 gives
     * only res_id and fav_from=1.
     */
    public static Intent getFavDirsChooserIntent(Context context, long resid, int from, long folderid) {
        Intent intent = new Intent(context, FavDirsChooserActivity.class);
        intent.putExtra("res_id", resid);
        intent.putExtra("fav_from", from);
        if (from == 2) {
            intent.putExtra("fav_dir_id", folderid);
        }
        return intent;
    }

    /**
     * The integral, bought-article, profile-edit, logo, message, settings and about-us intents
     * carry no extras, so only the class is set.
     */
    public static Intent getMyIntegralIntent(Context context) {
        Intent intent = new Intent(context, CMyIntegralAcivity.class);
        return intent;
    }

    public static Intent getBoughtArticleIntent(Context context) {
        Intent intent = new Intent(context, CUserBoughtArticleActivity.class);
        return intent;
    }

    public static Intent getUserProfileEditIntent(Context context) {
        Intent intent = new Intent(context, CUserProfileEditActivity.class);
        return intent;
    }

    public static Intent getUserChgLogoIntent(Context context) {
        Intent intent = new Intent(context, CUserChgLogoActivity.class);
        return intent;
    }

    public static Intent getMyMessageIntent(Context context) {
        Intent intent = new Intent(context, MyMessageActivity.class);
        return intent;
    }

    public static Intent getSettingIntent(Context context) {
        Intent intent = new Intent(context, CUserSettingActivity.class);
        return intent;
    }

    public static Intent getAboutUsIntent(Context context) {
        Intent intent = new Intent(context, CAboutUsActivity.class);
        return intent;
    }

    public static Intent getRegisterPhoneIntent(Context context) {
        Intent intent = new Intent(context, CUserRegisterPhoneActivity.class);
        return intent;
    }

    /**
     * phonenum and smscode are passed as strings; the register and retrieve password intents use
     * identical keys and differ only in the target activity.
     */
    public static Intent getRegisterPassIntent(Context context, String phonenum, String smscode) {
        Intent intent = new Intent(context, CUserRegisterPassActivity.class);
        intent.putExtra("phonenum", phonenum);
        intent.putExtra("smscode", smscode);
        return intent;
    }

    public static Intent getRetrievePassIntent(Context context, String phonenum, String smscode) {
        Intent intent = new Intent(context, CUserRetrievePassActivity.class);
        intent.putExtra("phonenum", phonenum);
        intent.putExtra("smscode", smscode);
        return intent;
    }

    /**
     * The retrieve-phone, exit, message-setting, profile-view, init-phone, validate-pass,
     * change-phone and change-pass intents carry no extras.
     */
    public static Intent getRetrievePhoneIntent(Context context) {
        Intent intent = new Intent(context, CUserRetrievePhoneActivity.class);
        return intent;
    }

    public static Intent getUserExitDialogIntent(Context context) {
        Intent intent = new Intent(context, CUserExitDialog.class);
        return intent;
    }

    public static Intent getMessageSettingIntent(Context context) {
        Intent intent = new Intent(context, CUserMessageSettingActivity.class);
        return intent;
    }

    public static Intent getUserProfileViewIntent(Context context) {
        Intent intent = new Intent(context, CUserProfileViewActivity.class);
        return intent;
    }

    public static Intent getUserInitPhoneIntent(Context context) {
        Intent intent = new Intent(context, CUserInitPhoneActivity.class);
        return intent;
    }

    public static Intent getUserValidatePassIntent(Context context) {
        Intent intent = new Intent(context, CUserValidatePassActivity.class);
        return intent;
    }

    public static Intent getUserChgPhoneIntent(Context context) {
        Intent intent = new Intent(context, CUserChgPhoneActivity.class);
        return intent;
    }

    public static Intent getUserChgPassIntent(Context context) {
        Intent intent = new Intent(context, CUserChgPassActivity.class);
        return intent;
    }

    /**
     * The paper id is stored under the key _weike_exam_pageid_, which getWeikeExamResultIntent
     * also uses, so both must change together. fromrestype is an int, while resid and chapterid
     * are longs.
     */
    public static Intent getWeikeExamIntent(Context context, int fromrestype, long resid, long chapterid, long paperid) {
        Intent intent = new Intent(context, CWeikeExamLauncerActivity.class);
        intent.putExtra("fromrestype", fromrestype);
        intent.putExtra("resid", resid);
        intent.putExtra("chapterid", chapterid);
        intent.putExtra("_weike_exam_pageid_", paperid);
        return intent;
    }

    /**
     * The result screen receives only the paper id, under the same _weike_exam_pageid_ key that
     * the launcher intent uses.
     */
    public static Intent getWeikeExamResultIntent(Context context, long paperid) {
        Intent intent = new Intent(context, CWeikeExamResultActivity.class);
        intent.putExtra("_weike_exam_pageid_", paperid);
        return intent;
    }

}
