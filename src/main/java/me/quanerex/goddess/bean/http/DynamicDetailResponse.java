package me.quanerex.goddess.bean.http;

/**
 * 动态评论详情
 */
public class DynamicDetailResponse
		extends HttpBaseResponse
{
	
	/**
	 * Null when the detail is missing.
	 */
	private DynamicReplyData data;
	
	public DynamicReplyData getData()
	{
		return data;
	}
	
	public void setData( DynamicReplyData data )
	{
		this.data = data;
	}
}
