/*
 * A page of posts: the base response wraps a list of DynamicReplyData and a has_more int flag.
 */
package me.quanerex.goddess.bean.http;

import java.util.ArrayList;

public class DynamiclistResponse
		extends HttpBaseResponse
{
	
	private Dynamiclist data;
	
	public Dynamiclist getData()
	{
		return data;
	}
	
	public void setData( Dynamiclist data )
	{
		this.data = data;
	}
	
	/**
	 * Non-static inner class, so instances need an enclosing DynamiclistResponse.
	 */
	public class Dynamiclist
	{
		
		private int has_more;
		private ArrayList<DynamicReplyData> reply_data;
		
		public int getHas_more()
		{
			return has_more;
		}
		
		public void setHas_more( int has_more )
		{
			this.has_more = has_more;
		}
		
		public ArrayList<DynamicReplyData> getReply_data()
		{
			return reply_data;
		}
		
		public void setReply_data( ArrayList<DynamicReplyData> reply_data )
		{
			this.reply_data = reply_data;
		}
		
	}
}
