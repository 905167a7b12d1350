/*
 * Shows a fixed help FAQ as an expandable list. The inner adapter keeps four questions as groups
 * and, in a parallel two-dimensional array, the answer text for each question as that group's
 * children. Group and child views are inflated anew on every call, and the group row's arrow image
 * is chosen from its expanded state. The back image finishes the screen, and onResume and onPause
 * report the page to MobclickAgent.
 */
package me.quanerex.goddess.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;

public class HelpActivity extends BaseActivity {

	private ExpandableListView mEListView;
	
	private ImageView mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.chat_title_room)).setText("帮助");
		mBack = (ImageView)findViewById(R.id.chat_title_back_img);
		findViewById(R.id.chat_title_set_img).setVisibility(View.GONE);
		mEListView = (ExpandableListView) findViewById(R.id.elist);
		// The default group indicator is removed because getGroupView sets its own arrow image
		// from isExpanded.
		mEListView.setGroupIndicator(null);
		mEListView.setAdapter(new MyElistAdapter(this));
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Row i of child holds the answers for group[i], so both arrays must keep the same length and
	 * order; each of the four rows has one answer, so every group shows one child.
	 */
	public class MyElistAdapter extends BaseExpandableListAdapter {

		private String group[] = { "密码忘记了怎么办？", "怎么才能获得入群邀请码？", "我怎么能成为女神？", "充值不到帐怎么办？" },
				child[][] = {
						{ "您可以使用系统自带的取回密码功能。如果该功能不可用，请联系客服解决。" },
						{ "任何一个已经在群内的成员都有资格发放邀请码。如果您身边有这样的朋友，可以向他们索要。您也可以关注我们官方微博的活动，不定期有获得邀请码的机会。" },
						{ "我们会在官方微博公布每一期女神海选的方法，您必须先在海选中获得成为女神的资格，并且需要通过女神计划教主的面试。一旦通过后，您的帐号将自动升级为女神帐号。" },
						{ "如果等了30分钟仍未到帐，可联系客服解决。充值页面右上角有订单记录，您可以向客服提供订单号，以便快速查询。" } };

		private Context context;

		public MyElistAdapter(Context context) {
			this.context = context;
		}
		
		/**
		 * child
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Indexes straight into the arrays, so a position outside them throws
			// ArrayIndexOutOfBoundsException instead of returning null.
			return child[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are the array positions; since the arrays never change, each id stays tied to
			// the same item, which is what hasStableIds reports.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Each call inflates a new row with no parent and does not reuse convertView.
			LinearLayout cLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_elist_child, null);
			TextView textView = (TextView) cLayout.findViewById(R.id.ctv);
			textView.setText(getChild(groupPosition, childPosition).toString());
			return cLayout;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child[groupPosition].length;
		}
		
		/**
		 * group
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return group[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return group.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			RelativeLayout gLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_group, null);
			ImageView iv = (ImageView) gLayout.findViewById(R.id.gpg);
			// enter_03 is set for an open group and enter_02 for a closed one, so the image
			// reflects the state passed in on each call.
			if(isExpanded){
				iv.setImageResource(R.drawable.enter_03);
			}
			else{
				iv.setImageResource(R.drawable.enter_02);
			}
			TextView tv = (TextView) gLayout.findViewById(R.id.gpt);
			tv.setText(getGroup(groupPosition).toString());
			return gLayout;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Answer rows report themselves selectable, so taps on them are handled by the list.
			return true;
		}

	}

}
