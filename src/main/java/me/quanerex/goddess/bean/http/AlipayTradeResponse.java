/*
 * Wraps the payload of an Alipay trade request: the base response plus four strings for the
 * signing data, the signature, its type and a signing URL, each stored and returned unchanged.
 */
package me.quanerex.goddess.bean.http;

public class AlipayTradeResponse
		extends HttpBaseResponse
{
	
	private Alipay data;
	
	public Alipay getData()
	{
		return data;
	}
	
	public void setData( Alipay data )
	{
		this.data = data;
	}
	
	/**
	 * Non-static inner class; every instance holds a reference to an enclosing response.
	 */
	public class Alipay
	{
		
		private String sign_data;
		private String sign;
		private String sign_type;
		private String signurl;
		
		public String getSign_data()
		{
			return sign_data;
		}
		
		public void setSign_data( String sign_data )
		{
			this.sign_data = sign_data;
		}
		
		public String getSign()
		{
			return sign;
		}
		
		public void setSign( String sign )
		{
			this.sign = sign;
		}
		
		public String getSign_type()
		{
			return sign_type;
		}
		
		public void setSign_type( String sign_type )
		{
			this.sign_type = sign_type;
		}
		
		public String getSignurl()
		{
			return signurl;
		}
		
		public void setSignurl( String signurl )
		{
			this.signurl = signurl;
		}
	}
}
