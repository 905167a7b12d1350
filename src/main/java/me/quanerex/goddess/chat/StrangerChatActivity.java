/*
 * Hosts a ChatListFragment built with newInstance(true). The fragment is added only on a fresh
 * start, because after recreation the fragment manager restores the one it had, and adding again
 * would stack a second copy.
 */
package me.quanerex.goddess.chat;

import android.os.Bundle;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;

/**
 * 陌生人私聊列表：聊天列表里把陌生人的私聊归在一起，点开后在这里列出。
 * 列表空了时 ChatListFragment 会结束本页。
 */
public class StrangerChatActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stranger_chat_layout);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.stranger_chat_fragment_layout, ChatListFragment.newInstance(true))
					.commit();
		}
	}
}
