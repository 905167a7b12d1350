/*
 * Holds a list of comment records returned by a request. Each record pairs sender, receiver, main
 * and manager user ids with text, image and voice paths, a type, a status and two counters. The
 * ids, counters and time stay strings, as received, while width and height are ints; getters and
 * setters only read and replace fields.
 */
package me.quanerex.goddess.bean.http;

import java.util.ArrayList;

public class AnchorResponse
		extends HttpBaseResponse
{
	
	/**
	 * Null until setData is called, so callers must check before iterating.
	 */
	private ArrayList<Anchor> data;
	
	public ArrayList<Anchor> getData()
	{
		return data;
	}
	
	public void setData( ArrayList<Anchor> data )
	{
		this.data = data;
	}
	
	/**
	 * Non-static inner class, so it can only be created with an enclosing AnchorResponse instance.
	 */
	public class Anchor
	{
		
		private String comment_id;
		private String send_uid;
		private String main_uid;
		private String manager_uid;
		private String receive_uid;
		/**
		 * Two comment ids besides comment_id, kept as they are received; nothing here checks or
		 * links them to each other.
		 */
		private String reply_comment_id;
		private String main_comment_id;
		private String content;
		private String img_path;
		private String voice_path;
		private String type;
		private String status;
		/**
		 * Counters are text, so convert before doing arithmetic, e.g. "12" needs Integer.parseInt
		 * to become 12.
		 */
		private String recomment_num;
		private String repraise_num;
		private String time;
		/**
		 * Primitive ints, so unlike the string fields they read as 0 rather than null when never
		 * set.
		 */
		private int width;
		private int height;
		
		public String getComment_id()
		{
			return comment_id;
		}
		
		public void setComment_id( String comment_id )
		{
			this.comment_id = comment_id;
		}
		
		public String getSend_uid()
		{
			return send_uid;
		}
		
		public void setSend_uid( String send_uid )
		{
			this.send_uid = send_uid;
		}
		
		public String getMain_uid()
		{
			return main_uid;
		}
		
		public void setMain_uid( String main_uid )
		{
			this.main_uid = main_uid;
		}
		
		public String getManager_uid()
		{
			return manager_uid;
		}
		
		public void setManager_uid( String manager_uid )
		{
			this.manager_uid = manager_uid;
		}
		
		public String getReceive_uid()
		{
			return receive_uid;
		}
		
		public void setReceive_uid( String receive_uid )
		{
			this.receive_uid = receive_uid;
		}
		
		public String getReply_comment_id()
		{
			return reply_comment_id;
		}
		
		public void setReply_comment_id( String reply_comment_id )
		{
			this.reply_comment_id = reply_comment_id;
		}
		
		public String getMain_comment_id()
		{
			return main_comment_id;
		}
		
		public void setMain_comment_id( String main_comment_id )
		{
			this.main_comment_id = main_comment_id;
		}
		
		public String getContent()
		{
			return content;
		}
		
		public void setContent( String content )
		{
			this.content = content;
		}
		
		public String getImg_path()
		{
			return img_path;
		}
		
		public void setImg_path( String img_path )
		{
			this.img_path = img_path;
		}
		
		public String getVoice_path()
		{
			return voice_path;
		}
		
		public void setVoice_path( String voice_path )
		{
			this.voice_path = voice_path;
		}
		
		public String getType()
		{
			return type;
		}
		
		public void setType( String type )
		{
			this.type = type;
		}
		
		public String getStatus()
		{
			return status;
		}
		
		public void setStatus( String status )
		{
			this.status = status;
		}
		
		public String getRecomment_num()
		{
			return recomment_num;
		}
		
		public void setRecomment_num( String recomment_num )
		{
			this.recomment_num = recomment_num;
		}
		
		public String getRepraise_num()
		{
			return repraise_num;
		}
		
		public void setRepraise_num( String repraise_num )
		{
			this.repraise_num = repraise_num;
		}
		
		public String getTime()
		{
			return time;
		}
		
		public void setTime( String time )
		{
			this.time = time;
		}
		
		public int getWidth()
		{
			return width;
		}
		
		public void setWidth( int width )
		{
			this.width = width;
		}
		
		public int getHeight()
		{
			return height;
		}
		
		public void setHeight( int height )
		{
			this.height = height;
		}
	}
}
