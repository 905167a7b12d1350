/*
 * Pairs the base response with a single DynamicReplymsg record.
 */
package me.quanerex.goddess.bean.http;

public class CommentRelpyResponse
		extends HttpBaseResponse
{
	
	/**
	 * 返回回复的评论详情
	 */
	private DynamicReplymsg data;
	
	public DynamicReplymsg getData()
	{
		return data;
	}
	
	public void setData( DynamicReplymsg data )
	{
		this.data = data;
	}
}
