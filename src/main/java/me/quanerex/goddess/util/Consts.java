/*
 * Holds every server address the client uses, as static strings made by appending a path to
 * API_SERVER_DOMIN. Java runs these static initializers top to bottom when the class first loads,
 * so API_SERVER_DOMIN is ready before any field that appends to it. The goddess.server property
 * must therefore be set before that first load to have any effect. The host fields in the first
 * block are plain public statics that any code may overwrite at run time. The endpoint fields
 * below them are final and keep the address worked out at load. The chat and push hosts hold
 * host:port with no scheme, unlike the http addresses around them.
 */
package me.quanerex.goddess.util;

/**
 * 服务器地址与接口常量。
 *
 * Every HTTP address is built on API_SERVER_DOMIN, read from the system property
 * "goddess.server" (default this machine's loopback). The hosts in the second block are replaced
 * by BaseActivity.getStartImage with the values of the update check.
 */
public class Consts {

	/** 服务器域名，不带结尾的 "/" */
	public static final String API_SERVER_DOMIN = System.getProperty("goddess.server", "http://127.0.0.1:8360");

	// ---------------- 由升级检测下发的地址（默认指向本机） ----------------
	/** 图片地址前缀，服务器返回的相对路径直接拼在后面 */
	public static String API_IMAGE_HOST = API_SERVER_DOMIN + "/img/";
	/** 语音文件地址前缀 */
	public static String API_VOICE_HOST = API_SERVER_DOMIN + "/file/";
	/** 聊天服务器 "host:port" */
	public static String API_CHAT_HOST = "127.0.0.1:8361";
	/** 推送服务器 "host:port" */
	public static String API_PUSH_HOST = "127.0.0.1:8362";
	/** 错误日志上报地址 */
	public static String API_ERROR_URL = API_SERVER_DOMIN + "/sys/error_report";
	/** 活动页地址 */
	public static String API_ACT_URL = API_SERVER_DOMIN + "/act/";

	// ---------------- 系统 ----------------
	public static final String API_CHECK_UP = API_SERVER_DOMIN + "/sys/check_update";
	/**
	 * API_SERVER_DOMIN is filled by a method call, so it is not a compile-time constant. None of
	 * these final strings get inlined into other classes; each use reads the field from this class
	 * when it runs.
	 */
	public static final String API_SHARE_INFO = API_SERVER_DOMIN + "/sys/share_info";

	// ---------------- 用户 ----------------
	public static final String API_REGISTER = API_SERVER_DOMIN + "/user/register";
	/**
	 * With the default base this is the loopback address on port 8360 followed by
	 * /user/reg_captcha. A goddess.server value that ends in a slash would leave two slashes
	 * before user, which is why the base is kept without one.
	 */
	public static final String API_REG_CAPCHA = API_SERVER_DOMIN + "/user/reg_captcha";
	public static final String API_FIND_PASSWORD = API_SERVER_DOMIN + "/user/find_password";
	public static final String API_CHANGE_PASSWORD = API_SERVER_DOMIN + "/user/change_password";
	public static final String API_EDIT_USER = API_SERVER_DOMIN + "/user/edit";
	public static final String API_USER_INFORMATION = API_SERVER_DOMIN + "/user/information";
	public static final String API_USER_INFORMATIONS = API_SERVER_DOMIN + "/user/informations";
	public static final String API_USER_CENTER = API_SERVER_DOMIN + "/user/center";
	/**
	 * center and center_v2 are separate fields with separate paths. Nothing here chooses between
	 * them, so each caller's field reference decides which path it hits.
	 */
	public static final String API_USER_CENTER_V2 = API_SERVER_DOMIN + "/user/center_v2";
	public static final String API_SEARCH_USER = API_SERVER_DOMIN + "/user/search";
	public static final String API_BIND_SINA_WEIBO = API_SERVER_DOMIN + "/user/bind_sina_weibo";
	public static final String API_GET_LOCATION = API_SERVER_DOMIN + "/user/location";
	public static final String API_ADD_ATTENTION = API_SERVER_DOMIN + "/user/add_attention";
	public static final String API_CANCEL_ATTENTION = API_SERVER_DOMIN + "/user/cancel_attention";
	public static final String API_ATTENTION_MUTUAL = API_SERVER_DOMIN + "/user/attention_mutual";
	/**
	 * The base is taken exactly as given, scheme and port included. For example, a goddess.server
	 * of an https address on port 443 turns every path in this class into an https address on that
	 * port.
	 */
	public static final String API_GOD_LIST_V2 = API_SERVER_DOMIN + "/user/god_list_v2";
	/** 举报类型 */
	public static final String USER_INFORM_PRE = API_SERVER_DOMIN + "/user/inform_pre";
	/** 提交举报 */
	public static final String USER_INFORM_V2 = API_SERVER_DOMIN + "/user/inform_v2";

	// ---------------- 推送 ----------------
	public static final String GET_PUSH_TOKEN = API_SERVER_DOMIN + "/push/token";

	// ---------------- 上传 ----------------
	public static final String UPLOAD_PHOTO_TO_SERVER = API_SERVER_DOMIN + "/upload/photo";
	/**
	 * Upload endpoints are final and built once from the base. Reassigning API_IMAGE_HOST or
	 * API_VOICE_HOST later changes the prefix for image and voice addresses, but not where uploads
	 * are sent.
	 */
	public static final String UPLOAD_VOICE_TO_SERVER = API_SERVER_DOMIN + "/upload/voice";

	// ---------------- 相册 ----------------
	public static final String API_ADD_PHOTO = API_SERVER_DOMIN + "/photo/add";
	public static final String API_DELETE_PHOTO = API_SERVER_DOMIN + "/photo/delete";
	public static final String API_TOP_PHOTO = API_SERVER_DOMIN + "/photo/top";
	public static final String API_CANCEL_PHOTO = API_SERVER_DOMIN + "/photo/cancel";

	// ---------------- 动态 ----------------
	public static final String UPLOAD_ARTICLE_TO_SERVER = API_SERVER_DOMIN + "/article/upload";
	public static final String API_ARTICLE_LIST = API_SERVER_DOMIN + "/article/list";
	public static final String API_GET_ARTICLE = API_SERVER_DOMIN + "/article/get";
	public static final String API_DELETE_ARTIICLE = API_SERVER_DOMIN + "/article/delete";
	public static final String API_GET_COMMENT = API_SERVER_DOMIN + "/article/comment";
	public static final String API_ADD_COMMENT = API_SERVER_DOMIN + "/article/add_comment";
	public static final String API_ADD_LOVE = API_SERVER_DOMIN + "/article/add_love";

	// ---------------- 群组 ----------------
	public static final String API_GROUPLIST_NEW = API_SERVER_DOMIN + "/group/list_new";
	public static final String API_GROUP_INFORMATION = API_SERVER_DOMIN + "/group/information";
	public static final String API_GROUP_INFO_V2 = API_SERVER_DOMIN + "/group/info_v2";
	public static final String API_IS_GROUP = API_SERVER_DOMIN + "/group/is_group";
	public static final String API_JOIN_GROUP = API_SERVER_DOMIN + "/group/join";
	public static final String API_QUIT_GROUP = API_SERVER_DOMIN + "/group/quit";
	public static final String API_QUIT_GROUP_BLACK = API_SERVER_DOMIN + "/group/quit_black";
	public static final String API_DIS_GROUP_V2 = API_SERVER_DOMIN + "/group/dis_v2";
	public static final String API_INVITE_JOIN = API_SERVER_DOMIN + "/group/invite_join";
	public static final String API_SET_NOTICE = API_SERVER_DOMIN + "/group/set_notice";
	public static final String API_WHOLE_MEMBER = API_SERVER_DOMIN + "/group/whole_member";
	public static final String API_PRO_STAR = API_SERVER_DOMIN + "/group/pro_star";
	public static final String API_DOWN_STAR = API_SERVER_DOMIN + "/group/down_star";

	// ---------------- 聚会 ----------------
	public static final String API_CREATE_PARTY = API_SERVER_DOMIN + "/party/create";
	public static final String API_PARTY_COUNT = API_SERVER_DOMIN + "/party/count";
	public static final String API_PARTY_HOMEPAGE = API_SERVER_DOMIN + "/party/homepage";
	public static final String API_SEARCH_PARTY = API_SERVER_DOMIN + "/party/search";
	public static final String API_JOIN_PARTY = API_SERVER_DOMIN + "/party/join";
	public static final String API_QUIT_PARTY = API_SERVER_DOMIN + "/party/quit";
	public static final String API_EDIT_PARTY_INFO = API_SERVER_DOMIN + "/party/edit";
	public static final String API_AFRESH_ADD = API_SERVER_DOMIN + "/party/afresh_add";

	// ---------------- 礼物 ----------------
	public static final String API_GIFT_INFO = API_SERVER_DOMIN + "/gift/info";
	public static final String API_SEND_GIFT = API_SERVER_DOMIN + "/gift/send";
	public static final String API_RECEIVE_GIFT = API_SERVER_DOMIN + "/gift/receive";

	// ---------------- 红包 ----------------
	public static final String API_SEND_BONUS = API_SERVER_DOMIN + "/bonus/send";
	public static final String API_OPEN_BONUS = API_SERVER_DOMIN + "/bonus/open";
	public static final String API_SHOW_BONUS = API_SERVER_DOMIN + "/bonus/show";

	// ---------------- 支付 ----------------
	public static final String API_PAY_PRICE = API_SERVER_DOMIN + "/pay/price";
	/**
	 * The payment paths share the same single base as everything else, so pointing goddess.server
	 * at another server moves them along with the rest. There is no separate payment host.
	 */
	public static final String API_GET_SIGN = API_SERVER_DOMIN + "/pay/get_sign";
	public static final String API_PAY_ISVERIFY = API_SERVER_DOMIN + "/pay/is_verify";
	public static final String API_PAY_RECORD = API_SERVER_DOMIN + "/pay/record";
	public static final String API_WAP_PAY = API_SERVER_DOMIN + "/pay/wap";
	public static final String API_WX_PAY = API_SERVER_DOMIN + "/pay/wx";

	// ---------------- 网页 ----------------
	/** 群组列表页（动态标签页的网页） */
	public static final String API_GROUP_LIST = API_SERVER_DOMIN + "/page/group_list";
	/** 女神首页 */
	public static final String API_USER_SELF = API_SERVER_DOMIN + "/page/user_self";
	/** 通讯录 */
	public static final String API_CONTACTS = API_SERVER_DOMIN + "/page/contacts";
	/** 申请女神 */
	public static final String API_APPLY_GODDESS = API_SERVER_DOMIN + "/page/apply_goddess";
	/** 帮助 */
	public static final String SET_HELP = API_SERVER_DOMIN + "/page/help";
	/** 用户协议 */
	public static final String USER_AGREEMENT = API_SERVER_DOMIN + "/page/agreement";
	/** 礼物兑换活动页 */
	public static final String EVENT_GIFT = API_SERVER_DOMIN + "/event/gift";
}
