/*
 * Base for screens that need the chat connection and push. On create it restarts the chat socket
 * when opened from a push "TOCHAT" message or when the screen is MainActivity or ChatActivity. It
 * then starts the push service for a logged-in user who has not turned notifications off. Each
 * time a subclass screen starts, all of the app's notifications are cleared.
 */
package me.quanerex.goddess.base;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.chat.ChatActivity;
import me.quanerex.goddess.net.tcp.ChatTCPSocket;
import me.quanerex.goddess.net.tcp.ConnectState;
import me.quanerex.goddess.push.PushService;

public abstract  class ConnectionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 从消息中心进入
		 */
		String toChat = getIntent().getStringExtra("from");
  		// The "from" extra marks an entry from the message centre; main and chat screens always
  		// reconnect.
  		if ((toChat != null && toChat.equals("me.quanerex.goddess.push.TOCHAT")) || this instanceof MainActivity
				   || this instanceof ChatActivity
				) {
			ChatTCPSocket chat_tcp_socket = GoddessPlanApplication.getApplication().getChat_tcp_client();

			// A start is only triggered when the socket exists and is neither connected nor
			// connecting, so repeated creates don't launch a second connect.
			if (chat_tcp_socket != null && chat_tcp_socket.getState() != ConnectState.CONNECTED && chat_tcp_socket.getState() != ConnectState.CONNECTING) {
                // 重新连接
                chat_tcp_socket.start();
            }
		}

		UserInformation userInformation = GoddessPlanApplication.getApplication().getUserInformation();

		if (userInformation != null) {
            UserInformation.Setting setting=userInformation.getSetting();
			// A user with no Setting is treated as having notifications on.
			if(setting==null||!setting.isHasNoNotify()){
                PushService.actionStart(this);
		    }
        }
	}
	@Override
    protected void onStart() {
        super.onStart();
        // cancelAll runs on every start, so opening any of these screens removes the notifications
        // already shown.
        NotificationManager mNotifMan = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifMan.cancelAll();
    }
}
