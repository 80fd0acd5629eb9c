/*
 * Holds the logged-in doctor's session. Some state sits on the most recently constructed instance
 * and some in static fields such as doctorId, doctor, accessToken and clientId; values are stored
 * as JSON under the "AppSession" name through saveValue. saveLoginUser fills the state from a
 * login answer, clear resets it and blanks the stored keys, and restore reads it back from
 * storage. Each of those three also updates Doctor2.
 */
package com.syteza.ngaridoctor;

import android.app.Activity;
import android.content.Context;

import com.android.sys.prefs.PreferenceHelper;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.model.OrganAddrArea;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.Organ;

public class AppSession {
    public @Deprecated
    Organ organ;


    private UserInfoResponse loginUser;

    /**
     * Held as text: "0" before any login, "-1" after clear, and the doctor's id as text after
     * saveLoginUser or whatever restore reads.
     */
    public static String doctorId = "0";

    public static Doctor doctor;
    public static String accessToken;
    public static String clientId;
    public static String sessionValue;
    public String chatVideoAccountId;
    public EmploymentAddressList.AddressListEntity defaultEmploymentAddr;
    public OrganAddrArea addrArea;

    private static AppSession instance;
    private static Context appContext;

    /**
     * The ids of the logged-in doctor, for code that needs them without an AppSession instance.
     * Kept in step with doctor by saveLoginUser, clear and restore; null while nobody is logged in.
     */
    public static class Doctor2 {
        public static Integer doctorId;
        public static String loginId;

        public static Integer getDoctorId() {
            return doctorId;
        }

        static void set(Doctor doctor) {
            // A null doctor clears both ids, which is how clear uses it.
            doctorId = doctor == null ? null : doctor.getDoctorId();
            loginId = doctor == null ? null : doctor.loginId;
        }
    }

    public static AppSession getInstance() {
        return instance;
    }

    /**
     * Assigns both statics, so each new AppSession replaces the one getInstance returns and the
     * stored context.
     */
    public AppSession(Context context) {
        this.appContext = context;
        this.instance = this;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isActivityAllowed(Activity activity) {
        return true;
    }

    public void init(Context context) {
    }

    /**
     * Expects a login answer whose body, properties and doctor are all present; the id 1024
     * becomes doctorId "1024". Only loginUser is written to storage here.
     */
    public void saveLoginUser(UserInfoResponse loginUser) {
        this.loginUser = loginUser;

        doctor = loginUser.getBody().getProperties().getDoctor();
        doctorId = doctor.getDoctorId() + "";
        Doctor2.set(doctor);
        saveValue("loginUser", loginUser);
    }

    /**
     * Stored keys are overwritten with empty strings, not removed, and restore reads those values
     * back. Dropping every sticky EventBus event keeps the previous user's posts, such as
     * MainModule's action items, from reaching screens opened afterwards.
     */
    public void clear() {
        addrArea = null;
        loginUser = null;
        doctorId = "-1";
        accessToken = null;
        doctor = null;
        chatVideoAccountId = null;
        Doctor2.set(null);
        // Clears the two Config values that belong to the logged-in session.
        Config.tpnUrl = null;
        Config.socketUrl = null;
        AppSession.saveValue("defaultAddrArea", "");
        AppSession.saveValue("loginUser", "");
        AppSession.saveValue("doctorId", "");
        AppSession.saveValue("tokenId", "");
        AppSession.saveValue("mLoginedDoctor", "");
        AppSession.saveValue("chatVideoAccountId", "");
        EventBus.getDefault().removeAllStickyEvents();
    }

    public UserInfoResponse getLoginUser() {
        return loginUser;
    }

    /**
     * True while a user is logged in: the session holds the login answer and LoginManager has
     * the user's credentials and token.
     */
    public boolean isLoggedIn() {
        return loginUser != null && LoginManager.getInstance().isLoggedIn();
    }

    /**
     * For screens that need a logged-in user: true when one is. Otherwise the login screen is
     * opened, the given activity finished, and false returned, so the caller stops.
     */
    public boolean checkLogin(Activity activity) {
        if (isLoggedIn()) {
            return true;
        }
        LoginManager.getInstance().openLogin();
        if (activity != null) {
            activity.finish();
        }
        return false;
    }

    /**
     * Falls back to key "33" with its fixed province text when no area has been restored or set;
     * otherwise copies the stored area's code and text.
     */
    public DicItem getAddrAreaItem() {
        DicItem item = new DicItem();
        if (AppSession.getInstance().addrArea == null) {
            item.setKey("33");
            item.setText("浙江省");
        } else {
            item.setKey(AppSession.getInstance().addrArea.getAddrArea());
            item.setText(AppSession.getInstance().addrArea.getAddrAreaText());
        }
        return item;
    }

    /**
     * Every value goes through PreferenceHelper's JSON storage under the same "AppSession" name
     * that restore reads from.
     */
    public static void saveValue(String key, Object value) {
        PreferenceHelper.putJson("AppSession", key, value);
    }

    /**
     * Reads every session field and several Config fields back from the "AppSession" store. It
     * must run after LoginManager.init, because it pushes the restored token into LoginManager.
     */
    public void restore() {

        this.addrArea = PreferenceHelper.getJson("AppSession", "defaultAddrArea", OrganAddrArea.class);
        this.organ = PreferenceHelper.getJson("AppSession", "mOrgan", Organ.class);
        this.defaultEmploymentAddr = PreferenceHelper.getJson("AppSession", "defaultEmploymentAddrEntity", EmploymentAddressList.AddressListEntity.class);
        this.loginUser = PreferenceHelper.getJson("AppSession", "loginUser", UserInfoResponse.class);
        this.doctorId = PreferenceHelper.getJson("AppSession", "doctorId", String.class);
        this.accessToken = PreferenceHelper.getJson("AppSession", "tokenId", String.class);
        // LoginManager's token is what the ApiClient token interceptor sends, so requests use the
        // restored token from here on.
        LoginManager.getInstance().setAccessToken(accessToken);
        this.clientId = PreferenceHelper.getJson("AppSession", "clientId", String.class);
        this.doctor = PreferenceHelper.getJson("AppSession", "mLoginedDoctor", Doctor.class);
        Doctor2.set(doctor);
        this.chatVideoAccountId = PreferenceHelper.getJson("AppSession", "chatVideoAccountId", String.class);
        // Each Config field is filled from the key named on its line, exactly as stored.
        Config.proxyUrl = PreferenceHelper.getJson("AppSession", "HostEMRUrl", String.class);
        Config.fileUrl = PreferenceHelper.getJson("AppSession", "VideoUrl", String.class);
        Config.apiUrl = PreferenceHelper.getJson("AppSession", "HostPhotoUrl", String.class);
        Config.servicePhone = PreferenceHelper.getJson("AppSession", "CustomerTel", String.class);
        Config.imageUrl = PreferenceHelper.getJson("AppSession", "TeachUrl", String.class);
        Config.chatUrl = PreferenceHelper.getJson("AppSession", "RecipeCheckUrl", String.class);
        Config.pushUrl = PreferenceHelper.getJson("AppSession", "BaseAssessUrl", String.class);
        Config.wsUrl = PreferenceHelper.getJson("AppSession", "fetalHeartReadUrl", String.class);
        Config.ocrUrl = PreferenceHelper.getJson("AppSession", "vsUrl", String.class);
        Config.cdnUrl = PreferenceHelper.getJson("AppSession", "xiaoNaWechat", String.class);
    }
}
