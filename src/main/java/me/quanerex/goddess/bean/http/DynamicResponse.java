/*
 * Base response whose data is a DynamicData, the dynamic page details.
 */
package me.quanerex.goddess.bean.http;

/**
 * 发表动态返回值
 */
public class DynamicResponse
		extends HttpBaseResponse
{
	
	/**
	 * 创建动态data
	 */
	private DynamicData data;
	
	public DynamicData getData()
	{
		return data;
	}
	
	public void setData( DynamicData data )
	{
		this.data = data;
	}
}
