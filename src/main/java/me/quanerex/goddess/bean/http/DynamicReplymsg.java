/*
 * One reply message: ids for the reply and the comment it answers, sender and receiver uids with
 * nicknames, a type code, the text and the send time. Ids and uids are ints, so an unset one reads
 * as 0, while nicknames, text and time are strings and read as null when unset. It implements
 * Serializable, which lets it sit in the serializable reply lists of DynamicReplyData.
 */
package me.quanerex.goddess.bean.http;

import java.io.Serializable;

/**
 * 评论信息
 */
public class DynamicReplymsg
		implements Serializable
{
	
	/**
	 * reply_comment_id 回复评论id
	 */
	private int reply_comment_id;
	
	/**
	 * reply_id 回复id
	 */
	private int reply_id;
	/**
	 * 发送者uid
	 */
	private int sender_uid;
	/**
	 * 发送者 昵称
	 */
	private String sender_nickname;
	/**
	 * 回复类型 1：回复文章 2：评论 别人 3：讨论组内回复
	 */
	private int reply_msg_type;
	/**
	 * 回复信息
	 */
	private String send_msg;
	/**
	 * 接受者uid
	 */
	private int reciver_uid;
	/**
	 * 接收者 昵称
	 */
	private String reciver_nickname;
	/**
	 * 发送时间
	 */
	private String send_time;
	
	public int getReply_comment_id()
	{
		return reply_comment_id;
	}
	
	public void setReply_comment_id( int reply_comment_id )
	{
		this.reply_comment_id = reply_comment_id;
	}
	
	public int getReply_id()
	{
		return reply_id;
	}
	
	public void setReply_id( int reply_id )
	{
		this.reply_id = reply_id;
	}
	
	public int getSender_uid()
	{
		return sender_uid;
	}
	
	public void setSender_uid( int sender_uid )
	{
		this.sender_uid = sender_uid;
	}
	
	public String getSender_nickname()
	{
		return sender_nickname;
	}
	
	public void setSender_nickname( String sender_nickname )
	{
		this.sender_nickname = sender_nickname;
	}
	
	/**
	 * Returns the type code as stored; nothing here keeps it within the values documented on the
	 * field.
	 */
	public int getReply_msg_type()
	{
		return reply_msg_type;
	}
	
	public void setReply_msg_type( int reply_msg_type )
	{
		this.reply_msg_type = reply_msg_type;
	}
	
	public String getSend_msg()
	{
		return send_msg;
	}
	
	public void setSend_msg( String send_msg )
	{
		this.send_msg = send_msg;
	}
	
	public int getReciver_uid()
	{
		return reciver_uid;
	}
	
	public void setReciver_uid( int reciver_uid )
	{
		this.reciver_uid = reciver_uid;
	}
	
	public String getReciver_nickname()
	{
		return reciver_nickname;
	}
	
	public void setReciver_nickname( String reciver_nickname )
	{
		this.reciver_nickname = reciver_nickname;
	}
	
	public String getSend_time()
	{
		return send_time;
	}
	
	public void setSend_time( String send_time )
	{
		this.send_time = send_time;
	}
}
