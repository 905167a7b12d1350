/*
 * Returns the Weibo account linked by a bind request: its uid, nickname and URL, all as strings,
 * inside the base response.
 */
package me.quanerex.goddess.bean.http;

public class BindSinaWeiBoResponse
		extends HttpBaseResponse
{
	
	private SinaData data;
	
	public SinaData getData()
	{
		return data;
	}
	
	public void setData( SinaData data )
	{
		this.data = data;
	}
	
	/**
	 * Static nested, so it can be built without an outer response instance.
	 */
	public static class SinaData
	{
		
		private String wb_uid;
		private String wb_nickname;
		private String wb_url;
		
		public String getWb_uid()
		{
			return wb_uid;
		}
		
		public void setWb_uid( String wb_uid )
		{
			this.wb_uid = wb_uid;
		}
		
		public String getWb_nickname()
		{
			return wb_nickname;
		}
		
		public void setWb_nickname( String wb_nickname )
		{
			this.wb_nickname = wb_nickname;
		}
		
		public String getWb_url()
		{
			return wb_url;
		}
		
		public void setWb_url( String wb_url )
		{
			this.wb_url = wb_url;
		}
	}
}
