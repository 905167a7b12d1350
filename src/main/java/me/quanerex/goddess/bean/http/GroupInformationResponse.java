/*
 * Base response whose data is a GroupInformation from the common bean package; getter and setter
 * pass it through unchanged.
 */
package me.quanerex.goddess.bean.http;

import me.quanerex.goddess.bean.common.GroupInformation;

public class GroupInformationResponse
		extends HttpBaseResponse
{
	
	private GroupInformation data;
	
	public GroupInformation getData()
	{
		return data;
	}
	
	public void setData( GroupInformation data )
	{
		this.data = data;
	}
}
