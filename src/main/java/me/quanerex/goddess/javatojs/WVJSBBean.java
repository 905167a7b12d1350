/*
 * Base bean for commands passed over the web page bridge: each instance carries a command name in
 * _CMD_ and a callback name in _CALLBACK_, and subclasses such as ChatBean, GoBean and
 * HeaderStyleBean add their own payload fields. The static constants are the known command names:
 * view, header and footer settings, navigation targets, and native-to-page help commands. Every
 * command constant's value is exactly its own identifier, so a received string matches a constant
 * by plain equality.
 */
package me.quanerex.goddess.javatojs;

public class WVJSBBean {
	/**
	 * CMD and CALLBACK hold the exact names of the two instance fields below, so code that handles
	 * these keys as strings uses the same names as the fields.
	 */
	public static final String CMD = "_CMD_";
	public static final String CALLBACK = "_CALLBACK_";
	/**
	 * Command name of this instance, expected to equal one of the constants below; it stays null
	 * until set, as no constructor assigns it.
	 */
	public String _CMD_;
	public String _CALLBACK_;
	//命令
	public static final String SET_PUT_COMMENT = "SET_PUT_COMMENT";
	public static final String SET_NAV_BADGE = "SET_NAV_BADGE";
	public static final String SET_VIEW_BGIMG = "SET_VIEW_BGIMG";
	public static final String SET_PLAY_VOICE = "SET_PLAY_VOICE";
	public static final String SET_INDEX_TOP = "SET_INDEX_TOP";
	public static final String SET_WV_FULLSCREEN = "SET_WV_FULLSCREEN";
	public static final String SET_WV_REFRESH = "SET_WV_REFRESH";
	public static final String SET_WV_REFRESH_FINISH = "SET_WV_REFRESH_FINISH";
	//	go 把WebView加入到View链中-native里面进行判断 进入Activity
	public static final String GO = "GO";
	//点击finish退出当前WebView
	public static final String BACK_HOME = "BACK_HOME";
	//native返回assets/mypage.html
	public static final String GO_INDEX = "GO_INDEX";
	//native -登录页
	public static final String GO_LOGIN = "GO_LOGIN";
	//native -红娘好友
	public static final String GO_ATTENTION_MUTUAL = "GO_ATTENTION_MUTUAL";
	//native -虾党
	public static final String GO_PARTY = "GO_PARTY";
	//native -用户中心
	public static final String GO_USER_CENTER = "GO_USER_CENTER";
	//native -会话列表
	public static final String GO_CART_LIST = "GO_CART_LIST";
	//native -群列表
	public static final String GO_GROUP_CART = "GO_GROUP_CART";
	//native -虾虾会列表
	public static final String GO_XHW_CART = "GO_XHW_CART";
	/**
	 * Header, footer and loader commands follow; as with every constant here, each string equals
	 * its identifier, so distinct constants always carry distinct strings.
	 */
	public static final String SET_HEADER_STYLE = "SET_HEADER_STYLE";
	public static final String SET_HEADER_TITLE = "SET_HEADER_TITLE";
	public static final String SET_HEADER_LEFT = "SET_HEADER_LEFT";
	public static final String SET_HEADER_RIGHT = "SET_HEADER_RIGHT";
	public static final String SET_HEADER_HIDE = "SET_HEADER_HIDE";
	public static final String SET_HEADER_SHOW = "SET_HEADER_SHOW";
	public static final String SET_FOOTER = "SET_FOOTER";
	public static final String SET_FOOTER_HIDE = "SET_FOOTER_HIDE";
	public static final String SET_FOOTER_SHOW = "SET_FOOTER_SHOW";
	/**
	 * SET_LOADER_HIDE has no matching show command here, unlike the header and footer pairs.
	 */
	public static final String SET_LOADER_HIDE = "SET_LOADER_HIDE";
	
	 // Native -> WebView
    public static final String HELP_ADD_MSG = "HELP_ADD_MSG";
    public static final String HELP_BACK_INDEX = "HELP_BACK_INDEX";
    public static final String HELP_BACK_REFRESH = "HELP_BACK_REFRESH";
    public static final String HELP_EXIT = "HELP_EXIT";
    public static final String HELP_GET_BORN = "HELP_GET_BORN";
    public static final String HELP_GET_XYZ = "HELP_GET_XYZ";
    public static final String HELP_GOTO_WEIBO = "HELP_GOTO_WEIBO";
    public static final String HELP_GROUP_SETUP = "HELP_GROUP_SETUP";
    public static final String HELP_INFORM = "HELP_INFORM";
    public static final String HELP_JOIN_GROUP = "HELP_JOIN_GROUP";
    public static final String HELP_ON_INFORM = "HELP_ON_INFORM";
    public static final String HELP_ON_SHAKE = "HELP_ON_SHAKE";
    public static final String HELP_ON_VOICE = "HELP_ON_VOICE";
    public static final String HELP_PYQ_SHARE = "HELP_PYQ_SHARE";
    public static final String HELP_QUIT_GROUP = "HELP_QUIT_GROUP";
    public static final String HELP_RECHARGE = "HELP_RECHARGE";
    public static final String HELP_REFRESH = "HELP_REFRESH";
    public static final String HELP_REPORT = "HELP_REPORT";
    public static final String HELP_SHARE = "HELP_SHARE";
    public static final String HELP_SHOW_IMG = "HELP_SHOW_IMG";
    public static final String HELP_UP = "HELP_UP";
    public static final String HELP_UP_COIN = "HELP_UP_COIN";
    public static final String HELP_UP_IMG = "HELP_UP_IMG";
    public static final String HELP_UP_VOICE = "HELP_UP_VOICE";
    public static final String HELP_WEIXIN_PAY = "HELP_WEIXIN_PAY";
}
