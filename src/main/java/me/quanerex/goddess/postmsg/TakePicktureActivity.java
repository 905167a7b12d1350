/*
 * Activity that only runs the BaseActivity creation step and adds no layout or state of its own.
 */
package me.quanerex.goddess.postmsg;

import android.os.Bundle;

import me.quanerex.goddess.base.BaseActivity;

public class TakePicktureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
