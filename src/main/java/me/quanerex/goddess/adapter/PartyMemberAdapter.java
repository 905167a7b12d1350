/*
 * Adapter that lists a party's members for PartyConditionActivity. Each row gets an avatar with a
 * sex-based default, login time, distance, name and a sex icon. Badges come from bits of the
 * member's role value. When the constructor flag is true, every member without role bit 8 gets an
 * operator button wired to EditUserClick with that row's position. setList swaps the data without
 * refreshing the list.
 */
package me.quanerex.goddess.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.common.Member;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.party.EditUserClick;
import me.quanerex.goddess.party.PartyConditionActivity;
import me.quanerex.goddess.util.BitmapTools;
import me.quanerex.goddess.util.Util;

public class PartyMemberAdapter extends BaseAdapter {
	private PartyConditionActivity activity;
	/**
	 * When true, members whose role lacks bit 8 get the operator button.
	 */
	private boolean flag;
	private ArrayList<Member> list;
	/**
	 * Current user's info, fetched once at construction; its uid picks out the viewer's own row.
	 */
	private UserInformation information;

	/**
	 * Replaces only the list reference; rows change once the caller calls notifyDataSetChanged.
	 */
	public void setList(ArrayList<Member> list) {
		this.list = list;
	}

	public PartyMemberAdapter(PartyConditionActivity activity, boolean flag,
			ArrayList<Member> list) {
		super();
		this.activity = activity;
		this.flag = flag;
		this.list = list;
		this.information = GoddessPlanApplication.getApplication()
				.getUserInformation();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_member, null);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			holder.headerimg = (ImageView) convertView
					.findViewById(R.id.headerimg);
			holder.tagimg = (ImageView) convertView.findViewById(R.id.authimg);
			holder.name = (EmojiconTextView) convertView.findViewById(R.id.name);
			holder.addgroup = (TextView) convertView.findViewById(R.id.addgroup);
			holder.logintime = (TextView) convertView
					.findViewById(R.id.logintime);
			holder.opertor = (ImageView) convertView.findViewById(R.id.opeator);
			holder.star = (ImageView) convertView.findViewById(R.id.star);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Member member = list.get(position);
		// The default avatar depends on the member's sex, via getDefalutHeaderImage.
		ImageLoader
				.getInstance()
				.displayImage(
						member.getFace(),
						holder.headerimg,
						BitmapTools.getCyleImgOpt(
								BitmapTools.getDefalutHeaderImage(member
										.getSex()), 160));

		holder.logintime.setText(member.getTime());
		// The viewer's own row shows a fixed "0.0km" instead of a distance computed from
		// coordinates.
		if (member.getUid() != information.getUid()) {
			holder.distance.setText(Util.getDistance(member.getX_y()));
		} else {
			holder.distance.setText("0.0km");
		}
		holder.name.setText(member.getName());
		
		// Role is read as independent bit flags, e.g. role 10 (8|2) shows tagimg and the owner
		// label but no star.
		if ((member.getRole() & 2) == 0) {
			holder.tagimg.setVisibility(View.INVISIBLE);
		} else {
			holder.tagimg.setVisibility(View.VISIBLE);
		}

		if ((member.getRole() & 4) != 0) {
			holder.star.setVisibility(View.VISIBLE);
		} else {
			holder.star.setVisibility(View.GONE);
		}
		
		// Bit 8 shows the addgroup label with fixed text and a red rounded background; otherwise
		// the label is GONE.
		if ((member.getRole() & 8) != 0) {
			holder.addgroup.setVisibility(View.VISIBLE);
			holder.addgroup.setText("群主");
			holder.addgroup.setBackgroundResource(R.drawable.shape_apply_red_corner);
		} else {
			holder.addgroup.setVisibility(View.GONE);
		}

		// The operator button is shown only when flag is true and the member lacks bit 8;
		// EditUserClick gets the row position.
		if (flag) {
			if ((member.getRole() & 8) == 0) {
				holder.opertor.setVisibility(View.VISIBLE);
				holder.opertor.setOnClickListener(new EditUserClick(position,
						activity));
			} else {
				if (flag) {
					holder.opertor.setVisibility(View.GONE);
				} else {
					holder.opertor.setVisibility(View.GONE);
				}
			}
		} else {
			holder.opertor.setVisibility(View.GONE);
		}

		// Sex 1 gets the male icon; any other value gets the female icon.
		if (member.getSex() == 1) {
			holder.sex.setImageResource(R.drawable.party_male);
		} else {
			holder.sex.setImageResource(R.drawable.party_female);
		}

		return convertView;
	}

	class Holder {
		ImageView headerimg, tagimg, opertor, star, sex;
		EmojiconTextView name;
		TextView logintime, distance, addgroup;
	}

}
