/*
 * Click listener bound to one list position; a click hands that stored position to the activity's
 * editPartyapplyer method.
 */
package me.quanerex.goddess.party;

import android.view.View;

public class EditUserClick implements View.OnClickListener {
  private PartyConditionActivity activity;
  private int position;

  public EditUserClick(int position , PartyConditionActivity activity) {
    this.position = position;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.editPartyapplyer(position);
  }

}
