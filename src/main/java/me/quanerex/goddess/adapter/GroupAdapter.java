/*
 * Binds group entries to rows from item_group_remember, whose root is a FlipLayout with a front
 * side and a back side. The front holds a cover image, province, name, description and two counts;
 * the back holds a description tag and a 3x3 grid of images. Each item's choose value decides
 * which side the recycled FlipLayout shows. The back image list is padded or trimmed to exactly
 * nine entries, and empty entries show a blank drawable. The enter button opens
 * PartyConditionActivity with the group id as an int.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.http.GroupNewResponse;
import me.quanerex.goddess.party.PartyConditionActivity;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.FlipLayout;

public class GroupAdapter extends BaseAdapter{
	
	private ArrayList<GroupNewResponse.Group.GData> list;
	private MainActivity context;
	private LayoutInflater mInflater;
	public GroupAdapter(ArrayList<GroupNewResponse.Group.GData> list , MainActivity context){
		this.list = list;
		this.context = context;
		// The inflater is created once and reused for every new row.
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final because the enter button's click listener captures it.
	 */
	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		Holder  holder;
		if(convertView == null){
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_group_remember, null);
			holder.bigImg = (ImageView)convertView.findViewById(R.id.group_headimg_01);
			holder.front = (LinearLayout)convertView.findViewById(R.id.front1);
			holder.location = (TextView)convertView.findViewById(R.id.area);
			holder.groupname = (TextView)convertView.findViewById(R.id.groupname);
			holder.groupsign = (TextView)convertView.findViewById(R.id.groupsign);
			holder.lock = (ImageView)convertView.findViewById(R.id.lock);
			holder.groupnum = (TextView)convertView.findViewById(R.id.num1);
			holder.groupnum2 = (TextView)convertView.findViewById(R.id.num2);
			holder.img1 = (ImageView)convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView)convertView.findViewById(R.id.img2);
			holder.img3 = (ImageView)convertView.findViewById(R.id.img3);
			holder.img4 = (ImageView)convertView.findViewById(R.id.img4);
			holder.img5 = (ImageView)convertView.findViewById(R.id.img5);
			holder.img6 = (ImageView)convertView.findViewById(R.id.img6);
			holder.img7 = (ImageView)convertView.findViewById(R.id.img7);
			holder.img8 = (ImageView)convertView.findViewById(R.id.img8);
			holder.img9 = (ImageView)convertView.findViewById(R.id.img9);
			holder.reverse = (LinearLayout)convertView.findViewById(R.id.reverse1);
			holder.enterbtn = (TextView)convertView.findViewById(R.id.enter);
			holder.tag = (TextView)convertView.findViewById(R.id.tag);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// The cast requires the layout root to be a FlipLayout; a recycled row may still show
		// another item's side, so the side is set on every bind.
		FlipLayout mFliplayout = (FlipLayout)convertView;
		mFliplayout.setFrontOrBack(list.get(position).choose);
		GroupNewResponse.Group.GData.FrontData frontData = list.get(position).getFront_data();
		GroupNewResponse.Group.GData.BackData backData = list.get(position).getBack_data();
		ImageLoader.getInstance().displayImage(frontData.getGimg(), holder.bigImg, Util.getDisplayImageOptions(R.drawable.small_loading1));
		holder.location.setText(frontData.getGprov());
		holder.groupname.setText(list.get(position).getGname());
		holder.groupsign.setText(frontData.getGdesc());
		holder.groupnum.setText(frontData.getGoddess_num());
		holder.groupnum2.setText(frontData.getMember_num());
		holder.tag.setText(backData.getBack_desc());
		// Brings the list getImgs returned to exactly nine entries in place: for example, 4 URLs
		// get 5 empty strings appended, and 12 lose their last 3.
		ArrayList<String> stringslist = backData.getImgs();
		if(stringslist.size() < 9){
			for(int i = stringslist.size() ; i< 9 ; i++){
				stringslist.add("");
			}
		}else{
			// Removes from the end backwards so the indexes still to be removed stay valid.
			for(int i = stringslist.size()-1 ; i >= 9 ; i--){
				stringslist.remove(i);
			}
		}
		// A gtype of "0" hides the lock; any other value, null included, shows it.
		if("0".equals(list.get(position).getGtype())){
			//免费
			holder.lock.setVisibility(View.GONE);
		}else{
			holder.lock.setVisibility(View.VISIBLE);
		}
		
		// Maps slot indexes to img1..img9 so the loop can address them by index; the loop needs
		// the list to have exactly nine entries, since a tenth would fall outside this array.
		ImageView[] imgs = new ImageView[9];
		imgs[0] = holder.img1;
		imgs[1] = holder.img2;
		imgs[2] = holder.img3;
		imgs[3] = holder.img4;
		imgs[4] = holder.img5;
		imgs[5] = holder.img6;
		imgs[6] = holder.img7;
		imgs[7] = holder.img8;
		imgs[8] = holder.img9;
		
		for(int i=0 ; i< stringslist.size() ; i++){
			// Empty slots get the empty drawable directly, which also clears an image left on a
			// recycled row.
			if("".equals(stringslist.get(i))){
				imgs[i].setImageResource(R.drawable.empty);
			}else{
				ImageLoader.getInstance().displayImage(stringslist.get(i), imgs[i], Util.getDisplayImageOptions(R.drawable.small_loading1));
			}
			
		}
		holder.enterbtn.setText("进入");
		// A new listener is set on each bind, replacing the one left from the row's previous item.
		holder.enterbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PartyConditionActivity.class);
				// The gid is parsed when the button is clicked; a non-numeric gid throws
				// NumberFormatException at that point.
				intent.putExtra("group_id", Integer.parseInt(list.get(position).getGid()));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Keeps the row's views so a recycled row is rebound without looking them up again.
	 */
	class Holder{
		ImageView bigImg;
		LinearLayout front;
		TextView location;
		TextView groupname;
		TextView groupsign;
		ImageView lock;
		TextView groupnum;
		TextView groupnum2;
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView img4;
		ImageView img5;
		ImageView img6;
		ImageView img7;
		ImageView img8;
		ImageView img9;
		LinearLayout reverse;
		TextView enterbtn;
		TextView tag;
	}
	
}
