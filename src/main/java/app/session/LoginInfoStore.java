/*
 * Persists login state as JSON strings in the app preferences under two keys, one for a registered
 * user and one for a tourist session. Reads return the user record first and fall back to the
 * tourist record. Saves ignore blank strings, clears write empty strings, and a blank value counts
 * as absent everywhere. saveUserResponse merges profile fields from a server response into
 * whichever record is stored.
 */
package app.session;

import com.google.gson.Gson;
import com.ms.mss.app.MSSApplication;
import com.ms.mss.member.UserInfo;
import com.ms.mss.network.model.UserResponse;

import kotlin.text.StringsKt;

public final class LoginInfoStore {

    public static final LoginInfoStore INSTANCE = new LoginInfoStore();
    /**
     * Both names refer to the same single object.
     */
    public static final LoginInfoStore instance = INSTANCE;

    public void saveTouristLogin(String uString) {
        // A blank string is ignored rather than stored, so a record can be emptied only through
        // the clear methods.
        if (!StringsKt.isBlank(uString)) {
            MSSApplication.Companion.getInstance().getPrefs().putString("torist_login_info", uString);
        }
    }

    public void saveUserLogin(String uString) {
        if (!StringsKt.isBlank(uString)) {
            MSSApplication.Companion.getInstance().getPrefs().putString("user_login_info", uString);
        }
    }

    public UserInfo getUserInfo() {
        String userInfoString = MSSApplication.Companion.getInstance().getPrefs().getString("user_login_info", "");
        // Falls back to the tourist record only when the user record is blank, so while a user
        // record exists a leftover tourist record is never read.
        if (StringsKt.isBlank(userInfoString)) {
            userInfoString = MSSApplication.Companion.getInstance().getPrefs().getString("torist_login_info", "");
        }
        if (StringsKt.isBlank(userInfoString)) {
            // When nothing is stored, a new empty UserInfo is returned instead of null.
            return new UserInfo();
        } else {
            Gson gson = new Gson();
            return gson.fromJson(userInfoString, UserInfo.class);
        }
    }

    public void clearLogin() {
        MSSApplication.Companion.getInstance().getPrefs().putString("user_login_info", "");
        MSSApplication.Companion.getInstance().getPrefs().putString("torist_login_info", "");
    }

    public void clearUserLogin() {
        MSSApplication.Companion.getInstance().getPrefs().putString("user_login_info", "");
    }

    public void clearTouristLogin() {
        MSSApplication.Companion.getInstance().getPrefs().putString("torist_login_info", "");
    }

    public void saveUserResponse(UserResponse.DataBean dataBean) {
        // A null response leaves storage untouched.
        if (dataBean == null) return;

        String userInfoString = MSSApplication.Companion.getInstance().getPrefs().getString("user_login_info", "");
        if (StringsKt.isBlank(userInfoString)) {
            userInfoString = MSSApplication.Companion.getInstance().getPrefs().getString("torist_login_info", "");
            if (StringsKt.isBlank(userInfoString)) {
                // With neither record stored there is nothing to merge into, so nothing is saved.
                return;
            }
        }
        Gson gson = new Gson();
        UserInfo userInfo = gson.fromJson(userInfoString, UserInfo.class);
        // Update and save user info
        userInfo.setDeviceNum(dataBean.getDeviceNum());
        userInfo.setInviteCode(dataBean.getInviteCode());
        userInfo.setClassType(dataBean.getClassType());
        userInfo.setClassExpire(dataBean.getClassExpire());
        userInfo.setRegDate(dataBean.getRegDate());
        userInfo.setEmail(dataBean.getEmail());
        userInfo.setSign(dataBean.getSign());

        String userInfoJson = gson.toJson(userInfo);
        // The user key is read again to choose where to write, so the merged record goes back to
        // the key it came from: the user record if one exists, otherwise the tourist record.
        if (!StringsKt.isBlank(MSSApplication.Companion.getInstance().getPrefs().getString("user_login_info", ""))) {
            MSSApplication.Companion.getInstance().getPrefs().putString("user_login_info", userInfoJson);
        } else {
            MSSApplication.Companion.getInstance().getPrefs().putString("torist_login_info", userInfoJson);
        }
    }
}
