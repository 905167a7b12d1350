/*
 * Fetches one user's profile over HTTP, stores it as a friend record and then updates whichever
 * local data the caller's action names. When a message bean is supplied, the constructor collapses
 * lookups for the same sender uid into one pending entry in a static map: later callers join that
 * entry's list and only send a new request if the entry is at least five minutes old. On success
 * each waiting bean gets the friend attached and is passed to the callback, and the entry is
 * removed; on failure the entry stays until it ages out.
 */
package me.quanerex.goddess.bean.tcp.receiver;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.Friend;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.UserInformationResponse;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Logger;
import me.quanerex.goddess.util.Tools;

public class GetUserInformation {
	private Logger log = Logger.getLogger();
	private MsgBean msgBean;
	private BigTableInformation bigTableInformation;
	private String action;
	private int uid;
	private String token;
	private boolean isUpdate;
	private IGetFriendInfoCallback mCallBack = null;
	/**
	 * The request starts from the constructor, so creating an instance is enough; action selects
	 * both whose profile is fetched and what is refreshed afterwards.
	 */
	public GetUserInformation(int uid, String token, MsgBean msgBean, BigTableInformation bigTableInformation, String action ,IGetFriendInfoCallback callBack){
		this.msgBean = msgBean;
		this.bigTableInformation = bigTableInformation;
		this.action = action;
		this.uid = uid;
		this.token = token;

		this.mCallBack = callBack;
		try{
			// Without a message bean there is no sender uid to group by, so the request goes out
			// directly and is not tracked in the map.
			if(msgBean == null){
				getUserInformation();
			}else{
				if (mapHashMap.containsKey(msgBean.getUid()) == false) {
					long currentTimeStamp = System.currentTimeMillis();
					RequestBean requestBean = new RequestBean();
					ArrayList<GetUserInformation> objs = new ArrayList<GetUserInformation>();
					objs.add(this);
					requestBean.getUserInformations = objs;
					requestBean.timestamp = currentTimeStamp;
					getUserInformation();
					log.d("add req requesting1...uid: "+msgBean.getUid());
					mapHashMap.put(msgBean.getUid(), requestBean);
				} else {
					RequestBean requestBean = mapHashMap.get(msgBean.getUid());
					long timeStamp = requestBean.timestamp;
					long currentTimeStamp = System.currentTimeMillis();

					// request again when the pending one is at least five minutes old
					if (currentTimeStamp - timeStamp >= (5 * 60 * 1000)) {
						ArrayList<GetUserInformation> objs = requestBean.getUserInformations;
						objs.add(this);
						requestBean.timestamp = currentTimeStamp;
						getUserInformation();
						log.d("add req requesting2...uid: "+msgBean.getUid());
					} else {
						// A recent request for this uid is still pending, so this instance only
						// waits in the list for its response.
						ArrayList<GetUserInformation> objs = requestBean.getUserInformations;
						objs.add(this);
						log.d("last req requesting...uid: "+msgBean.getUid());
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			getUserInformation();
		}
	}
	
	private void getUserInformation(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", String.valueOf(uid));
		map.put("token", token);
		// For this action the profile fetched is the caller's own (other_uid = uid); otherwise it
		// is the message sender's, which needs msgBean to be non-null.
		if("me.quanerex.goddess.bean.tcp.receiver.userInformation".equals(action)){
			map.put("other_uid", String.valueOf(uid));
		}else{
			map.put("other_uid", String.valueOf(msgBean.getUid()));
		}
		RequestParams params = new RequestParams(map);
		KXShowRestClient.post(Consts.API_USER_INFORMATION, params, new JSONHttpResponseHandler(UserInformationResponse.class){

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if(response.getRet() == 1){
					Friend friend = ((UserInformationResponse) response).getData();
					
					
					if(friend != null){
						DBHelper.getInstance().insertOrUpdateFriendInformation(friend);	
						if(msgBean != null){
							log.d("this uid is: "+msgBean.getUid());
							// Each waiting bean receives the same Friend and is handed to this
							// instance's callback, not to the callback of the instance that queued
							// it.
							RequestBean requestBean = findSameUidReqByUid(msgBean.getUid());
							if(requestBean != null){
								if(requestBean.getUserInformations != null){
									Iterator<GetUserInformation> iter = requestBean.getUserInformations.iterator();
									while(iter.hasNext()){
										GetUserInformation t = iter.next();
										MsgBean msgBean = t.msgBean;
										if(msgBean != null){
											log.d("set user information uid is: "+msgBean.getUid());
											msgBean.setFriend(friend);
											mCallBack.callBack(msgBean);
										}
									}
								}
								// Removing the entry lets the next message from this uid start a
								// new request.
								delSameUidReqByUid(msgBean.getUid());
							}
						}
						// action decides the follow-up: the own-profile case copies face and
						// nickname into the stored user, while the other cases update the table
						// row and/or refresh the UI.
						if(action.equals("me.quanerex.goddess.bean.tcp.receiver.userInformation")){
							UserInformation u = GoddessPlanApplication.getApplication().getUserInformation();
							u.setUserface(friend.getUserface());
							u.setNickname(friend.getNickname());
							DBHelper.getInstance().updateUserInformation(u);
						}else if(action.equals("me.quanerex.goddess.bean.tcp.receiver.GroupMsgResponse")){
							MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter(CMDBean.ACTION_REFRESH_UI));
						} else if(action.equals("me.quanerex.goddess.bean.tcp.receiver.UserMsgResponse")){
							Tools.copyFriendToBigTableInformation(friend, bigTableInformation);
							DBHelper.getInstance().updateDataFlashToDatabase(bigTableInformation);
							// When the bean's sendertype is 1 the table row is still updated, but
							// no UI refresh is sent.
							if(msgBean.getSendertype() != 1){
								MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter(CMDBean.ACTION_REFRESH_UI));
							}
						}else if(action.equals("me.quanerex.goddess.bean.tcp.receiver.OFFMSGResponse_PR") || action.equals("me.quanerex.goddess.bean.tcp.receiver.OFFMSGResponse_PU")){
							if (bigTableInformation != null) {
								Tools.copyFriendToBigTableInformation(friend, bigTableInformation);
								
								DBHelper.getInstance().updateDataFlashToDatabase(bigTableInformation);
							}
							MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter(CMDBean.ACTION_REFRESH_UI));
						}else if(action.equals("me.quanerex.goddess.bean.tcp.receiver.GroupInformation")){
							if (bigTableInformation != null) {
								Tools.copyFriendToBigTableInformation(friend, bigTableInformation);
								
								DBHelper.getInstance().updateDataFlashToDatabase(bigTableInformation);
							}
							MessageObserver.getInstance().notifyDataChanged(null,
									new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.GroupInformation"));
						}
					}
				}
			}
			
			@Override
			public void onFailure(String error) {
				super.onFailure(error);
			}
		});
	}
	
	/* uid 相同请求*/
	private static HashMap<Integer, RequestBean> mapHashMap = new HashMap<Integer, RequestBean>();
	/* uid 相同请求
	 * 存放get同一个uid的用户信息的请求，请求成功后从hashmap中移除*/
	public class RequestBean{
		/**
		 * Instances waiting on the same uid, and when the latest request for that uid was sent.
		 */
		public ArrayList<GetUserInformation> getUserInformations;
		public long timestamp;
	}
	
	private RequestBean findSameUidReqByUid(int uid) {
		if (mapHashMap.containsKey(uid)) {
			return mapHashMap.get(uid);
		} else {
			return null;
		}
	}
	/**
	 * Removes the map entry for uid if present; a missing key is a no-op.
	 */
	private void delSameUidReqByUid(int uid) {
		boolean has = false;
		Iterator<Map.Entry<Integer, RequestBean>> iter = mapHashMap.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<Integer, RequestBean> entry = iter.next();
			Integer key = entry.getKey();
			if(key.equals(uid)) {
				has = true;
				break;
			}
		}
		if(has){
			mapHashMap.remove(uid);
		}
	}
}
