/*
 * Fetches several profiles in one HTTP call, saves each as a friend record, attaches each to every
 * supplied message bean whose uid matches, and then sends one UI refresh. Nothing is sent until
 * requestUserInformation is called.
 */
package me.quanerex.goddess.bean.tcp.receiver;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.bean.common.Friend;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.UserInformationsResponse;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Logger;

public class GetUserInformations{
	private Logger log = Logger.getLogger();
	private ArrayList<MsgBean> msgBeans;
	private String uids;
	private String token;
	private int uid;
	
	public GetUserInformations(int uid, String uids, String token,ArrayList<MsgBean> msgBeans){
		this.msgBeans = msgBeans;
		this.uids = uids;
		this.token = token;
		this.uid = uid;
	}

	public void requestUserInformation(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", String.valueOf(uid));
		map.put("token", token);
		// uids is sent as the caller built it; it is not split or checked here.
		map.put("other_uids", uids);
		
		log.d("request uids: "+uids);
		
		RequestParams params = new RequestParams(map);
		KXShowRestClient.post(Consts.API_USER_INFORMATIONS, params, new JSONHttpResponseHandler(UserInformationsResponse.class){

			@Override
			public void onSuccess(HttpBaseResponse response) {
				UserInformationsResponse userInformationsResponse = (UserInformationsResponse) response;
				ArrayList<Friend> friends = userInformationsResponse.getData();
				if(friends != null){
					for(Friend friend : friends){
						DBHelper.getInstance().insertOrUpdateFriendInformation(friend);
						// Matching is by uid, so several beans from the same sender all get the
						// same Friend; with n friends and m beans this makes n×m comparisons.
						for(MsgBean msgBean : msgBeans){
							if(msgBean.getUid() == friend.getUid()){
								msgBean.setFriend(friend);
							}
						}
					}
					// One refresh is sent after the whole list, and none when data is null.
					MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter(CMDBean.ACTION_REFRESH_UI));
				}
			}
			
			@Override
			public void onFailure(String error) {
				super.onFailure(error);
			}
		});
	}

}
