/*
 * Converts group and private chat messages received over TCP into the common MsgBean shape,
 * copying fields, prefixing link-style message text with a scheme and turning the sender's
 * coordinates into a display distance. getDistance reads the current user's own coordinates from
 * the application and hands both points to GetDistance, which returns metres on a sphere; the
 * result is rounded to tenths of a kilometre.
 */
package me.quanerex.goddess.bean.tcp.receiver;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.GroupMsg;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.common.UserMsg;

public class CommonMsgResponse {
	/**
	 * Marks the bean as received (send 1) and not private; the group id comes from the message,
	 * not from the sender uid.
	 */
	public static MsgBean doGroupMsgToMsgBean(GroupMsg groupMsg){
		MsgBean msgBean = new MsgBean();
		msgBean.setUid(groupMsg.getUid());
		msgBean.setGroupId(groupMsg.getGroupid());
		msgBean.setSend(1);
		msgBean.setPrivate(false);
		msgBean.setSender_role(groupMsg.getSender_role());
		msgBean.setTimeStamp(groupMsg.getTimeline());
		int msgType = groupMsg.getStyle();
		msgBean.setLink(groupMsg.getLink());
		msgBean.setImg(groupMsg.getImg());
		msgBean.setVoice(groupMsg.getVoice());
		msgBean.setNickName(groupMsg.getNickname());
		msgBean.setMsgType(msgType);
		if(msgType ==2 || msgType == 1){
			String message = groupMsg.getMsg();
			message = "http://" + message;
			msgBean.setMsg(message);
		}else{
			msgBean.setMsg(groupMsg.getMsg());
		}
		msgBean.setMsgId(groupMsg.getMsgid());
		msgBean.setRemark(groupMsg.getRemark());
		String dis  = getDistance(groupMsg.getX_y());
		msgBean.setDistance(dis);
		msgBean.setGoto_type(groupMsg.getGoto_type());
		// The client timestamp is a string; a null or non-numeric value makes Long.valueOf throw,
		// and the local time falls back to 0.
		try{
			msgBean.setLocalTime(Long.valueOf(groupMsg.getTimestamp()));
		}catch(Exception e){
			msgBean.setLocalTime(0l);
		}
		msgBean.setLocalId(groupMsg.getMymsgid());
		return msgBean;
	}
	
	public static MsgBean doUserMsgToMsgBean(UserMsg userMsg){
		MsgBean msgBean = new MsgBean();
		msgBean.setUid(userMsg.getUid());
		// For a private message the sender uid doubles as the group id, so the conversation id
		// equals the other user's uid.
		msgBean.setGroupId(userMsg.getUid());
		msgBean.setSend(1);
		msgBean.setTimeStamp(userMsg.getTimeline());
		msgBean.setMsgId(userMsg.getMsgid());
		msgBean.setNickName(userMsg.getNickname());
		int msgType = userMsg.getStyle();
		msgBean.setMsgType(msgType);
		if(msgType ==2 || msgType == 1){
			String message = userMsg.getMsg();
			message = "http://" + message;
			msgBean.setMsg(message);
		}else{
			msgBean.setMsg(userMsg.getMsg());
		}
		msgBean.setRemark(userMsg.getRemark());
		msgBean.setPrivate(true);
		msgBean.setSendertype(userMsg.getSendertype());
		msgBean.setLink(userMsg.getLink());
		msgBean.setImg(userMsg.getImg());
		msgBean.setVoice(userMsg.getVoice());
		String dis  = getDistance(userMsg.getX_y());
		msgBean.setDistance(dis);
		msgBean.setGoto_type(userMsg.getGoto_type());
		msgBean.setGift_status(1);
		try{
			msgBean.setLocalTime(Long.valueOf(userMsg.getTimestamp()));
		}catch(Exception e){
			msgBean.setLocalTime(0l);
		}
		msgBean.setLocalId(userMsg.getMymsgid());
		return msgBean;
	}
	
	/**
	 * Expects "longitude:latitude" strings for both users and returns the default text when either
	 * is null or empty, or when any part is absent or fails to parse, since the catch leaves s
	 * untouched.
	 */
	private static String getDistance(String locationStr){
		String s = "未知";
		if(locationStr == null || "".equals(locationStr)){
			return s;
		}
		String[] user = locationStr.split(":");
		UserInformation info = GoddessPlanApplication.getApplication().getUserInformation();
		String selfStr = info.getX_y();
		if(selfStr == null || "".equals(selfStr)){			
			return s;
		}
		
		String[] self = selfStr.split(":");
		
		try{
			double longitude = Double.parseDouble(user[0]);
			double lagitude = Double.parseDouble(user[1]);
			double self_longitude = Double.parseDouble(self[0]);
			double self_lagitude = Double.parseDouble(self[1]);
			int dis = (int) GetDistance(lagitude, longitude, self_lagitude, self_longitude);
			// dis is whole metres; above 140 it is rounded half-up to tenths of a km, e.g. 1234 →
			// (1234+50)/100 = 12 → 1.2km, and anything up to 140 shows as 0.1km.
			if(dis > 140){
				int dis_1 = (dis + 50) / 100;
				float dis_2 = dis_1 / 10f;
				s = dis_2 + "km";
			}else{
				s = "0.1km";
			}
		}catch(Exception e){
			
		}
		return s;
	}
	
	/**
	 * Returns the distance along the surface in metres: each point is placed on a sphere of radius
	 * 6378137, the straight chord between them is measured, and the law of cosines turns the chord
	 * into the central angle, which is multiplied by the radius. Latitude comes before longitude
	 * in the arguments.
	 */
	public static double GetDistance(double lat1, double lng1, double lat2,
			double lng2) {
		double er = 6378137;
		double radlat1 = (Math.PI * lat1 / 180.0f);
		double radlat2 = (Math.PI * lat2 / 180.0f);
		// now long.
		double radlong1 = (Math.PI * lng1 / 180.0f);
		double radlong2 = (Math.PI * lng2 / 180.0f);
		// Latitude becomes the polar angle from the north pole, e.g. 30° north gives π/2 − π/6 =
		// π/3; negative longitudes are shifted into 0..2π.
		if (radlat1 < 0)
			radlat1 = Math.PI / 2 + Math.abs(radlat1);// south
		else if (radlat1 > 0)
			radlat1 = Math.PI / 2 - Math.abs(radlat1);// north
		if (radlong1 < 0)
			radlong1 = Math.PI * 2 - Math.abs(radlong1);// west
		if (radlat2 < 0)
			radlat2 = Math.PI / 2 + Math.abs(radlat2);// south
		else if (radlat2 > 0)
			radlat2 = Math.PI / 2 - Math.abs(radlat2);// north
		if (radlong2 < 0)
			radlong2 = Math.PI * 2 - Math.abs(radlong2);// west
		// spherical coordinates x=r*cos(ag)sin(at),
		// y=r*sin(ag)*sin(at), z=r*cos(at)
		// zero ag is up so reverse lat
		double x1 = er * Math.cos(radlong1) * Math.sin(radlat1);
		double y1 = er * Math.sin(radlong1) * Math.sin(radlat1);
		double z1 = er * Math.cos(radlat1);
		double x2 = er * Math.cos(radlong2) * Math.sin(radlat2);
		double y2 = er * Math.sin(radlong2) * Math.sin(radlat2);
		double z2 = er * Math.cos(radlat2);
		double d = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)
				+ (z1 - z2) * (z1 - z2));
		// side, side, side, law of cosines and arccos
		double theta = Math.acos((er * er + er * er - d * d) / (2 * er * er));
		double dist = theta * er;
		return dist;

	}
}
