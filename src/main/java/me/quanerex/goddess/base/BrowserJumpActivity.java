/*
 * Handles a link opened from the web by reading goto_type from the intent's data URI. It then
 * forwards to the main screen, a person's dynamic page or a party page, and finishes. A first pass
 * drops back to the main screen when the user is not logged in or a required id is absent. A
 * second pass builds the intent, falling back to the main screen when the party id is not a
 * number.
 */
package me.quanerex.goddess.base;

import android.content.Intent;
import android.os.Bundle;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.party.PartyConditionActivity;

public class BrowserJumpActivity extends BaseActivity{
	/**
	 * Extra key put as true on every forwarded intent so the target knows it was started from the
	 * web.
	 */
	public static String FROM_WEB ="start_app_from_web";
	private int goto_type = 0;//0为主界面 1为个人动态 2为party
	/**动态跳转所用的常量**/
	class GOTOTYPE{
		public static final int MAINACTIVITY= 0;
		public static final int DYANMICPERSIONACTIVITY= 1;
		public static final int PARYTYCONDIFITYACTIVITY = 2;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing data URI, a missing parameter (tmp is null) or a non-numeric value all throw,
		// and the catch falls back to the main screen.
		try{
			String tmp = getIntent().getData().getQueryParameter("goto_type");
			if(tmp.equals(""))
				goto_type = 0;
			else
				goto_type = Integer.valueOf(tmp);
		}catch(Exception ex){
			goto_type = 0;
		}
		
		//没有登录时直接跳到主界面
		if(GoddessPlanApplication.getApplication().getUserInformation()==null)
			goto_type = 0;
		//参数缺失时回到主界面，防止闪退
		switch(goto_type){
			case GOTOTYPE.DYANMICPERSIONACTIVITY:
				String dymicpersonid = getIntent().getData().getQueryParameter("other_uid");
				if("".equals(dymicpersonid)||dymicpersonid==null){
					goto_type = 0;
				}
				break;
			case GOTOTYPE.PARYTYCONDIFITYACTIVITY:
				String group_id = getIntent().getData().getQueryParameter("gid");
				if("".equals(group_id)||group_id==null){
					goto_type = 0;
				}
				break;
			default:
				break;
		}
		 Intent i = new Intent();
         // NEW_TASK with CLEAR_TOP lets the target start cleanly from the link and drops
         // activities above an existing copy of it.
         i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         i.putExtra(FROM_WEB, true); 
		// Second pass: any value other than 1 or 2 lands on MainActivityProxy. For example,
		// goto_type=2&gid=abc passes the empty check but fails parseInt, so it also goes to
		// MainActivityProxy.
		switch(goto_type){
			case GOTOTYPE.DYANMICPERSIONACTIVITY:
				String other_uif = getIntent().getData().getQueryParameter("other_uid");
				i.setClass(this, DynamicPersonActivity.class);
				i.putExtra("otheruid", other_uif);
				i.putExtra("persontag", false);
				startActivity(i);
				break;
			case GOTOTYPE.MAINACTIVITY:
				i.setClass(this, MainActivityProxy.class);
				startActivity(i);
				break;
			case GOTOTYPE.PARYTYCONDIFITYACTIVITY:
				//加入gid相关判断
				String group_id = getIntent().getData().getQueryParameter("gid");
				i.setClass(this, PartyConditionActivity.class);
				try{
					i.putExtra("group_id", Integer.parseInt(group_id));
					startActivity(i);
				}catch(Exception ex){
					i.setClass(this, MainActivityProxy.class);
					startActivity(i);
				}
				break;
			default:
				i.setClass(this, MainActivityProxy.class);
				startActivity(i);
				break;
		}
		// This screen only routes, so it always finishes after starting the target.
		finish();
	}
}
