/*
 * A page of reply messages: the base response wraps a list of DynamicReplymsg and a has_more int
 * flag.
 */
package me.quanerex.goddess.bean.http;

import java.util.ArrayList;

public class DynamicReplymsglistResponse
		extends HttpBaseResponse
{
	
	private DynamicReplymsglist data;
	
	public DynamicReplymsglist getData()
	{
		return data;
	}
	
	public void setData( DynamicReplymsglist data )
	{
		this.data = data;
	}
	
	/**
	 * Non-static inner class; has_more is 0 and reply_msgs null until set.
	 */
	public class DynamicReplymsglist
	{
		
		private ArrayList<DynamicReplymsg> reply_msgs;
		private int has_more;
		
		public ArrayList<DynamicReplymsg> getReply_msgs()
		{
			return reply_msgs;
		}
		
		public void setReply_msgs( ArrayList<DynamicReplymsg> reply_msgs )
		{
			this.reply_msgs = reply_msgs;
		}
		
		public int getHas_more()
		{
			return has_more;
		}
		
		public void setHas_more( int has_more )
		{
			this.has_more = has_more;
		}
	}
}
