/*
 * Carries the reply to posting a photo entry: the inherited base response plus a data object whose
 * only content is the list of picture records.
 */
package me.quanerex.goddess.bean.http;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 发表图片动态 response
 */
public class AddPhotoResponse
		extends HttpBaseResponse
		implements Serializable
{
	
	private AddPhoto data;
	
	public AddPhoto getData()
	{
		return data;
	}
	
	public void setData( AddPhoto data )
	{
		this.data = data;
	}
	
	/**
	 * Non-static inner class, so each instance belongs to an enclosing AddPhotoResponse.
	 */
	public class AddPhoto
			implements Serializable
	{
		
		private ArrayList<DynamicUserPics> user_pics;
		
		public ArrayList<DynamicUserPics> getUser_pics()
		{
			return user_pics;
		}
		
		public void setUser_pics( ArrayList<DynamicUserPics> user_pics )
		{
			this.user_pics = user_pics;
		}
	}
}
