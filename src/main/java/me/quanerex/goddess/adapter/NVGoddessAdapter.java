/*
 * List adapter whose rows each show up to two users side by side, fed by a list of inner lists
 * where one inner list is one row. getView reuses row views through a Holder kept in the view tag.
 * It fills the left slot from element 0 and the right slot from element 1, and hides the right
 * slot when the row has only one user. Only the first row shows the cover image, standing in for a
 * list header. Tapping a slot's item image runs OnClick, which opens DynamicPersonActivity with
 * that user's profile fields as extras.
 */
package me.quanerex.goddess.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.http.NVGoddessHttpResponse;
import me.quanerex.goddess.bean.http.NVGoddessHttpResponse.NVGoddess;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.util.BitmapTools;

public class NVGoddessAdapter extends BaseAdapter {
	private MainActivity mActivity;
	/**
	 * One outer entry per row; only the first two users of each inner list are ever shown.
	 */
	private ArrayList<ArrayList<NVGoddess>> list;
	private ImageLoader mLoader;
	/**
	 * Round-corner display options built once in the constructor and shared by both avatar slots
	 * of every row.
	 */
	DisplayImageOptions options = null;

	public NVGoddessAdapter(MainActivity mActivity,
			ArrayList<ArrayList<NVGoddess>> list) {
		this.mActivity = mActivity;
		this.list = list;
		this.mLoader = ImageLoader.getInstance();
		options = BitmapTools.getRoundImgOpt(R.drawable.group_loading_2, 10);

	}

	@Override
	public int getCount() {
		// Counts rows, not users: users grouped as [2, 2, 1] give 3.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole inner list for the row, not a single user.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views are inflated and looked up only when no recycled row is passed in; later binds
		// read the cached Holder from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_goddess, null);
			holder.authinfo1 = (EmojiconTextView) convertView
					.findViewById(R.id.authinfo_1);
			holder.imageView1 = (ImageView) convertView
					.findViewById(R.id.quanerex_headimg_01);
			holder.name1 = (EmojiconTextView) convertView
					.findViewById(R.id.groupname_1);
			holder.regaddr1 = (TextView) convertView
					.findViewById(R.id.regaddr_1);
			holder.likenum1 = (TextView) convertView
					.findViewById(R.id.likenum_1);
			holder.item1 = (ImageView) convertView.findViewById(R.id.item_1);
			holder.layout2 = (LinearLayout) convertView
					.findViewById(R.id.layout2);
			holder.item2 = (ImageView) convertView.findViewById(R.id.item_2);
			holder.authinfo2 = (EmojiconTextView) convertView
					.findViewById(R.id.authinfo_2);
			holder.imageView2 = (ImageView) convertView
					.findViewById(R.id.group_headimg_2);
			holder.name2 = (EmojiconTextView) convertView
					.findViewById(R.id.groupname_2);
			holder.regaddr2 = (TextView) convertView
					.findViewById(R.id.regaddr_2);
			holder.likenum2 = (TextView) convertView
					.findViewById(R.id.likenum_2);
			holder.coverimg = (ImageView) convertView
					.findViewById(R.id.coverimg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 模拟头部视图
		if (position == 0) {
			holder.coverimg.setVisibility(View.VISIBLE);
		} else {
			holder.coverimg.setVisibility(View.INVISIBLE);
		}

		ArrayList<NVGoddess> users = list.get(position);
		// An empty inner list skips all binding, so the row keeps whatever a recycled view showed
		// before.
		if (users.size() > 0) {
			mLoader.displayImage(users.get(0).getUserface(), holder.imageView1,
					options);
			holder.authinfo1.setText(users.get(0).getIdiograph());
			holder.likenum1.setText(String.valueOf(users.get(0)
					.getAttention_num()));
			holder.name1.setText(users.get(0).getNickname());
			holder.regaddr1.setText(users.get(0).getXyz());
			// A new listener on each bind, so a tap on a recycled row opens the user shown now,
			// not the one it held before.
			holder.item1.setOnClickListener(new OnClick(users.get(0)));

			// The right slot is shown only when a second user exists, e.g. the last row of [2, 2,
			// 1] hides it.
			if (users.size() > 1) {
				holder.layout2.setVisibility(View.VISIBLE);
				mLoader.displayImage(users.get(1).getUserface(),
						holder.imageView2, options);
				holder.authinfo2.setText(users.get(1).getIdiograph());
				holder.likenum2.setText(String.valueOf(users.get(1)
						.getAttention_num()));
				holder.name2.setText(users.get(1).getNickname());
				holder.regaddr2.setText(users.get(1).getXyz());
				holder.item2.setOnClickListener(new OnClick(users.get(1)));
			} else {
				holder.layout2.setVisibility(View.INVISIBLE);
			}

		}
		return convertView;
	}

	class Holder {
		public TextView likenum1;
		public TextView likenum2;
		public TextView regaddr2;
		public TextView regaddr1;
		public EmojiconTextView authinfo1, authinfo2;
		public ImageView imageView1, imageView2, item1, item2, coverimg;
		public EmojiconTextView name1, name2;
		LinearLayout layout2;
	}
	
    /**
     * Click handler bound to one user, captured when the row is bound.
     */
    class OnClick implements View.OnClickListener {

        private NVGoddessHttpResponse.NVGoddess nvGoddess;
        
        public OnClick(NVGoddess nvGoddess) {
            this.nvGoddess = nvGoddess;
        }
        
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent();
        	intent.setClass(mActivity, DynamicPersonActivity.class);
        	// If DynamicPersonActivity is already in the task, the activities above it are cleared
        	// instead of stacking another copy.
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	// The uid goes as a String; the extra keys here are the names the person screen reads,
        	// so they must stay in step with it.
        	intent.putExtra("otheruid", String.valueOf(nvGoddess.getUid()));
        	intent.putExtra("personimg", nvGoddess.getUserface());
        	intent.putExtra("person_name", nvGoddess.getNickname());
        	intent.putExtra("person_age", nvGoddess.getAge());
        	intent.putExtra("login_time", nvGoddess.getNow_xyz());
        	intent.putExtra("occupation", nvGoddess.getIdiograph());
        	intent.putExtra("person_sex", nvGoddess.getSex());
        	intent.putExtra("persontag", true);
    		mActivity.startActivity(intent);
            
        }
    }
    
}
