/*
 * Checks how MainerApplication builds server URLs, judges its token and reports the kind of login,
 * all through the one application object Robolectric provides. Each test reads and changes that
 * object's state in order: URLs before and after setServerURL, the token through several
 * setTokenKey calls, and login through pairs of setTokenKey and setUser. The login checks show
 * that setting a user is not enough; a live token is also needed.
 */
package com.valvifen.android.resource.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.persist.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Server addresses, the token and the login state kept by the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainerApplicationTest {

    private MainerApplication mapp;

    @Before
    public void app() {
        // The cast holds only if the runner builds the manifest's application class, since this
        // class names none in @Config.
        mapp = (MainerApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void urlsComeFromDispatchUntilTheServersAreSet() {
        // the dispatch address is the app config's setting; until /gslb/servers answers every server is that one
        String disp = mapp.PropertyLoad("server.disp");
        assertEquals(disp + "/gslb/servers", mapp.getDispURL("/gslb/servers"));
        assertEquals(disp + "/um/login/anonym", mapp.getAuthURL("/um/login/anonym"));
        assertEquals(disp + "/pskb/cats", mapp.getApisURL("/pskb/cats"));
        assertEquals(disp + "/file", mapp.getFileURL("/file"));

        // argument order of the dispatch result: auth, apis, file
        mapp.setServerURL("http://a.test:1", "http://b.test:2", "http://c.test:3");
        assertEquals("http://a.test:1/um/login/signin", mapp.getAuthURL("/um/login/signin"));
        // getApisURL("") returns the bare base, so the appended path shows that no slash is added
        // between base and path.
        assertEquals("http://b.test:2/credits/storehome/index", mapp.getApisURL("") + "/credits/storehome/index");
        assertEquals("http://c.test:3/file", mapp.getFileURL("/file"));
        // The one-argument form asks for thumb=0 with no size; the four-argument form at the next
        // line puts the thumb flag, width and height in that order, e.g. 1, 96, 96 gives
        // "&thumb=1&width=96&height=96".
        assertEquals("http://c.test:3/file/?filename=x.jpg&thumb=0", mapp.getImageURL("x.jpg"));
        assertEquals("http://c.test:3/file/?filename=x.jpg&thumb=1&width=96&height=96", mapp.getImageURL("x.jpg", 1, 96, 96));
        assertEquals("http://c.test:3/file/?filename=v.mp4", mapp.getVideoURL("v.mp4"));
        // kept for the next start
        assertEquals("http://a.test:1", mapp.SharePrefLoad(MainerConfig.SHAREPREF_PARAM_AUTH_URL, ""));
        // The empty default means a missing preference would fail these checks rather than pass by
        // chance.
        assertEquals("http://b.test:2", mapp.SharePrefLoad(MainerConfig.SHAREPREF_PARAM_APIS_URL, ""));
        assertEquals("http://c.test:3", mapp.SharePrefLoad(MainerConfig.SHAREPREF_PARAM_FILE_URL, ""));
    }

    @Test
    public void tokenExpiresAtItsExpiryTimeOrWhenEmpty() {
        long now = System.currentTimeMillis();
        // A fresh application has no token set, so it already counts as expired.
        assertTrue(mapp.isTokenEmpired());
        mapp.setTokenKey("tk1", now + 60 * 1000L);
        assertFalse(mapp.isTokenEmpired());
        assertEquals("tk1", mapp.getTokenKey());
        // An expiry one millisecond in the past is expired, so the check compares against the
        // current time, not only against zero.
        mapp.setTokenKey("tk1", now - 1);
        assertTrue(mapp.isTokenEmpired());
        // A future expiry does not help an empty key; emptiness alone makes the token expired.
        mapp.setTokenKey("", now + 60 * 1000L);
        assertTrue(mapp.isTokenEmpired());
        mapp.setTokenKey("tk2", now + 60 * 1000L);
        mapp.clearTokenKey();
        assertTrue(mapp.isTokenEmpired());
    }

    @Test
    public void loginStateFollowsLogonAndLogout() {
        long later = System.currentTimeMillis() + 3600 * 1000L;
        assertFalse(mapp.isLogin());

        // anonymous sign-in (MainerService.caller_anonylogin)
        mapp.setTokenKey("anon", later);
        // Login type 3 is reported as anonymous, type 1 as common (below) and type 2 as
        // third-party.
        mapp.setUser(user(7, 3));
        assertTrue(mapp.isLogin());
        assertTrue(mapp.isAnonyLogin());
        assertFalse(mapp.isCommonLogin() || mapp.isThirdLogin());

        // phone and password log on (CUserLogonActivity)
        mapp.setTokenKey("tk", later);
        mapp.setUser(user(42, 1));
        assertTrue(mapp.isCommonLogin());
        assertFalse(mapp.isAnonyLogin() || mapp.isThirdLogin());
        assertEquals(42, mapp.getUserId_2());

        // log out (the logout listener clears the token): no longer a logged-on user
        mapp.clearTokenKey();
        // The user from the common login is still set here, yet isLogin is false, because clearing
        // the token alone ends the login.
        assertFalse(mapp.isLogin());
        assertFalse(mapp.isCommonLogin());

        // third-party log on
        mapp.setTokenKey("tk3", later);
        mapp.setUser(user(43, 2));
        assertTrue(mapp.isThirdLogin());
        assertFalse(mapp.isCommonLogin());
    }

    /**
     * Builds a User with the given id, the name "u" followed by the id, and the login type; the
     * tests assert only the id and the login type.
     */
    private static User user(long id, int logintype) {
        User user = new User();
        user.setUserId(id);
        user.setUserName("u" + id);
        user.setLoginType(logintype);
        return user;
    }
}
