/*
 * Collects the constants the SDK shares: verification-code types, on/off switch strings, result
 * codes and response field names, page tags, preference keys, request parameter names and endpoint
 * URLs. Every nested class holds final literals, with one exception. In ApiUrls, every URL except
 * ipCheckUrl is concatenated from the mutable host fields of DomainConfig, so those URL values are
 * fixed when ApiUrls is first initialized. Several strings repeat across classes, such as "token",
 * "bind_phone", "age" and "play_time", so a value read, stored and sent can travel under one name.
 */
package com.dorvolin.sdk.config;

/**
 * 常量统一管理
 */
public class Constants {

    /**
     * Unlike every other field here, this flag is neither final nor nested, so any code can
     * reassign it at run time. Its default "1" is the same string as SwitchValues.on.
     */
    public static String defaultLoginFlag = "1";

    /**
     * 验证码类型
     */
    public static class VerifyCodeTypes {
        /**
         * These three strings equal ParamKeys.bindPhoneParam, ParamKeys.phoneLoginParam and
         * ParamKeys.regParam, so either constant produces the same request value.
         */
        public static final String bindPhone = "bind_phone";
        public static final String phoneLogin = "phone_login";
        public static final String register = "reg";
    }

    /**
     * 开关取值
     */
    public static class SwitchValues {
        /**
         * Switch values are strings, not booleans, so they must be compared with equals against
         * the incoming string. Any value other than "1" or "0" matches neither constant.
         */
        public static final String on = "1";
        public static final String off = "0";
    }

    /**
     * 网络返回码常量
     */
    public static class ResultKeys {
        // 请求成功码
        public static final int successCode = 1;

        // 网络不可用错误码
        public static final int NETWORK_UNAVAILABLE = -404;

        // 错误码常量
        public static final int errorCodeInvalidParam = -1001;
        /**
         * Every error code among these constants is negative, while successCode is 1, so the sign
         * alone separates success from these failures. NETWORK_UNAVAILABLE at -404 sits outside
         * the -10xx block.
         */
        public static final int errorCodeTimeout = -1002;
        public static final int errorCodeNotFound = -1005;
        public static final int errorCodeUnauthorized = -1010;

        /**
         * Yes/no flags use the words "yes" and "no", not the "1"/"0" pair of SwitchValues. A check
         * must use the pair that matches the field being read.
         */
        public static final String yesValue = "yes";
        public static final String noValue = "no";

        // 返回信息字段
        public static final String codeKey = "code";
        /**
         * These name fields in a response JSON object. tokenKey holds the same "token" string as
         * PrefKeys.tokenKey and ParamKeys.tokenParam.
         */
        public static final String msgKey = "msg";
        public static final String dataKey = "data";
        public static final String tokenKey = "token";
        public static final String stateKey = "state";

        // 用户名字段
        public static final String usernameKey = "username";

        // 账号字段
        public static final String accountKey = "account";

        // 图片字段
        public static final String picKey = "pic";

        // h5游戏地址字段
        public static final String h5GameUrlKey = "h5_game_url";
    }

    /**
     * Tags that tell SDK pages apart. All fourteen values are distinct, so no two constants here
     * collide.
     */
    public static class PageTags {
        // 一键登录页tag
        public static final String quickLoginTag = "quick_login_tag";

        // 选择登录页tag
        public static final String chooseLoginTag = "choose_login_tag";

        // 微信登录页tag
        public static final String wechatLoginTag = "wechat_login_tag";

        // 手机号登录页tag
        public static final String phoneLoginTag = "phone_login_tag";

        // 账号登录页tag
        public static final String accountLoginTag = "account_login_tag";

        // 动态密码登录页tag
        public static final String dynamicLoginTag = "dynamic_login_tag";

        // 保存游客账号页tag
        public static final String saveGuestAccountTag = "save_guest_account_tag";

        // 实名认证页tag
        public static final String certificationTag = "certification_tag";

        // 游戏体验页
        public static final String gameExperienceTag = "game_experience_tag";

        // 找回密码
        public static final String retrievePwdTag = "retrieve_pwd_tag";

        /**
         * This differs from retrievePwdTag only by the "2", which gives a second
         * password-retrieval page its own tag.
         */
        public static final String retrievePwd2Tag = "retrieve_pwd2_tag";

        // 注册
        public static final String accountRegisterTag = "account_register_tag";

        // 网页页面tag
        public static final String webviewTag = "webview_tag";

        // 滑块验证
        public static final String slideVerifyTag = "slide_verify_tag";
    }

    /**
     * Keys for saved preference values. A key must be spelled the same on write and read, since
     * nothing else ties a stored value to its key.
     */
    public static class PrefKeys {
        // 个人信息
        public static final String phoneReg = "phone_reg";
        /**
         * These two match ParamKeys.playTime and ParamKeys.age letter for letter. Renaming one
         * without the other splits the stored name from the sent name.
         */
        public static final String playTime = "play_time";
        public static final String age = "age";

        // token参数
        public static final String tokenKey = "token";

        // 是否已绑定手机号
        public static final String bindPhone = "bind_phone";

        // 是否弹完善信息框
        public static final String popPerfectUserinfo = "pop_perfect_userinfo";

        // 一键登录状态是否开启
        public static final String oneClickLoginStatus = "one_click_login_status";

        // sdk h5地址
        public static final String sdkH5Url = "sdk_h5_url";

        // 上报间隔
        public static final String reportInterval = "report_interval";

        // 是否上报
        public static final String isReport = "is_report";

        // 直播上报间隔
        public static final String liveOnlineReportInterval = "live_online_report_interval";

        // 不再提示已存在账号
        public static final String notReadExistAccount = "not_read_exist_account";

        // 显示游戏体验弹窗提示
        public static final String showGameExperienceRemind = "show_game_experience_remind";

        // 游戏体验弹窗提示时长
        public static final String showGameExperienceCountdown = "show_game_experience_countdown";

        // 游戏体验提示信息
        public static final String gameExperienceMsg = "game_experience_msg";

        // 是否勾选协议
        public static final String isCheckProtocol = "is_check_protocol";

        // 直播状态
        public static final String liveStatus = "live_status";

        // 默认是否显示手机号注册页面
        public static final String isShowPhoneRegDefault = "is_show_phone_reg_default";

        // 是否显示微信登录按钮
        public static final String isShowWechatLogin = "is_show_wechat_login";

        // 是否显示手机号登录按钮
        public static final String isShowPhoneLogin = "is_show_phone_login";

        /**
         * activeState and firstLogin carry no comment of their own. Their stored key names are
         * "active_state" and "first_login".
         */
        public static final String activeState = "active_state";

        public static final String firstLogin = "first_login";

        // 账号注册规则
        public static final String userNameReg = "user_name_reg";

        // 密码注册规则
        public static final String pwdReg = "pwd_reg";

        // 身份证注册规则
        public static final String idcardReg = "idcard_reg";

        // 验证码剩余时间
        public static final String vercodeLeftTime = "vercode_left_time";

        // 验证码保存时间
        public static final String vercodeSaveTime = "vercode_save_time";

        // 验证码保存的手机号
        public static final String vercodePhoneNum = "vercode_phone_num";

        // 验证码保存的用户名
        public static final String vercodeUserName = "vercode_user_name";

        // 个人中心手机号
        public static final String userinfoPhone = "userinfo_phone";

        // 个人中心身份证号
        public static final String userinfoIdcard = "userinfo_idcard";

        // 用户名
        public static final String sysdkUsername = "sysdk_username";

        // 前缀
        public static final String sswlPrefix = "sswl";

        // user
        public static final String userKey = "user";

        // 是否开启登录验证模式
        public static final String loginNeedVerified = "login_need_verified";

        // 是否开启登录强制验证模式
        public static final String loginForceVerified = "login_force_verified";

        // 是否开启支付验证模式
        public static final String payNeedVerified = "pay_need_verified";

        // 是否开启支付强制验证模式
        public static final String payForceVerified = "pay_force_verified";

        // 客服电话
        public static final String csTel = "cs_tel";

        // 客服URL
        public static final String onlineCsUrl = "online_cs_url";

        // 是否实名认证
        public static final String isVerified = "is_verified";

        // 是否未成年
        public static final String underage = "underage";

        /**
         * Like userinfoPhone and userinfoIdcard above, these userinfo* keys are personal-center
         * fields. Each key string is its constant name written in snake case with the same
         * "userinfo_" prefix.
         */
        public static final String userinfoEmail = "userinfo_email";

        public static final String userinfoWeixin = "userinfo_weixin";

        public static final String userinfoQq = "userinfo_qq";

        public static final String userinfoUsername = "userinfo_username";

        public static final String userinfoRegTime = "userinfo_reg_time";

        public static final String userinfoLevel = "userinfo_level";
    }

    /**
     * Names of request parameters. The Java name and the sent string do not always match:
     * deviceModel sends "model", deviceBrand sends "brand" and extInfo sends "extinfo". Search by
     * the string when tracing what the server receives.
     */
    public static class ParamKeys {
        // 基本参数
        public static final String appName = "app_name";
        public static final String packageName = "package_name";
        public static final String apkSignature = "apk_signature";
        public static final String versionCode = "version_code";
        public static final String appVersion = "app_version";
        /**
         * VERSION_NAME sends the key "version_no", not "version_name". It is a separate key from
         * appVersion ("app_version") and sdkVersion ("sdk_version").
         */
        public static final String VERSION_NAME = "version_no";
        public static final String sdkVersion = "sdk_version";
        public static final String cpuName = "cpu_name";

        // 设备参数
        public static final String deviceId = "device_id";
        public static final String deviceName = "device_name";
        public static final String deviceModel = "model";
        public static final String deviceBrand = "brand";
        public static final String systemVersion = "system_version";
        public static final String imei = "imei";
        public static final String imsi = "imsi";
        public static final String mac = "mac";
        public static final String androidId = "android_id";
        public static final String ssid = "ssid";
        public static final String isp = "isp";
        public static final String screenSize = "screen_size";
        public static final String platform = "platform";
        /**
         * OAID is upper case in Java but sends the lower-case key "oaid".
         */
        public static final String OAID = "oaid";

        // 网络参数
        public static final String netType = "net_type";
        public static final String isRoot = "is_root";

        // 游戏参数
        public static final String appId = "app_id";
        public static final String appChannel = "app_channel";
        public static final String gameRoleId = "game_role_id";
        public static final String gameRoleName = "game_role_name";
        public static final String gameRoleLevel = "game_role_level";
        public static final String cpTradeSn = "cp_trade_sn";
        public static final String orderSn = "order_sn";
        public static final String money = "money";
        public static final String extInfo = "extinfo";
        public static final String moneyType = "money_type";
        public static final String goodsId = "goods_id";
        public static final String goodsName = "goods_name";
        public static final String goodsDesc = "goods_desc";
        public static final String server = "server";
        /**
         * The Param suffix exists only in the Java name; the key sent is "cp_send_gold_url".
         */
        public static final String cpSendGoldUrlParam = "cp_send_gold_url";

        // 登录参数
        public static final String userId = "user_id";
        /**
         * usernameParam and tokenParam hold the same strings as ResultKeys.usernameKey and
         * ResultKeys.tokenKey, so request and response use identical field names.
         */
        public static final String usernameParam = "username";
        public static final String tokenParam = "token";
        public static final String sdkToken = "sdk_token";
        public static final String timeParam = "time";
        public static final String passwordParam = "password";
        public static final String phoneParam = "phone";
        /**
         * regTypeParam ("reg_type") and regParam ("reg") are different keys. Only regParam equals
         * VerifyCodeTypes.register.
         */
        public static final String regTypeParam = "reg_type";
        /**
         * "code" is also ResultKeys.codeKey, the response result field. The two constants are kept
         * separate but must stay equal only if both sides agree on the name.
         */
        public static final String codeParam = "code";
        public static final String autoReg = "auto_reg";
        public static final String openId = "openid";
        public static final String isLogin = "is_login";
        public static final String verifyJson = "verify_json";
        public static final String keyParam = "key";
        public static final String accessToken = "access_token";
        public static final String regParam = "reg";
        public static final String bindPhoneParam = "bind_phone";
        public static final String phoneLoginParam = "phone_login";
        public static final String typeParam = "type";
        public static final String age = "age";
        public static final String playTime = "play_time";

        // 其他参数
        public static final String h5Url = "h5_url";
        public static final String openPlatform = "openplatform";
        public static final String isCutout = "is_cutout";
        public static final String harmony = "harmony";
        public static final String ipV6 = "ip_v6";
        public static final String di = "di";
        public static final String ssyun = "ssyun";
        public static final String userType = "user_type";
        public static final String supportHotfix = "support_hotfix";

        // 角色信息
        public static final String serverId = "server_id";
        public static final String serverName = "server_name";
        /**
         * roleId ("role_id") and gameRoleId ("game_role_id") are distinct keys, as are
         * roleName/gameRoleName and roleLevel/gameRoleLevel. Pick the pair the target endpoint
         * expects.
         */
        public static final String roleId = "role_id";
        public static final String roleName = "role_name";
        public static final String roleLevel = "role_level";
        public static final String onlineType = "online_type";
        public static final String roleOtherLevel = "role_other_level";
        public static final String roleVipLevel = "role_vip_level";
        public static final String loginTime = "login_time";

        // 语言环境
        public static final String language = "language";

        // 地区
        public static final String site = "site";
    }

    public static class ApiUrls {
        // 获取IP接口
        public static final String ipCheckUrl = "https://ipv6.gamesdk.example/getip.php";

        // 用户信息接口
        public static final String userInfoUrl = DomainConfig.userApiHost + "?ct=sys&ac=getInfo";
        /**
         * On one host, only the ct and ac query values distinguish these endpoints.
         */
        public static final String gameInfoUrl = DomainConfig.userApiHost + "?ct=sys&ac=getGameInfo";
        public static final String kefuInfoUrl = DomainConfig.userApiHost + "?ct=sys&ac=getKefuInfo";
        public static final String regexpUrl = DomainConfig.userApiHost + "?ct=sys&ac=getRegexp";
        /**
         * Query values are sent exactly as written, mixed case included (gengXin, jianChaGengXin),
         * so they must match the server's spelling character for character.
         */
        public static final String checkUpdateUrl = DomainConfig.userApiHost + "?ct=gengXin&ac=jianChaGengXin";
        public static final String submitUpdateUrl = DomainConfig.userApiHost + "?ct=gengXin&ac=tiJiaoGengXinData";

        // 激活、注册相关接口
        public static final String activeUrl = DomainConfig.userApiHost + "?ct=index&ac=active";
        public static final String checkUsernameUrl = DomainConfig.userApiHost + "?ct=index&ac=checkUsername";
        public static final String REGISTER = DomainConfig.userApiHost + "?ct=index&ac=reg";
        public static final String regVerifyUrl = DomainConfig.userApiHost + "?ct=index&ac=regVerify";

        // 登录相关接口
        public static final String loginUrl = DomainConfig.userApiHost + "?ct=index&ac=login";
        public static final String loginVerifyUrl = DomainConfig.userApiHost + "?ct=index&ac=loginVerify";
        public static final String phoneLoginUrl = DomainConfig.userApiHost + "?ct=index&ac=phoneLogin";
        public static final String mobileWxLoginUrl = DomainConfig.userApiHost + "?ct=index&ac=mobileWxLogin";
        public static final String miniProgramLoginUrl = DomainConfig.userApiHost + "?ct=index&ac=miniProgramLogin";
        public static final String guestLoginUrl = DomainConfig.userApiHost + "?ct=index&ac=guestLogin";
        public static final String guestUsernameUrl = DomainConfig.userApiHost + "?ct=index&ac=guestUsernameCreate";
        public static final String checkOtherRegUrl = DomainConfig.userApiHost + "?ct=index&ac=checkOtherPlatformReg";
        public static final String otherPlatformLoginUrl = DomainConfig.userApiHost
                + "?ct=index&ac=otherPlatformLogin";
        public static final String checkTokenUrl = DomainConfig.userApiHost + "?ct=index&ac=checkToken";
        /**
         * This uses ct=ad, as do checkPostUrl and payPostDataUrl below, while the login calls
         * around it use ct=index.
         */
        public static final String postDataUrl = DomainConfig.userApiHost + "?ct=ad&ac=postData";
        public static final String verifyDynamicPwdUrl = DomainConfig.userApiHost
                + "?ct=index&ac=verifyDynamicPassword";
        public static final String createRoleUrl = DomainConfig.userApiHost + "?ct=index&ac=createRole";
        public static final String roleOnlineUrl = DomainConfig.userApiHost + "?ct=index&ac=roleOnline";
        public static final String roleLevelUrl = DomainConfig.userApiHost + "?ct=index&ac=roleLevel";
        public static final String serverLoginUrl = DomainConfig.userApiHost + "?ct=index&ac=serverLogin";

        // 用户账户相关接口
        public static final String editPwdUrl = DomainConfig.userApiHost + "?ct=index&ac=editPwd";
        public static final String accountInfoUrl = DomainConfig.userApiHost + "?ct=index&ac=getAccountInfo";
        public static final String accountInfoByDeviceUrl = DomainConfig.userApiHost
                + "?ct=index&ac=getAccountInfoByDeviceIdAndImei";
        public static final String smsUrl = DomainConfig.userApiHost + "?ct=index&ac=sms";
        public static final String checkSmsUrl = DomainConfig.userApiHost + "?ct=index&ac=checkSms";
        public static final String sendEditPwdSmsUrl = DomainConfig.userApiHost + "?ct=index&ac=sendEditPwdSms";
        public static final String checkEditPwdSmsUrl = DomainConfig.userApiHost + "?ct=index&ac=checkEditPwdSms";

        // 用户信息API接口
        public static final String userInfoApiUrl = DomainConfig.userApiHost + "?ct=user&ac=getUserInfo";
        public static final String checkLoginNoticeUrl = DomainConfig.userApiHost
                + "?ct=notice&ac=checkLoginNotice";
        public static final String hotNewGameNoticeUrl = DomainConfig.userApiHost
                + "?ct=notice&ac=getHotNewGameNoticeList";
        public static final String checkUserGameNoticeUrl = DomainConfig.userApiHost
                + "?ct=notice&ac=checkUserGameNotice";
        public static final String setUserDeviceIdUrl = DomainConfig.userApiHost
                + "?ct=push&ac=setUserDeviceId";
        public static final String verifyIdcardUrl = DomainConfig.userApiHost + "?ct=user&ac=verifyIdcard";
        public static final String bindPhoneUrl = DomainConfig.userApiHost + "?ct=user&ac=bindPhone";
        public static final String oneClickLoginUrl = DomainConfig.userApiHost + "?ct=index&ac=oneClickLogin";
        public static final String giftByBindPhoneUrl = DomainConfig.userApiHost
                + "?ct=gift&ac=getGiftByBindPhone";
        public static final String giftCodeUrl = DomainConfig.userApiHost + "?ct=gift&ac=getGiftCode";

        // 其他接口
        public static final String gameInitUrl = DomainConfig.userApiHost + "?ct=sys&ac=gameInitByAndroid";
        public static final String sdkUnreadInfoUrl = DomainConfig.userApiHost + "?ct=sys&ac=getSdkUnreadInfo";
        public static final String checkPostUrl = DomainConfig.userApiHost + "?ct=ad&ac=checkPost";
        public static final String postPlayTimeUrl = DomainConfig.userApiHost + "?ct=index&ac=postPlayTime";
        public static final String addSdkLogUrl = DomainConfig.userApiHost + "?ct=index&ac=addSdkLog";
        public static final String sdkRedDotUrl = DomainConfig.userApiHost + "?ct=sys&ac=getSdkRedDot";
        public static final String userBubbleReadUrl = DomainConfig.userApiHost + "?ct=sys&ac=setUserBubbleRead";
        public static final String getBubbleUrl = DomainConfig.userApiHost + "?ct=bubble&ac=getBubble";
        public static final String payPostDataUrl = DomainConfig.userApiHost + "?ct=ad&ac=getPayPostData";

        // 支付相关接口
        public static final String payQueryUrl = DomainConfig.payApiHost + "?ct=index&ac=query";
        /**
         * Payment endpoints are built on payApiHost, a separate domain.json entry from
         * userApiHost, so the two hosts are configured independently.
         */
        public static final String payJcUrl = DomainConfig.payApiHost + "?ct=index&ac=jc";
        public static final String payWebUrl = DomainConfig.payApiHost + "?ct=index&ac=web";
        public static final String payOrderUrl = DomainConfig.payApiHost + "?ct=index&ac=payOrder";

        // 合作方相关接口
        public static final String authAndLoginUrl = DomainConfig.partnerApiHost
                + "?ct=index&ac=authAndLogin";
        /**
         * Partner endpoints take partnerApiHost, the third host in use, while the live-play URLs
         * that follow go back to userApiHost.
         */
        public static final String partnerPoUrl = DomainConfig.partnerApiHost + "?ct=index&ac=po";
        public static final String partnerZfhdUrl = DomainConfig.partnerApiHost + "?ct=index&ac=zfhd";
        public static final String onlineUrl = DomainConfig.partnerApiHost + "?ct=index&ac=getOnline";
        public static final String notifyAppStatusUrl = DomainConfig.partnerApiHost
                + "?ct=index&ac=notifyAppStatus";

        // 直播接口
        public static final String pullFlowInfoUrl = DomainConfig.userApiHost
                + "?ct=livePlay&ac=getPullFlowInfo";
        public static final String liveNoticeInfoUrl = DomainConfig.userApiHost
                + "?ct=livePlay&ac=getLiveNoticeInfo";
        /**
         * All three live-play URLs share ct=livePlay and differ only in ac.
         */
        public static final String reportGroupUserTimeUrl = DomainConfig.userApiHost
                + "?ct=livePlay&ac=reportGroupUserTime";

        // 滑块验证
        public static final String slideVerifyUrl = DomainConfig.staticApiHost + "sdkh5/slide_verify/index.html";
    }
}
