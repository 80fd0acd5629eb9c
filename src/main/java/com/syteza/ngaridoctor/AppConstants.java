package com.syteza.ngaridoctor;

/**
 * Names of the app's preference files and of the keys kept in them (read and written through
 * PreferenceHelper). One file holds the app's general flags; the names below that stand for it
 * (PREFS_NAME, PREF_NAME, SP_NAME, ...) all name the same file, so a flag written under one is
 * read under another. A key named by several constants has one value.
 */
public final class AppConstants {

    private AppConstants() {
    }

    // ---- the app's general preference file ----
    public static final String PREFS_NAME = "ngr_app_prefs";
    public static final String PREF_NAME = PREFS_NAME;
    public static final String SP_NAME = PREFS_NAME;
    public static final String PREFS_FILE = PREFS_NAME;
    public static final String PREF_FILE = PREFS_NAME;
    public static final String PREF_FILE_NAME = PREFS_NAME;
    public static final String APP_PREFERENCE = PREFS_NAME;
    public static final String PREFERENCE_FILE = PREFS_NAME;
    public static final String preferenceName = PREFS_NAME;
    public static final String guidePrefsName = PREFS_NAME;

    // login state
    public static final String KEY_LOGGED_IN = "logged_in";
    public static final String PREF_KEY_LOGIN_FLAG = KEY_LOGGED_IN;

    // guides and hints shown once
    public static final String KEY_SHOW_SERVICE_GUIDE = "show_service_guide";
    public static final String KEY_SHOW_ME_GUIDE = "show_me_guide";
    public static final String KEY_SHOW_INQUIRE_GUIDE = "show_inquire_guide";
    public static final String KEY_SHOW_PATIENT_MANAGEMENT_GUIDE = "show_patient_management_guide";
    public static final String KEY_SHOW_TODAY_MANAGEMENT_HINT = "show_today_management_hint";
    public static final String KEY_SHOW_PROCESS_MANAGEMENT_HINT = "show_process_management_hint";
    public static final String KEY_ADVICE_PHOTO_GUIDE = "advice_photo_guide";
    public static final String guideFlagKey = "simple_set_guide";
    public static final String guideShownKey = "patient_home_guide";
    /** Followed by the inquiry id: the chat tip of that inquiry is still to be shown. */
    public static final String KEY_PREFIX = "inquire_tip_";
    public static final String INQUIRE_TIP_KEY_PREFIX = KEY_PREFIX;
    /** Followed by the inquiry id: the chat menu of that expert inquiry is still to be shown. */
    public static final String KEY_SHOW_CHAT_MENU = "show_chat_menu_";
    /** Followed by the consultation id: the group chat pop-up is still to be shown. */
    public static final String KEY_CHAT_POP_PREFIX = "chat_pop_";
    /** Followed by the doctor id: the doctor has applied for a consultation before. */
    public static final String KEY_HAS_CONSULT_APPLY_PREFIX = "has_consult_apply_";

    // rating prompt
    public static final String KEY_MARK_PROMPTED = "mark_prompted";
    public static final String KEY_LAUNCH_COUNT = "launch_count";
    public static final String KEY_LAUNCH_VERSION = "launch_version";

    // choices remembered between visits
    public static final String RECIPE_TYPE_KEY = "recipe_type";
    public static final String KEY_TEAM_CHECKED = "team_checked";
    public static final String KEY_TEAM_INDEX = "team_index";
    public static final String GROUP_SELECTED = KEY_TEAM_CHECKED;
    public static final String GROUP_INDEX = KEY_TEAM_INDEX;
    public static final String KEY_PATIENT_REQUIRE_DICT = "patient_require_dict";

    // launch event (promotion page)
    public static final String KEY_EVENT_PIC = "event_pic";
    public static final String KEY_EVENT_LINK = "event_link";

    // ---- the launch promotion (event): DataInitService.loadBanner stores it as the banner below,
    // the launcher and EventFragment read it, so it is one record in the general file ----
    public static final String EVENT_PREFS = PREFS_NAME;
    public static final String EVENT_PIC = KEY_EVENT_PIC;
    public static final String EVENT_TITLE = "event_title";
    public static final String EVENT_SUBTITLE = "event_subtitle";
    public static final String EVENT_START = "event_start";
    public static final String EVENT_END = "event_end";

    // ---- the launch banner (the promotion above) ----
    public static final String BANNER_PREFS = EVENT_PREFS;
    public static final String BANNER_PHOTO = EVENT_PIC;
    public static final String BANNER_LINK = KEY_EVENT_LINK;
    public static final String BANNER_CONTENT = "banner_content";
    public static final String BANNER_START_DATE = EVENT_START;
    public static final String BANNER_END_DATE = EVENT_END;

    // ---- the doctor-card dialog file ("DoctorCardDialog"): name of the patient last shown ----
    public static final String KEY_DOCTOR_CARD = "doctor_card_patient_name";
    public static final String KEY_PATIENT_NAME = KEY_DOCTOR_CARD;
    public static final String DOCTOR_CARD_KEY = KEY_DOCTOR_CARD;

    // ---- the recipe detail handed from RecipeDetailActivity to its fragments ----
    public static final String RECIPE_DETAIL_KEY = "recipe_detail";
    public static final String KEY_RECIPE_DETAIL = RECIPE_DETAIL_KEY;
    public static final String RECIPE_DETAIL = RECIPE_DETAIL_KEY;

    // ---- other files ----
    public static final String PREFS_UPDATE = "ngr_update";
    public static final String KEY_UPDATE_STRATEGY_VERSION = "update_strategy_version";
    public static final String STATISTICS_PREFS = "ngr_statistics";
    public static final String KEY_FANS_COUNT = "fans_count";
    public static final String SEARCH_PATIENT_CACHE = "ngr_search_patient";
    public static final String SEARCH_PATIENT_HISTORY = "search_patient_history";
    public static final String LIGHT_LIVE_PREFS = "pref_live";
    public static final String USER_PREFS = "ngr_user";
}
