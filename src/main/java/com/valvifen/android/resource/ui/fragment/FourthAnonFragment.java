/*
 * Shows the profile tab: it inflates a layout, looks up the title bar, avatar, logon text and menu
 * rows, and sends their clicks through one shared listener. It also refreshes the app's cached
 * User from the server. bind and rend use the views that find stores, so find has to run before
 * them. Each refresh starts a ProviderConnector task driven by lstn_chgprofile. Its preload throws
 * when nobody is logged in, loading fetches the user record, and render copies the record into the
 * cached User. render also shows or hides the feedback row depending on whether a help URL is set.
 */
package com.valvifen.android.resource.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.result.AccountUserGetResult;
import com.valvifen.android.resource.ui.view.TitleBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FourthAnonFragment extends CBaseFragment {
    private final static Logger logger = LoggerFactory.getLogger(FourthAnonFragment.class);

    /**
     * Set in create_view and used by find as the parent under which every child view is looked up.
     */
    private View _rootview_;

    private TitleBar _titlebar_;

    private ImageView iv_profile_set;
    private CircleImageView ci_profile_avatar;
    private TextView tv_profile_logon;

    /**
     * The feedback row and its divider are always shown or hidden together by show_feedback.
     */
    private RelativeLayout ll_profile_store;
    private RelativeLayout ll_profile_feedback;
    private View div_profile_feedback;
    private RelativeLayout ll_profile_recommend;
    private RelativeLayout ll_profile_protocol;
    private RelativeLayout ll_profile_privacy;

    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        logger.trace("prev");
    }

    public View create_view(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself; the view is
        // also kept for find.
        _rootview_ = inflater.inflate(R.layout.fragment_forth_anon, container, false);
        return _rootview_;
    }

    public void find() {
        _titlebar_ = getView(_rootview_, R.id.title_bar);

        iv_profile_set = getView(_rootview_, R.id.iv_profile_set);
        ci_profile_avatar = getView(_rootview_, R.id.ci_profile_avatar);
        tv_profile_logon = getView(_rootview_, R.id.tv_profile_logon);

        ll_profile_store = getView(_rootview_, R.id.ll_profile_store);
        ll_profile_feedback = getView(_rootview_, R.id.ll_profile_feedback);
        ll_profile_recommend = getView(_rootview_, R.id.ll_profile_recommend);
        ll_profile_protocol = getView(_rootview_, R.id.ll_profile_protocol);
        ll_profile_privacy = getView(_rootview_, R.id.ll_profile_privacy);
        div_profile_feedback = getView(_rootview_, R.id.div_profile_feedback);
    }

    public void bind() {
        iv_profile_set.setOnClickListener(listener);
        ci_profile_avatar.setOnClickListener(listener);
        tv_profile_logon.setOnClickListener(listener);
        ll_profile_store.setOnClickListener(listener);
        ll_profile_feedback.setOnClickListener(listener);
        ll_profile_recommend.setOnClickListener(listener);
        ll_profile_protocol.setOnClickListener(listener);
        ll_profile_privacy.setOnClickListener(listener);
    }

    public void rend() {
        _titlebar_.setVisibility(View.GONE, View.GONE);
        _titlebar_.setTitleText(R.string.tab_label_forth);
    }

    /**
     * Becomes true only after the first post, so onHiddenChanged does not start a request before
     * the initial load; _destroy clears it again.
     */
    private boolean hasloaded = false;

    public void post() {
        execute_getuserinfo();
        hasloaded = true;
    }

    public void _destroy() {
        super._destroy();
        hasloaded = false;
        // Cancels the latest user request with interruption allowed, so it does not outlive the
        // fragment.
        destroy_getuserinfo();
    }

    public void cancel_loaddata() {
        super.cancel_loaddata();
        destroy_getuserinfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hasloaded) {
            execute_getuserinfo();
        }
    }

    /**
     * Any reconnection triggers a reload, whatever the network type; the mobile and wifi flags are
     * not consulted.
     */
    public void on_net_connect(boolean mobile, boolean wifi) {
        execute_getuserinfo();
    }

    /**
     * The null checks let this be called even when find has not set the two views.
     */
    private void show_feedback(boolean vis) {
        // GONE rather than INVISIBLE, so the row and divider give up their layout space when
        // hidden.
        int vis_ = vis ? View.VISIBLE : View.GONE;
        if (null != ll_profile_feedback)
            ll_profile_feedback.setVisibility(vis_);

        if (null != div_profile_feedback)
            div_profile_feedback.setVisibility(vis_);
    }

    /**
     * One listener for all clickable views, dispatching on view id; only views given it in bind
     * can reach it.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_profile_set:
                    // The settings screen opens only when checkMPermission with request code 5
                    // returns true for external storage writes; otherwise this click does nothing
                    // further.
                    if (checkMPermission(5, "android.permission.WRITE_EXTERNAL_STORAGE"))
                        SettingShow();
                    break;

                case R.id.ci_profile_avatar:
                // The avatar and the logon text both lead to the logon screen.
                case R.id.tv_profile_logon:
                    UserLogonShow();
                    break;

                case R.id.ll_profile_store:
                    ScoreShow(null, -1);
                    break;

                case R.id.ll_profile_feedback:
                    proc_feedback();
                    break;

                case R.id.ll_profile_protocol://使用协议
                    // Both legal pages open at fixed addresses with the same second argument, 12,
                    // that the help and invite pages use.
                    ViewerShow("http://www.vendor.example/wechatserver/a/32590.html", 12);
                    break;
                case R.id.ll_profile_privacy://隐私政策
                    ViewerShow("http://www.vendor.example/wechatserver/a/32598.html", 12);
                    break;

                case R.id.ll_profile_recommend:
                    proc_recomment();
                    break;

                case R.id.ll_profile_mymessage:
                    MyMessageShow();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Opens the help or feedback page stored on the cached user. It does nothing when there is no
     * user or the URL is empty, which is also when show_feedback hides this row.
     */
    private void proc_feedback() {
        User user = mapp.getUser_2();
        if (null != user) {
            String helpurl = user.getHelpOrFeedbackUrl();
            if (StringUtils.NotEmpty(helpurl))
                ViewerShow(helpurl, 12);
        }
    }

    private void proc_recomment() {
        // A logged-out user is sent to the logon screen instead of the invite page.
        if (!mapp.isLogin()) {
            UserLogonShow();
            return;
        }

        User user = mapp.getUser_2();
        String inviteurl = user.getInviteCodeUrl();
        logger.info("inviteurl : " + inviteurl);
        if (StringUtils.NotEmpty(inviteurl))
            ViewerShow(inviteurl, 12);
    }

    /**
     * Each execute overwrites this handle, so only the most recent request can be cancelled
     * through it.
     */
    AsyncTask<Object, Void, AccountUserGetResult> task_getuserinfo;

    protected void execute_getuserinfo() {
        // Runs with the hosting _container_ as context and lstn_chgprofile as the
        // preload/loading/render callbacks.
        task_getuserinfo = new ProviderConnector<AccountUserGetResult>(_container_, lstn_chgprofile).execute();
    }

    protected void destroy_getuserinfo() {
        if (null != task_getuserinfo)
            task_getuserinfo.cancel(true);
    }

    private Listener<AccountUserGetResult> lstn_chgprofile = new Listener<AccountUserGetResult>() {

        public void preload(Object... params) throws ZuvException {
            // Both a cached user and a positive id are required; an id of 0 or below counts as not
            // logged in.
            if (null == mapp.getUser_2() || mapp.getUserId_2() <= 0) {
                throw new ZuvException("用户尚未登录.", 20737);
            }
        }

        public AccountUserGetResult loading() throws ZuvException {
            // The path embeds the cached id, e.g. id 42 gives "/um/users/42", which getAuthURL
            // turns into the request URL.
            String _url = mapp.getAuthURL("/um/users/" + mapp.getUserId_2());
            // The parameter map is left empty, so the request carries no extra parameters.
            Map<String, Object> _params = new TreeMap<>();
            ProviderCaller<AccountUserGetResult> caller = mapp.getCaller();
            return caller.get(_url, _params, AccountUserGetResult.class);
        }

        public void render(AccountUserGetResult result) {
            // Hides the loading indicator first, so every return path below leaves it hidden.
            loading_hide();
            User user = mapp.getUser_2();
            // Without a cached user there is nothing to update, and the feedback row keeps its
            // current state.
            if (null == user) return;

            // On every failure branch the row follows the help URL already cached before this
            // refresh, not the server's value.
            String helpurl = user.getHelpOrFeedbackUrl();
            boolean hashelp = StringUtils.NotEmpty(helpurl);
            if (null == result) {
                show_feedback(hashelp);
                return;
            }

            // An invalid token is checked before isSuccess and logs the user out.
            if (isTokenInvalid(result)) {
                _execute_logout();
                show_feedback(hashelp);
            }
            else if (!result.isSuccess()) {
                FourthAnonFragment.this.toast(result.getDescription());
                show_feedback(hashelp);
            } else if (null == result.getData()) {
                show_feedback(hashelp);
            } else {
                // Success path: nearly every field is copied from the response into the cached
                // User. Null values overwrite stored ones, except the head file, which is only
                // replaced when non-empty.
                String username = result.getData().getUsername();
                String usertype = result.getData().getUsertype();
                String rolename = result.getData().getRolename();
                String pysname = result.getData().getPyshortname();
                String realname = result.getData().getRealname();
                String nickname = result.getData().getNickname();
                String mobile = result.getData().getMobilephone();
                String headfile = result.getData().getHeadfile();
                String gender = result.getData().getGender();
                int creditcnt = result.getData().getCredits();
                boolean chgpass = result.getData().isChangepasswd();
                String qq = result.getData().getQq();
                String wx = result.getData().getWx();
                String wb = result.getData().getWb();
                String qqopenid = result.getData().getQqopenid();
                String qqnickname = result.getData().getQqnickname();
                String wxopenid = result.getData().getWxopenid();
                String wxnickname = result.getData().getWxnickname();
                String wbopenid = result.getData().getWbopenid();
                String wbnickname = result.getData().getWbnickname();
                String email = result.getData().getEmail();
                String intro = result.getData().getIntroduce();
                String schoolname = result.getData().getSchoolname();
                String qrcode = result.getData().getQrcodefile();
                boolean ispub = result.getData().ispub();
                String invitecodeurl = result.getData().getInvitecodeurl();
                String myinvitecode = result.getData().getMyinvitecode();
                String appshareurl = result.getData().getAppshareurl();
                boolean onlythird = result.getData().isOnlythird();
                boolean onlyanony = result.getData().isOnlyanony();
                int posid = result.getData().getPositionid();
                String posname = result.getData().getPositionname();
                int roletype = result.getData().getRoletype();

                int workyear = result.getData().getWorkyears();
                int edugrade = result.getData().getEdugrade();
                String hofurl = result.getData().getHelpOrFeedbackUrl();
                logger.debug("third:{}, anony:{}", onlythird, onlyanony);
                user.setUserName(username);
                user.setRealName(realname);
                user.setNickName(nickname);
                user.setMobilePhone(mobile);
                if (StringUtils.NotEmpty(headfile))
                    user.setHeadFile(headfile);
                user.setGender(gender);
                user.setCreditCnt(creditcnt);
                user.setNeedChgpass(chgpass);
                user.setQqOpenId(qqopenid);
                user.setQqNickName(qqnickname);
                user.setWxOpenId(wxopenid);
                user.setWxNickName(wxnickname);
                user.setWbOpenId(wbopenid);
                user.setWbNickName(wbnickname);
                user.setUserType(usertype);
                user.setRoleName(rolename);
                user.setPyshortName(pysname);
                user.setQq(qq);
                user.setWx(wx);
                user.setWb(wb);
                user.setPub(ispub);
                user.setEmail(email);
                user.setIntroduce(intro);
                user.setSchoolName(schoolname);
                user.setQrCode(qrcode);
                user.setInviteCodeUrl(invitecodeurl);
                user.setAppShareUrl(appshareurl);
                user.setMyInviteCode(myinvitecode);
                user.setPositionId(posid);
                user.setPositionName(posname);
                user.setRoletype(roletype);
                user.setWorkyear(workyear);
                user.setEdugrade(edugrade);
                user.setHelpOrFeedbackUrl(hofurl);

                // Writes the updated user back through mapp.setUser, then shows the feedback row
                // only if the freshly received help URL is non-empty.
                mapp.setUser(user);
                show_feedback(StringUtils.NotEmpty(hofurl));
            }
        }
    };
}
