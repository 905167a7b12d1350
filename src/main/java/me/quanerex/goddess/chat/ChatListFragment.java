/*
 * Shows a list of chat conversations, either every chat or only chats with strangers, chosen by
 * the is_stranger argument. Rows come from the application's cached BigTableInformation list.
 * getShowAllRooms or findAllStrangersBigTableInformation selects the entries, sortByTimeStamp
 * orders them newest first, and showView passes the result to ChatListAdapter and switches between
 * the list and the empty view. Observers registered with MessageObserver in onResume and onStart
 * refresh the list or change the title on message, offline-package, group-info, UI and
 * socket-state events. All views are looked up through the host activity, so initView runs in
 * onActivityCreated.
 */
package me.quanerex.goddess.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.ChatListAdapter;
import me.quanerex.goddess.base.AbstractFragment;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.Friend;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.hall.HallActivity;
import me.quanerex.goddess.net.tcp.ChatTCPSocket;
import me.quanerex.goddess.net.tcp.ConnectState;
import me.quanerex.goddess.net.tcp.TCPSocket;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.Observer;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.setting.CheckNetActivity;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.KXDialog;

/**
 * 聊天列表界面
 */
public class ChatListFragment extends AbstractFragment implements View.OnClickListener {
	private ImageView mBackView;
	private TextView mTitleMidTv;
	private ListView mChatList;
	private ChatListAdapter mChatListAdapter;
	private View mCheckNetLayout;// 没有网络显示的布局
	private TextView mCheckNetTitle;// 提示title
	private ImageView mTitleSetImg;
	private TextView mTitleSetTv;// 联系人
	private View noNewsView;
	/**
	 * Read from the arguments in onActivityCreated. When true, only stranger chats are listed, the
	 * back button shows and the title never reflects socket state.
	 */
	private boolean isStranger;
	public static final String IS_STRANGER = "is_stranger";
	/**
	 * Each element is either a single BigTableInformation or an ArrayList<BigTableInformation>
	 * holding the grouped stranger chats. It is null when the application cache is null.
	 */
	private ArrayList<Object> bigTableInformations;
	private boolean isDestroy = false;
	/**
	 * 私信消息的回调
	 */
	private Observer userMsgObserver = new Observer() {

		@Override
		public void notifyChanged(Object arg) {
			// Rebuilds and re-sorts the whole list from the application cache instead of applying
			// the single incoming message.
			showView();
		}
	};

	/**
	 * 群消息的回调
	 */
	private Observer groupMsgObserver = new Observer() {

		@Override
		public void notifyChanged(Object arg) {
			showView();
		}
	};

	/**
	 * 离线包的回调
	 */
	private Observer chatListObserverPr = new Observer() {

		@Override
		public void notifyChanged(Object arg) {
			showView();
		}

	};// 离线包的回调

	private Observer chatListObserverPu = new Observer() {

		@Override
		public void notifyChanged(Object arg) {
			showView();
		}
	};// 离线包公聊的回调

	/**
	 * 离线包发包结束的消息
	 */
	private Observer offMsgEnd = new Observer() {

		@Override
		public void notifyChanged(Object arg) {
			// In stranger mode the stranger title is kept. Otherwise the title is reset to the
			// plain message title, dropping any connecting or unconnected suffix added by
			// setTitle.
			if (!isStranger) {
				mTitleMidTv.setText(R.string.message_title);
			}
		}
	};

	private Observer offMsgStart = new Observer() {

		@Override
		public void notifyChanged(Object arg) {
			// Sets the same plain title as offMsgEnd, so the start and end of the offline package
			// look identical.
			if (!isStranger) {
				mTitleMidTv.setText(getString(R.string.message_title));
			}

		}
	};// 离线包发包开始的消息

	/**
	 * 群资料的回调
	 */
	private Observer groupUpdateInformation = new Observer() {

		@Override
		public void notifyChanged(Object arg) {
			showView();
		}
	};

	/**
	 * 接收聊天UI改变的命令，刷新列表
	 */
	private Observer chatMsgOfflineUI = new Observer() {

		@Override
		public void notifyChanged(Object arg) {
			// Only redraws rows with the data already held, without re-reading or re-sorting. The
			// adapter is null until showView first gets non-null data.
			if (mChatListAdapter != null) {
				mChatListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 聊天socket的变化
	 */
	private Observer network_change = new Observer() {

		@Override
		public void notifyChanged(Object arg) {
			// Only the main list shows connection state in its title, and a null socket leaves the
			// title unchanged.
			if (!isStranger) {
				ChatTCPSocket chat_tcp_socket = GoddessPlanApplication.getApplication().getChat_tcp_client();
				if (chat_tcp_socket != null) {
					setTitle(chat_tcp_socket.getState());
				}
			}
		}
	};

	/**
	 * onActivityCreated reads the flag through getArguments(), which returns null when no
	 * arguments were set, so instances should be built here.
	 */
	public static ChatListFragment newInstance(boolean isStranger) {
		ChatListFragment fragment = new ChatListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(IS_STRANGER, isStranger);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root view's layout_* attributes are not applied.
		return inflater.inflate(R.layout.activity_chat_list,null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The flag must be read before initView, which branches on it, and initView must run
		// before showView, which uses the looked-up views.
		isStranger = getArguments().getBoolean(IS_STRANGER);
		initView();
		showView();
		if (!isStranger) {
			ChatTCPSocket chat_tcp_socket = GoddessPlanApplication.getApplication().getChat_tcp_client();
			if (chat_tcp_socket != null) {
				ConnectState state = chat_tcp_socket.getState();
				// A NOCONNECT socket on a device that still has network is shown as connecting.
				// For example, NOCONNECT with Wi-Fi up gives the title plus connecting_tips and
				// hides the check-net bar.
				if (state == ConnectState.NOCONNECT && Util.isNetworkAvailable(getActivity())) {
					setTitle(ConnectState.CONNECTING);
				} else {
					setTitle(state);
				}
			}
		}
	}

	/**
	 * Picks the data source by mode and sorts it. When the data is null, only the empty view is
	 * shown and the adapter is not touched. Otherwise the adapter is created or updated and the
	 * unread-count badge is asked to recount.
	 */
	private void showView() {
		if (isStranger) {
			bigTableInformations = sortByTimeStamp(this.findAllStrangersBigTableInformation());
		} else {
			bigTableInformations = sortByTimeStamp(getShowAllRooms());
		}

		if (bigTableInformations == null) {
			noNewsView.setVisibility(View.VISIBLE);
			mChatList.setVisibility(View.GONE);
		} else {
			if (bigTableInformations.size() == 0) {
				noNewsView.setVisibility(View.VISIBLE);
				mChatList.setVisibility(View.GONE);
				// An empty list inside StrangerChatActivity closes that activity with RESULT_OK,
				// e.g. after the last stranger chat is deleted. The adapter is then not updated.
				if (getActivity() instanceof StrangerChatActivity) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
					return;

				}
			} else {
				noNewsView.setVisibility(View.GONE);
				mChatList.setVisibility(View.VISIBLE);
			}
			// The adapter is created on the first non-null load. Later loads hand it the new list.
			if (mChatListAdapter == null) {
				mChatListAdapter = new ChatListAdapter(getActivity(), bigTableInformations);
				mChatList.setAdapter(mChatListAdapter);
			} else {
				mChatListAdapter.notifyDataChanged(bigTableInformations);
			}
			// Broadcast so the tab badge recounts unread messages after every non-null reload.
			MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter("tab_unread_msg_count_action"));
		}
	}

	public void notifyDataChanged() {
		// Public refresh for the main list only. It does nothing before the adapter exists or in
		// stranger mode, and unlike showView it never finishes the activity.
		if (mChatListAdapter != null && !isStranger) {
			bigTableInformations = sortByTimeStamp(getShowAllRooms());
			// getShowAllRooms returns null when the application cache is null; the adapter is then
			// left untouched, as in showView.
			if (bigTableInformations == null) {
				noNewsView.setVisibility(View.VISIBLE);
				mChatList.setVisibility(View.GONE);
				return;
			}
			if (bigTableInformations.size() == 0) {
				noNewsView.setVisibility(View.VISIBLE);
				mChatList.setVisibility(View.GONE);
			} else {
				noNewsView.setVisibility(View.GONE);
				mChatList.setVisibility(View.VISIBLE);
			}
			mChatListAdapter.notifyDataChanged(bigTableInformations);
			MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter("tab_unread_msg_count_action"));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister in onDetach rather than onStop, so socket-state updates keep
		// arriving while the fragment is stopped.
		MessageObserver.getInstance().registerObserver(network_change, new ObserverFilter(TCPSocket.SOCKET_STATE_CHANGE));
	}

	@Override
	public void onPause() {
		super.onPause();
		log.d("onPause");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MessageObserver.getInstance().unregisterObserver(network_change);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// These are the eight observers registered in onResume. They are removed only here, so
		// they stay active while the fragment is paused or stopped.
		MessageObserver.getInstance().unregisterObserver(groupMsgObserver);
		MessageObserver.getInstance().unregisterObserver(chatListObserverPr);
		MessageObserver.getInstance().unregisterObserver(chatListObserverPu);
		MessageObserver.getInstance().unregisterObserver(userMsgObserver);
		MessageObserver.getInstance().unregisterObserver(offMsgEnd);
		MessageObserver.getInstance().unregisterObserver(offMsgStart);
		MessageObserver.getInstance().unregisterObserver(groupUpdateInformation);
		MessageObserver.getInstance().unregisterObserver(chatMsgOfflineUI);
	}

	/**
	 * 设置title
	 */
	private void setTitle(ConnectState connectState) {
		// CONNECTED shows the plain title and CONNECTING adds connecting_tips, both with the
		// check-net bar hidden. Any other state adds unconnect_tips and shows the bar.
		if (connectState == ConnectState.CONNECTED) {
			showTitleConnectFail(false);
			mTitleMidTv.setText(R.string.message_title);
		} else if (connectState == ConnectState.CONNECTING) {
			showTitleConnectFail(false);
			mTitleMidTv.setText(getString(R.string.message_title) + getString(R.string.connecting_tips));
		} else {
			showTitleConnectFail(true);
			mTitleMidTv.setText(getString(R.string.message_title) + getString(R.string.unconnect_tips));
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// Every view is found through the host activity's layout, not the view inflated by this
		// fragment.
		mBackView = (ImageView) getActivity().findViewById(R.id.chat_title_back_img);
		mTitleMidTv = (TextView) getActivity().findViewById(R.id.chat_title_room);
		mTitleSetImg = (ImageView) getActivity().findViewById(R.id.chat_title_set_img);
		// The contact icon gets a click handler but stays invisible. The visible 联系人 text opens
		// the same contacts page.
		mTitleSetImg.setImageResource(R.drawable.contact_selector);
		mTitleSetImg.setVisibility(View.INVISIBLE);
		mTitleSetImg.setOnClickListener(this);

		mTitleSetTv = (TextView) getActivity().findViewById(R.id.chat_title_set_textview);
		mTitleSetTv.setVisibility(View.VISIBLE);
		mTitleSetTv.setText("联系人");
		mTitleSetTv.setOnClickListener(this);

		noNewsView = getActivity().findViewById(R.id.nonews);

		mBackView.setOnClickListener(this);
		mCheckNetLayout = getActivity().findViewById(R.id.check_net_layout);
		mCheckNetLayout.setOnClickListener(this);
		mCheckNetTitle = (TextView) getActivity().findViewById(R.id.check_net_title_textview);

		// The main list leaves the title to setTitle, while stranger mode fixes it to
		// stranger_name.
		if (isStranger) {
			mBackView.setVisibility(View.VISIBLE);
			mTitleMidTv.setText(R.string.stranger_name);
		} else {
			mBackView.setVisibility(View.INVISIBLE);
		}

		mChatList = (ListView) getActivity().findViewById(R.id.chat_content_list);
		mChatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// A single BigTableInformation opens ChatActivity with its name, the private flag,
				// and masterUid and groupId converted to strings.
				Object object = parent.getAdapter().getItem(pos);
				if (object instanceof BigTableInformation) {
					BigTableInformation bigTableInformation = (BigTableInformation) object;
					Intent intent = new Intent();
					String titleStr = bigTableInformation.getGroupName();
					intent.putExtra("titleStr", titleStr);
					boolean isPrivate = bigTableInformation.isPrivate();
					intent.putExtra("isPrivate", isPrivate);
					String masterUid = String.valueOf(bigTableInformation.getMasterUid());
					intent.putExtra("masterUid", masterUid);
					intent.putExtra("groupId", String.valueOf(bigTableInformation.getGroupId()));

					intent.setClass(getActivity(), ChatActivity.class);
					startActivity(intent);

				} else {//陌生人
					// The only other row type is the grouped stranger entry, which opens the
					// separate stranger list.
					Intent intent = new Intent(getActivity(), StrangerChatActivity.class);
					startActivity(intent);
				}

			}
		});
		mChatList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@SuppressWarnings("unused")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
				// Passes either a single chat or the grouped stranger list to the delete dialog.
				// Returning true consumes the long press so the normal click does not fire.
				Object object = parent.getAdapter().getItem(position);
				showDelDialog(object);
				return true;
			}
		});
	}

	/**
	 * 显示标题连接不上
	 */
	private void showTitleConnectFail(final boolean isVisible) {
		// The bar text tells the two failures apart: with network available it points to the
		// server, and without network it points to the internet connection.
		if (isVisible) {
			mCheckNetLayout.setVisibility(View.VISIBLE);
			if (Util.isNetworkAvailable(getActivity())) {
				mCheckNetTitle.setText(R.string.check_net_title_server);
			} else {
				mCheckNetTitle.setText(R.string.check_net_title_internet);
			}
		} else {
			mCheckNetLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Filters are full class-name strings that must match the names MessageObserver is
		// notified with for these events.
		MessageObserver.getInstance().registerObserver(groupMsgObserver,
				new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.GroupMsgResponse"));
		MessageObserver.getInstance().registerObserver(userMsgObserver,
				new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.UserMsgResponse"));
		MessageObserver.getInstance().registerObserver(chatListObserverPr,
				new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.OFFMSGResponse_PR"));
		MessageObserver.getInstance().registerObserver(chatListObserverPu,
				new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.OFFMSGResponse_PU"));
		MessageObserver.getInstance().registerObserver(offMsgEnd,
				new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.OFFMSGResponse_End"));
		MessageObserver.getInstance().registerObserver(offMsgStart,
				new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.OFFMSGResponse_Start"));
		MessageObserver.getInstance().registerObserver(groupUpdateInformation,
				new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.GroupInformation"));
		MessageObserver.getInstance().registerObserver(chatMsgOfflineUI,
				new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.CMDBean_UI"));
		// Reloads from the cache on every resume, picking up changes made while another screen was
		// shown.
		showView();
	}

	@Override
	public void onClick(View v) {

		// Both the contacts text and the hidden contacts icon open HallActivity with the contacts
		// URL. The back image finishes the activity with RESULT_OK.
		switch (v.getId()) {
		case R.id.check_net_layout:
			Intent in = new Intent(getActivity(), CheckNetActivity.class);
			startActivity(in);
			break;
		case R.id.chat_title_back_img:
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
			break;
		case R.id.chat_title_set_textview:
			Intent intent_tv = new Intent();
			intent_tv.setClass(getActivity(), HallActivity.class);
			intent_tv.putExtra("url", Consts.API_CONTACTS);
			startActivity(intent_tv);
			break;
		case R.id.chat_title_set_img:
			Intent intent = new Intent();
			intent.setClass(getActivity(), HallActivity.class);
			intent.putExtra("url", Consts.API_CONTACTS);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * 清除记录对话框
	 */
	private void showDelDialog(final Object object) {

		// The red 确定 button is wired as the negative button and deletes. 取消 only dismisses.
		final KXDialog mDelDialog = new KXDialog(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete_lauout, null);
		mDelDialog.setView(view);
		mDelDialog.setNegativeButton("确定", Color.RED,0f,0,new View.OnClickListener() {
			public void onClick(View arg0) {
				mDelDialog.dismiss();
				if(!(object instanceof BigTableInformation)){//批量删除
					// Any item that is not a BigTableInformation is taken to be the grouped
					// stranger list from getShowAllRooms, and each chat in it is cleared.
					ArrayList<Object> objects = (ArrayList<Object>) object;
					for (Object object1 : objects) {
						DBHelper.getInstance().clearChatRoomByGroupId((BigTableInformation) object1);
					}
					showView();
					return;
				}else{//单个删除
					DBHelper.getInstance().clearChatRoomByGroupId((BigTableInformation) object);
				}
				showView();
				// showView already sends this broadcast whenever the data is non-null. This second
				// send only happens for single deletes in the main list.
				if (!isStranger) {
					MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter("tab_unread_msg_count_action"));
				}

			}
		});
		mDelDialog.setPositiveButton("取消",Color.BLACK, 0f, 0,new View.OnClickListener() {
			public void onClick(View v) {
				mDelDialog.dismiss();
			}
		});
		mDelDialog.show();
	}


	/**
	 * 按最新消息时间倒序排列（列表项为单个bigtable对象或bigtable对象列表）
	 */
	private ArrayList<Object> sortByTimeStamp(ArrayList<Object> arrayList) {
		// Sorts the given list in place and returns the same instance. A null list is passed
		// through as null.
		if (arrayList == null) {
			return null;
		}
		Collections.sort(arrayList, new Comparator<Object>() {
			@Override
			public int compare(Object object1, Object object2) {
				BigTableInformation msg1 = null;
				if (object1 instanceof BigTableInformation) {
					msg1 = (BigTableInformation) object1;
				} else {
					// A grouped stranger entry is ranked by its first element, which is its newest
					// chat because getShowAllRooms sorts that sublist before adding it.
					msg1 = ((ArrayList<BigTableInformation>) object1).get(0);
				}

				BigTableInformation msg2 = null;
				if (object2 instanceof BigTableInformation) {
					msg2 = (BigTableInformation) object2;
				} else {
					msg2 = ((ArrayList<BigTableInformation>) object2).get(0);
				}
				// Every entry is assumed to have a latest message, and both builders only add
				// chats whose latest message is non-null.
				int timer1 = msg1.getLatestMsgBean().getTimeStamp();
				int timer2 = msg2.getLatestMsgBean().getTimeStamp();
				// Gives descending order. For example, timer1 100 and timer2 250 return 150, which
				// places object1 after object2, so the newer chat comes first.
				return timer2 - timer1;
			}
		});
		return arrayList;
	}

	// 获取列表中显示的所有聊天（陌生人私聊排在最后）
	private ArrayList<Object> getShowAllRooms() {
		// Keeps only chats with a latest message and adds each one directly, except private chats
		// with a relation-0 friend. Those are sorted and appended as one list element. Example:
		// group G at 300, friend F at 200, strangers S1 at 500 and S2 at 100 build [G, F, [S1,
		// S2]], which the caller sorts to [[S1, S2], G, F].
		ArrayList<BigTableInformation> arrayList = GoddessPlanApplication.getApplication().getBigTableInformations();
		ArrayList<Object> showRoomLists = null;
		if (arrayList == null) {
			return null;
		} else {
			showRoomLists = new ArrayList<Object>();
			if (arrayList.size() > 0) {
				for (BigTableInformation bigTableInformation : arrayList) {

					MsgBean msgBean = bigTableInformation.getLatestMsgBean();

					if (msgBean != null) {

						if (bigTableInformation.isPrivate()) {// 私聊 陌生人不在此处添加

							Friend friend = msgBean.getFriend();
							// Relation 0 marks a stranger, whose chat goes into the grouped entry
							// instead. A private chat with no Friend is kept as a normal row.
							if (friend != null && friend.getRelation() == 0) {
							} else {
								showRoomLists.add(bigTableInformation);
							}
						} else {
							showRoomLists.add(bigTableInformation);
						}
					}
				}
			}

			// Non-null here because the cache was checked above, so size() is safe. An empty
			// result adds no grouped entry.
			ArrayList<Object> bis = findAllStrangersBigTableInformation();
			bis = sortByTimeStamp(bis);// sort
			if (bis.size() > 0) {
				showRoomLists.add(bis);
			}

		}
		return showRoomLists;
	}

	/**
	 * Collects private chats with a latest message whose Friend has relation 0, each as its own
	 * element.
	 */
	private ArrayList<Object> findAllStrangersBigTableInformation() {
		ArrayList<BigTableInformation> arrayList = GoddessPlanApplication.getApplication().getBigTableInformations();
		ArrayList<Object> stragers = new ArrayList<Object>();
		// Returns null if the application cache is null, like getShowAllRooms.
		if (arrayList == null) {
			return null;
		}
		for (Object bigTableInformation : arrayList) {
			if (((BigTableInformation) bigTableInformation).isPrivate()) {
				MsgBean msgBean = ((BigTableInformation) bigTableInformation).getLatestMsgBean();
				if (msgBean != null) {
					Friend friend = msgBean.getFriend();
					if (friend != null && friend.getRelation() == 0) {
						stragers.add((BigTableInformation) bigTableInformation);
					}
				}
			}
		}
		return stragers;
	}
}
