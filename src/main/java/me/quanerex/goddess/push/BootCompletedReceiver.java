/*
 * On a broadcast, reads the cached user information and starts the push service unless the user's
 * setting asks for no notifications. If there is no user information at all, nothing is started.
 */
package me.quanerex.goddess.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.util.Logger;

/**
 * 系统启动的时候进行的操作
 * 
 */
public class BootCompletedReceiver extends BroadcastReceiver {
	
	private Logger log = Logger.getLogger();

	@Override
	public void onReceive(Context context, Intent intent) {
		// 读本地保存的userinformation
		UserInformation user_info = GoddessPlanApplication.getApplication().getUserInformation();
		log.i(user_info);
		if (user_info != null) {
			// A null setting counts as notifications allowed, so the service still starts in that
			// case.
			UserInformation.Setting setting = user_info.getSetting();
			log.i(setting);
			// 如果设置了 不接受消息通知，则不启动 通知服务。
			if ((setting == null) || (setting != null && !setting.isHasNoNotify())) {
				log.i("pushservice.start");
				PushService.actionStart(context);
			}
		}
	}

}
