/*
 * Adapter for a list of nearby parties, one PartyInfo per row. getView reuses row views through a
 * Holder in the view tag and loads the creator's avatar as a circle. It fills subject, creator,
 * address, province and time, showing the "unsure" string for any blank field. The party's members
 * appear as thumbnails in a nested GridView fed by SmallImgAdapter. A tap on the row container
 * reads the row position from its tag and opens PartyConditionActivity with that party's fields.
 */
package me.quanerex.goddess.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.http.NearPartyResponse;
import me.quanerex.goddess.bean.http.NearPartyResponse.PartyInfo;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.party.PartyConditionActivity;
import me.quanerex.goddess.util.BitmapTools;
import me.quanerex.goddess.util.Util;

public class NearPartyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so getCount and doOnItemClick see later changes the caller makes to this
	 * list.
	 */
	private ArrayList<PartyInfo> partyInfos;

	public NearPartyAdapter(Context cxt, ArrayList<PartyInfo> infos) {
		context = cxt;
		partyInfos = infos;
	}

	@Override
	public int getCount() {
		return partyInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return partyInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_near_party, null);
			holder.headerimg = (ImageView) convertView
					.findViewById(R.id.near_party_header_img);
			holder.mastername = (EmojiconTextView) convertView
					.findViewById(R.id.near_party_creator_tv);
			holder.subject = (EmojiconTextView) convertView
					.findViewById(R.id.near_party_subject_tv);
			holder.address = (EmojiconTextView) convertView
					.findViewById(R.id.near_party_addr_tv);
			holder.time = (TextView) convertView
					.findViewById(R.id.near_party_time_tv);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.near_party_smallimg_grid);
			// The member strip takes no touch, so a tap on it reaches parentRL (a list view makes
			// itself clickable whatever its layout says).
			holder.gridView.setEnabled(false);
			holder.gridView.setClickable(false);
			holder.provice = (TextView) convertView
					.findViewById(R.id.near_party_provice_tv);
			holder.line = (ImageView) convertView
					.findViewById(R.id.near_party_line_img);
			holder.parentRL = (RelativeLayout) convertView
					.findViewById(R.id.grid_parent_rl_2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Binding runs only for an index inside the list; otherwise the view is returned as it
		// was.
		if (position < partyInfos.size()) {

			NearPartyResponse.PartyInfo partyInfo = partyInfos.get(position);
			// The circle background is set on each bind, then the avatar is loaded with circle
			// options and moren_man as its default image.
			holder.headerimg.setBackgroundDrawable(BitmapTools
					.getCycleImg(context));
			ImageLoader
					.getInstance()
					.displayImage(
							partyInfo.getMaster_face(),
							holder.headerimg,
							BitmapTools.getCyleImgOpt(R.drawable.moren_man,
									160));
			// Null or empty address falls back to party_detail_unsure_text; province and time
			// below follow the same rule.
			if (partyInfo.getParty_address() == null
					|| partyInfo.getParty_address().equals("")) {
				holder.address.setText(context
						.getString(R.string.party_detail_unsure_text));
			} else {
				holder.address.setText(partyInfo.getParty_address());
			}
			holder.mastername.setText(partyInfo.getMaster_name());

			if (partyInfo.getProv() == null || partyInfo.getProv().equals("")) {
				holder.provice.setText(context
						.getString(R.string.party_detail_unsure_text));
			} else {
				holder.provice.setText(partyInfo.getProv());
			}

			holder.subject.setText(partyInfo.getName());

			if (partyInfo.getParty_time() == null
					|| partyInfo.getParty_time().equals("")) {
				holder.time.setText(context
						.getString(R.string.party_detail_unsure_text));
			} else {
				// Only a non-empty time reaches Util.getPartyTime.
				holder.time.setText(Util.getPartyTime(partyInfo.getParty_time()));
			}

			// With no members the grid and its divider line are both GONE and take no space; both
			// branches set visibility because the row may be recycled.
			if (partyInfo.getMember() == null
					|| partyInfo.getMember().size() == 0) {
				holder.gridView.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
			} else {
				holder.gridView.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.VISIBLE);
				// A fresh SmallImgAdapter on each bind, so a recycled grid never shows the
				// previous party's members.
				SmallImgAdapter adapter = new SmallImgAdapter(context,
						partyInfo.getMember());
				holder.gridView.setAdapter(adapter);
			}

			// The position goes in the tag and the listener reads it back at click time to find
			// the party.
			holder.parentRL.setTag(position);
			holder.parentRL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					doOnItemClick(pos);
				}
			});
		}
		return convertView;
	}

	/**
	 * Builds the intent for the tapped party; party_id must be a numeric string, or
	 * Integer.parseInt throws NumberFormatException before any activity starts.
	 */
	private void doOnItemClick(int pos) {
		Intent intent = new Intent();
		intent.setClass(context, PartyConditionActivity.class);
		PartyInfo info = partyInfos.get(pos);
		int id = Integer.parseInt(info.getParty_id());
		intent.putExtra("group_id", info.getGroup_id());
		intent.putExtra("party_addr", info.getParty_address());
		intent.putExtra("party_theme", info.getParty_time());
		intent.putExtra("party_theme", info.getName());
		intent.putExtra("party_id", id);
		intent.putExtra("cost_type", info.getCost_txt());
		context.startActivity(intent);
	}

	class Holder {
		ImageView headerimg, line;
		EmojiconTextView mastername, address, subject;
		TextView time, provice;
		GridView gridView;
		RelativeLayout parentRL;
	}

}
