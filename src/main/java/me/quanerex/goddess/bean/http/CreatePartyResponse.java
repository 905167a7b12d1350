/*
 * Base response carrying one int, the new party's id, inside a nested data object.
 */
package me.quanerex.goddess.bean.http;

/**
 * 创建派对回复 response
 */
public class CreatePartyResponse
		extends HttpBaseResponse
{
	
	private PartyData data;
	
	public PartyData getData()
	{
		return data;
	}
	
	public void setData( PartyData data )
	{
		this.data = data;
	}
	
	public class PartyData
	{
		
		/**
		 * party_id 派对id
		 */
		private int party_id;
		
		/**
		 * Returns 0 when party_id was never set.
		 */
		public int getParty_id()
		{
			return party_id;
		}
		
		public void setParty_id( int party_id )
		{
			this.party_id = party_id;
		}
	}
}
