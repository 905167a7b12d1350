/*
 * Main tabbed screen. onCreate sends the user to LoginActivity when no one is signed in. Otherwise
 * it binds the six tab views, registers unreadObserver, shows the unread badge and opens the first
 * tab. showTab builds a fresh fragment on each switch and replaces the container. It records the
 * current index and fragment so that repeated taps are ignored and activity results can be
 * forwarded. onDestroy unregisters the observer and clears isEnterMainPage.
 */
package me.quanerex.goddess.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.tcp.receiver.UserMsgResponse;
import me.quanerex.goddess.chat.ChatListFragment;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.hall.CenterFragment;
import me.quanerex.goddess.hall.DynamicFragment;
import me.quanerex.goddess.hall.GroupFragment;
import me.quanerex.goddess.hall.NVGoddessFragment;
import me.quanerex.goddess.hall.NearbyPartyFragment;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.Observer;
import me.quanerex.goddess.observer.ObserverFilter;

/**
 * 主界面：女神、群组、附近聚会、动态、消息、我的六个标签。
 * 各标签的 fragment 通过 activity 查找自己布局里的控件，而且几个标签的控件 id 相同，
 * 所以同一时间只放一个标签的 fragment，切换时替换。
 */
public class MainActivity extends ConnectionActivity implements View.OnClickListener {

	private View mTabBar;
	private TextView[] mTabs;
	private TextView mUnreadTv;
	/**
	 * Starts at -1 so the first showTab(0) is not skipped as a repeat.
	 */
	private int mCurrentTab = -1;
	private Fragment mCurrentFragment;

	/**
	 * 聊天列表、消息包改变未读数时刷新消息标签上的数字
	 */
	private Observer unreadObserver = new Observer() {
		@Override
		public void notifyChanged(Object data) {
			showUnreadCount();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 没有登录用户时（例如从网页或聚会页回来）先去登录
		if (mApplication.getUserInformation() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		mIsRootActivity = true;
		mApplication.isEnterMainPage = true;

		mTabBar = findViewById(R.id.main_tab_bar);
		mTabs = new TextView[] { (TextView) findViewById(R.id.main_tab_goddess),
				(TextView) findViewById(R.id.main_tab_group),
				(TextView) findViewById(R.id.main_tab_party),
				(TextView) findViewById(R.id.main_tab_dynamic),
				(TextView) findViewById(R.id.main_tab_chat),
				(TextView) findViewById(R.id.main_tab_center) };
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setOnClickListener(this);
		}
		mUnreadTv = (TextView) findViewById(R.id.main_tab_unread_tv);

		MessageObserver.getInstance().registerObserver(unreadObserver,
				new ObserverFilter(UserMsgResponse.TAB_UNREAD_MSG_COUNT_ACTION));
		// Shows the current count once, before any change notification arrives.
		showUnreadCount();
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		// A tab's index in mTabs is the index showTab switches on: 0 goddess, 1 group, 2 party, 3
		// dynamic, 4 chat, 5 center.
		for (int i = 0; i < mTabs.length; i++) {
			if (mTabs[i] == v) {
				showTab(i);
				break;
			}
		}
	}

	/**
	 * 换成第 index 个标签的 fragment
	 */
	private void showTab(int index) {
		if (index == mCurrentTab) {
			return;
		}
		Fragment fragment;
		// Any index other than 0 to 4, such as 5, opens the center fragment.
		switch (index) {
		case 0:
			fragment = NVGoddessFragment.newInstance();
			break;
		case 1:
			fragment = GroupFragment.newInstance();
			break;
		case 2:
			fragment = NearbyPartyFragment.newInstance();
			break;
		case 3:
			fragment = DynamicFragment.newInstance();
			break;
		case 4:
			fragment = ChatListFragment.newInstance(false);
			break;
		default:
			fragment = CenterFragment.newInstance("center");
			break;
		}
		// replace drops the previous tab's fragment, so returning to a tab builds a new instance
		// without the old one's state.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_fragment_layout, fragment).commit();
		mCurrentFragment = fragment;
		mCurrentTab = index;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == index);
			mTabs[i].setTextColor(getResources().getColor(
					i == index ? R.color.main_tab_text_selected : R.color.main_tab_text_normal));
		}
	}

	private void showUnreadCount() {
		// True leaves out the room currently being viewed, so the badge counts only other rooms.
		int count = mApplication.getUnReadMsgCount(true);
		if (count <= 0) {
			mUnreadTv.setVisibility(View.GONE);
		} else {
			mUnreadTv.setVisibility(View.VISIBLE);
			mUnreadTv.setText(count > 99 ? "99+" : String.valueOf(count));
		}
	}

	/**
	 * 列表页面离开时缓存它的数据；insert 为 true 时新加一条，否则更新已有的一条
	 */
	public void saveCacheData(boolean insert, String url, String json) {
		DBHelper helper = DBHelper.getInstance();
		// 同一地址已经有缓存时插入会失败，改为更新
		if (!insert || !helper.insertHttpCache(url, json)) {
			helper.updateHttpCacheByHttpParams(url, json);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 附近的聚会按用户位置查找：回到主界面时上传位置（BaseActivity 限制为 60 秒一次）
		getCurrentCity();
	}

	@Override
	public void setButomVisible(boolean flag) {
		mTabBar.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// fragment 自己发起的请求已由 FragmentActivity 交回给它；由 activity 发起的
		// （新浪微博授权、编辑资料的大厅页）交给个人中心
		if ((requestCode >> 16) == 0 && mCurrentFragment instanceof CenterFragment) {
			mCurrentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// exitApp runs before the default back handling, which then finishes this activity.
		exitApp();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageObserver.getInstance().unregisterObserver(unreadObserver);
		mApplication.isEnterMainPage = false;
	}
}
