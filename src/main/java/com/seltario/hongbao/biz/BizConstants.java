/*
 * Builds every server address from one base URL, read from the system property hongbao.server when
 * the class loads, with a built-in default if it is unset. Each page or endpoint is BASE_URL plus
 * a relative path, so BASE_URL must end in "/"; a base "x" would give "xapp/do_login_url". Because
 * the values come from a runtime call, they are not compile-time constants. They are computed once
 * at class initialisation, so changing the property afterwards has no effect.
 */
package com.seltario.hongbao.biz;

/**
 * 服务器地址和接口地址（服务器地址可用系统属性hongbao.server指定）
 */
public class BizConstants {

    //服务器地址（以"/"结尾）
    public static final String BASE_URL = System.getProperty("hongbao.server", "http://localhost:8080/");

    //图片地址（加上相对路径）
    public static final String IMAGE_URL = BASE_URL + "images/";

    //功能介绍、常见问题、服务条款页面
    public static final String GNJS_PATH = BASE_URL + "pages/gnjs.html";
    /**
     * Static pages resolve under pages/, while the endpoints below resolve under app/.
     */
    public static final String CJWT_PATH = BASE_URL + "pages/cjwt.html";
    public static final String FWTK_PATH = BASE_URL + "pages/fwtk.html";

    //接口
    public static final String CHECK_UPDATE_URL = BASE_URL + "app/check_update_url";
    /**
     * In every endpoint constant in this file, the path after app/ is the constant's name in lower
     * case; for example, DO_LOGIN_URL ends in app/do_login_url, and GET_COUPON_RUL keeps that
     * spelling in both places.
     */
    public static final String DELETE_APP_USER_AUTOCAR_URL = BASE_URL + "app/delete_app_user_autocar_url";
    public static final String DELETE_QUERY_HISTORY_URL = BASE_URL + "app/delete_query_history_url";
    public static final String DELETE_USER_GASCARD_URL = BASE_URL + "app/delete_user_gascard_url";
    public static final String DEL_MSG_URL = BASE_URL + "app/del_msg_url";
    public static final String DEL_RECHARGE_ORDER_URL = BASE_URL + "app/del_recharge_order_url";
    public static final String DO_LOGIN_URL = BASE_URL + "app/do_login_url";
    public static final String GET_APP_USER_AUTOCAR_URL = BASE_URL + "app/get_app_user_autocar_url";
    public static final String GET_BALANCE_URL = BASE_URL + "app/get_balance_url";
    public static final String GET_CARD_INFO_URL = BASE_URL + "app/get_card_info_url";
    public static final String GET_CARD_NAME_URL = BASE_URL + "app/get_card_name_url";
    public static final String GET_COUPON_RUL = BASE_URL + "app/get_coupon_rul";
    public static final String GET_GETVEHICLETYPE_URL = BASE_URL + "app/get_getvehicletype_url";
    public static final String GET_IS_CAN_USE_COUPON_URL = BASE_URL + "app/get_is_can_use_coupon_url";
    public static final String GET_MESSAGE_LIST_URL = BASE_URL + "app/get_message_list_url";
    public static final String GET_PASSW_RED_ENVELOP_URL = BASE_URL + "app/get_passw_red_envelop_url";
    public static final String GET_PECCANY_QUERY_LIST_URL = BASE_URL + "app/get_peccany_query_list_url";
    public static final String GET_RECHARGE_HISTORY_URL = BASE_URL + "app/get_recharge_history_url";
    public static final String GET_RECHARGE_SETMEAL_URL = BASE_URL + "app/get_recharge_setmeal_url";
    public static final String GET_RUN_IMAGE_URL = BASE_URL + "app/get_run_image_url";
    public static final String GET_SHARE_TEXT_URL = BASE_URL + "app/get_share_text_url";
    public static final String GET_SPLASH_URL = BASE_URL + "app/get_splash_url";
    public static final String ILLEGAL_SELECT_URL = BASE_URL + "app/illegal_select_url";
    public static final String LIANLIAN_PAY_AGAIN = BASE_URL + "app/lianlian_pay_again";
    public static final String LIANLIAN_PAY_URL = BASE_URL + "app/lianlian_pay_url";
    public static final String RECHARGE_AGAIN_PAY_URL = BASE_URL + "app/recharge_again_pay_url";
    public static final String RECHARGE_USE_CARD_URL = BASE_URL + "app/recharge_use_card_url";
    public static final String RED_ENVELOP_TOP_UP_URL = BASE_URL + "app/red_envelop_top_up_url";
    public static final String SAVE_APP_USER_AUTOCAR_URL = BASE_URL + "app/save_app_user_autocar_url";
    public static final String SEND_SMS_URL = BASE_URL + "app/send_sms_url";
    public static final String SET_CARD_URL = BASE_URL + "app/set_card_url";
    public static final String SET_DEFAULT_URL = BASE_URL + "app/set_default_url";
    public static final String SET_HOME_MESSAGE = BASE_URL + "app/set_home_message";
    public static final String SET_SAVING_URL = BASE_URL + "app/set_saving_url";
    public static final String SET_USER_FEED_BACK_URL = BASE_URL + "app/set_user_feed_back_url";
    public static final String SET_USER_INFO_URL = BASE_URL + "app/set_user_info_url";
    public static final String SET_USER_RED_ENVELOP_URL = BASE_URL + "app/set_user_red_envelop_url";
    public static final String SHARE_SUCCESS_BACK_URL = BASE_URL + "app/share_success_back_url";
    public static final String SUBMIT_TOP_UP_URL = BASE_URL + "app/submit_top_up_url";
    public static final String UPDATE_APP_USER_AUTOCAR_URL = BASE_URL + "app/update_app_user_autocar_url";
    public static final String UPDATE_OIL_CARD_URL = BASE_URL + "app/update_oil_card_url";

    //用户信息、上传头像
    public static final String GET_USER_INFO_URL = BASE_URL + "app/get_user_info_url";
    public static final String UPLOAD_HEAD_IMAGE_URL = BASE_URL + "app/upload_head_image_url";
}
