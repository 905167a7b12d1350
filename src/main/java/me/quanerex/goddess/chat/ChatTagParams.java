/*
 * Mutable holder, with getters and setters, for one chat message's display values: type, position,
 * picture path, voice file path and length text, a side flag, a local message id, and the voice
 * icon, duration label and unread icon views. It has no logic, and each setter stores its argument
 * unchanged.
 */
package me.quanerex.goddess.chat;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds ImageView and TextView references, so an instance keeps those views reachable for as long
 * as it is referenced.
 */
public class ChatTagParams {
	private int msgType;//类型
	private int pos;//位置
	private String photoPath;//图片路径
	private ImageView soundImg;//声音图标
	private TextView soundTimeTv;//声音时长
	private String soundUriPath;//声音路径
	private ImageView unreadImg;//未读的图标
	private int leftOrRight;//左右
	private String voiceLong;//音频时间;
	private long localId;//消息id;
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	public String getPhotoPath() {
		return photoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	public ImageView getSoundImg() {
		return soundImg;
	}
	public void setSoundImg(ImageView soundImg) {
		this.soundImg = soundImg;
	}
	public TextView getSoundTimeTv() {
		return soundTimeTv;
	}
	public void setSoundTimeTv(TextView soundTimeTv) {
		this.soundTimeTv = soundTimeTv;
	}
	public String getSoundUriPath() {
		return soundUriPath;
	}
	public void setSoundUriPath(String soundUriPath) {
		this.soundUriPath = soundUriPath;
	}
	public ImageView getUnreadImg() {
		return unreadImg;
	}
	public void setUnreadImg(ImageView unreadImg) {
		this.unreadImg = unreadImg;
	}
	public int getLeftOrRight() {
		return leftOrRight;
	}
	public void setLeftOrRight(int leftOrRight) {
		this.leftOrRight = leftOrRight;
	}
	public String getVoiceLong() {
		return voiceLong;
	}
	public void setVoiceLong(String voiceLong) {
		this.voiceLong = voiceLong;
	}
	public long getLocalId() {
		return localId;
	}
	public void setLocalId(long localId) {
		this.localId = localId;
	}
	
	
}
