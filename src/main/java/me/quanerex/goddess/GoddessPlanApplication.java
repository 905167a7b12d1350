/*
 * Holds process-wide state: the signed-in user, the chat room list, the chat socket with its send
 * queue, and which room is open. onCreate sets the static instance and initializes the preference,
 * logging, GPS, file and image-loader singletons. It then restores a saved session when a uid was
 * stored. In that restore, initBigTableData runs before setUserInformation, so the socket is
 * handed the loaded room list when it is created. setBigTableInformations passes any later list to
 * an existing socket, and other classes reach all of this through getApplication.
 */
package me.quanerex.goddess;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.Stack;

import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.download.FileLoader;
import me.quanerex.goddess.download.UtilPreferences;
import me.quanerex.goddess.gps.GPS;
import me.quanerex.goddess.net.tcp.ChatTCPSocket;
import me.quanerex.goddess.net.tcp.TcpSendQueue;
import me.quanerex.goddess.util.DebugLog;
import me.quanerex.goddess.util.StatisticsLog;
import me.quanerex.goddess.util.UserPreferences;

/**
 * 应用全局状态：当前登录用户、聊天连接与发送队列、聊天室列表、当前打开的聊天室等。
 */
public class GoddessPlanApplication extends Application {

	/**
	 * Assigned in onCreate; getApplication returns null until that has run.
	 */
	private static GoddessPlanApplication instance;

	/**
	 * 已打开的 BaseActivity，由 BaseActivity 自己加入和移除。
	 */
	public Stack<BaseActivity> mActivityStack = new Stack<BaseActivity>();

	/**
	 * 统计日志上报地址，取自服务器下发的系统配置，为空时不写统计日志。
	 */
	public String error_url;

	/**
	 * 主页面是否已打开；聊天页返回时据此决定是否补开主页面。
	 */
	public boolean isEnterMainPage = false;

	private UserInformation userInformation;
	private ArrayList<BigTableInformation> bigTableInformations;
	private ChatTCPSocket chat_tcp_client;
	private TcpSendQueue tcp_send_queue;

	/**
	 * 正在查看的聊天室的群号，没有打开聊天室时为 -1。
	 */
	private int currentRoomGroupId = -1;

	/**
	 * 正在接收离线消息。
	 */
	private boolean receiving = false;

	public static GoddessPlanApplication getApplication() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		UserPreferences.getInstance().init(this);
		UtilPreferences.getInstance().init(this);
		DebugLog.getInstance().init(this);
		StatisticsLog.getInstance().init(this);
		GPS.getInstance().init(this);
		// 语音、图片的下载缓存目录
		FileLoader.getInstance().init(this);
		// Read once at startup; a changed value in preferences is not seen again until the process
		// restarts or the field is reassigned.
		error_url = UtilPreferences.getInstance().getSysErrorUrl();

		// Loader tasks run at lowered thread priority, keep only one decoded size per image in
		// memory, name disk cache files by MD5 of the URL, and take the most recently queued task
		// first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);

		// 登录时缓存了 uid，用户资料在该用户自己的数据库里；重启后从那里取回登录状态
		int uid = UserPreferences.getInstance().getIntKeyValue("uid");
		// A stored uid of 0 means nobody is logged in; DBHelper.init binds the helper to this
		// uid's own database before any query is made on it.
		if (uid != 0) {
			DBHelper.getInstance().init(this, uid);
			UserInformation info = DBHelper.getInstance().selectUserInformation(uid);
			// If the uid is stored but its profile row is missing, userInformation stays null, no
			// socket is built, and LoginActivity shows the login flow instead of the main screen.
			if (info != null) {
				initBigTableData();
				setUserInformation(info);
			}
		}
	}

	public UserInformation getUserInformation() {
		return userInformation;
	}

	/**
	 * 设置当前用户；第一次有用户时建立聊天连接和发送队列（此时不连接，
	 * 由 ConnectionActivity 启动）。退出登录时设为 null，连接留给下次登录再用。
	 */
	public void setUserInformation(UserInformation userInformation) {
		this.userInformation = userInformation;
		// The socket and queue reference each other: the queue is built on the socket, then the
		// socket is given the queue. The null check makes this happen once per process.
		if (userInformation != null && chat_tcp_client == null) {
			chat_tcp_client = new ChatTCPSocket(this);
			tcp_send_queue = new TcpSendQueue(chat_tcp_client);
			chat_tcp_client.setTcp_send_queue(tcp_send_queue);
			// May pass null when no room list has been loaded yet; setBigTableInformations later
			// updates the socket.
			chat_tcp_client.setBigtableinformation(bigTableInformations);
		}
	}

	public ChatTCPSocket getChat_tcp_client() {
		return chat_tcp_client;
	}

	public TcpSendQueue getTcp_send_queue() {
		return tcp_send_queue;
	}

	/**
	 * 从当前用户的数据库读出全部聊天室。
	 */
	public void initBigTableData() {
		ArrayList<BigTableInformation> rooms = DBHelper.getInstance().selectAllChatRooms();
		// Replacing null with an empty list means the stored list is non-null after this call,
		// though it is still null before the first call.
		if (rooms == null) {
			rooms = new ArrayList<BigTableInformation>();
		}
		setBigTableInformations(rooms);
	}

	public ArrayList<BigTableInformation> getBigTableInformations() {
		return bigTableInformations;
	}

	/**
	 * 聊天连接登录时带上这些聊天室的版本号。
	 */
	public void setBigTableInformations(ArrayList<BigTableInformation> bigTableInformations) {
		this.bigTableInformations = bigTableInformations;
		// Keeps the socket's list reference in step with the replaced list; before the socket
		// exists, setUserInformation hands the list over when creating it.
		if (chat_tcp_client != null) {
			chat_tcp_client.setBigtableinformation(bigTableInformations);
		}
	}

	/**
	 * 私聊和群聊的号可以相同，所以同时按是否私聊查找；没有时返回 null。
	 */
	public BigTableInformation findBigTableInformationByGroupId(boolean isprivate, int groupid) {
		if (bigTableInformations == null) {
			return null;
		}
		// Linear scan, first match wins. Example: private chat 5 and group 5 both exist; (true, 5)
		// returns the private one and (false, 5) the group.
		for (int i = 0; i < bigTableInformations.size(); i++) {
			BigTableInformation info = bigTableInformations.get(i);
			if (info.getGroupId() == groupid && info.isPrivate() == isprivate) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 全部聊天室的未读消息数；exceptCurrentRoom 为 true 时不算正在查看的聊天室。
	 */
	public int getUnReadMsgCount(boolean exceptCurrentRoom) {
		int count = 0;
		if (bigTableInformations == null) {
			return count;
		}
		for (int i = 0; i < bigTableInformations.size(); i++) {
			BigTableInformation info = bigTableInformations.get(i);
			// Matches on group id only, not on the private flag, so a private and a group room
			// sharing the open number are both skipped. Example: open room 7 has 3 unread and room
			// 8 has 2; true gives 2, false gives 5.
			if (exceptCurrentRoom && info.getGroupId() == currentRoomGroupId) {
				continue;
			}
			count += info.getUnReadCount();
		}
		return count;
	}

	public int getCurrentRoomGroupId() {
		return currentRoomGroupId;
	}

	public void setCurrentRoomGroupId(int currentRoomGroupId) {
		this.currentRoomGroupId = currentRoomGroupId;
	}

	public boolean isReceiving() {
		return receiving;
	}

	public void setReceiving(boolean receiving) {
		this.receiving = receiving;
	}
}
