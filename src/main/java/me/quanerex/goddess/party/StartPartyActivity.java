/*
 * Lets the user name a party and attaches the device location before either creating the party or
 * handing it on for editing. onCreate reads an optional PartyBean and group id from the intent.
 * With no bean, it first asks the server how many parties the user may create, and requests a
 * location only if the user is under that limit; with a bean, it requests the location directly.
 * The location listener fills in the city row, converts the coordinates, saves them on the user
 * record and posts a JSON description to the handler, which stores it in locationStr and stops
 * updates. Tapping next validates the name and locationStr, then either posts a create request or
 * opens PartyDetailActivity, whose OK result is relayed back.
 */
package me.quanerex.goddess.party;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.http.CreatePartyResponse;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.PartyCountResponse;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.emoji.EmojiconEditText;
import me.quanerex.goddess.gps.GPS;
import me.quanerex.goddess.gps.SimpleCoodinates;
import me.quanerex.goddess.gps.WgsGcjConverter;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;

import org.json.JSONObject;

public class StartPartyActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mTitleLeftBackImg = null;
	private TextView mTitleRightNextTv = null;
	private LinearLayout mLocationParentLL = null;
	private TextView mCityTv = null;
	private EmojiconEditText mPartyNameEt = null;
	private LinearLayout mNOCityParentLL = null;
	private ImageView animImg;
	private TextView mRetryTv = null;
	private ImageView flagImg;
	private AnimationDrawable flagAnim;
	private AnimationDrawable progressAnim;
	/**
	 * Party being edited; null means a new party is being created, which switches both the startup
	 * path and what the next button does.
	 */
	private PartyBean partyBean;
	private String selfPro = "";
	/**
	 * JSON text of the last received location, set only by the handler; it is empty until then,
	 * and the next button refuses to proceed while it is empty.
	 */
	private String locationStr = "";
	/**
	 * Message codes the listener posts to handler: START_LOCATION carries the location JSON in
	 * obj, STOP_LOCATION carries nothing.
	 */
	private final int START_LOCATION = 3001;
	private final int STOP_LOCATION = 3002;
	private int group_id;
	/**
	 * Server-side limit and current count of the user's parties; the defaults 1 and 0 are replaced
	 * only by a successful count response that has data.
	 */
	private int mMaxPartyNum = 1;
	private int mCreatePartyNum = 0;
	private TextView mPartyCountTv = null;
	private TextView mPartySpecTv = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_party);
		// getSerializableExtra returns null when no "partyInfo" extra was given, which selects
		// creation mode.
		partyBean = (PartyBean) getIntent().getSerializableExtra("partyInfo");
		group_id = getIntent().getIntExtra("group_id", 0);
		// initTitleView must run after partyBean is read, because it relabels the next button for
		// edit mode.
		initTitleView();
		initView();
		mPartyCountTv = (TextView) findViewById(R.id.start_party_count_tv);
		if (partyBean == null) {
			loadPartyCount();
		} else {
			GPS.getInstance().requestLocation(locationListenner);
		}
	}

	private void loadPartyCount() {
		HashMap<String, String> params = getPublicParams();
		// Sends only the common parameters; the response is parsed as PartyCountResponse.
		KXShowRestClient.post(this, Consts.API_PARTY_COUNT, new RequestParams(params), new JSONHttpResponseHandler(
				PartyCountResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				dismissProgress();
				if (response.getRet() == 1) {
					PartyCountResponse partyCount = (PartyCountResponse) response;
					if (partyCount.getData() != null) {
						mMaxPartyNum = partyCount.getData().getMax_party_num();
						mCreatePartyNum = partyCount.getData().getNum();
						// Example: with a limit of 3 and 2 parties created, a location is
						// requested. With 3 created, it shows the limit, recolors and disables the
						// next button and never requests a location, so locationStr stays empty.
						if (mCreatePartyNum < mMaxPartyNum) {
							GPS.getInstance().requestLocation(locationListenner);
						} else {
							String countTxtStr = "您最多可以建立" + mMaxPartyNum + "个聚会";
							mPartyCountTv.setText(countTxtStr);
							mPartyCountTv.setVisibility(View.VISIBLE);
							mTitleRightNextTv.setTextColor(0xfff87698);
							mTitleRightNextTv.setClickable(false);
						}
					}
				} else {
					// A ret other than 1 is treated as a server-side rejection, and its message is
					// shown.
					Util.ShowTips(StartPartyActivity.this, response.getMsg());
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				dismissProgress();
				Util.ShowTips(StartPartyActivity.this, getString(R.string.failde_to_network));
			}
		});
	}

	private void initTitleView() {
		mTitleLeftBackImg = (ImageView) findViewById(R.id.party_left_cancel_img);
		mTitleLeftBackImg.setOnClickListener(this);
		mTitleRightNextTv = (TextView) findViewById(R.id.party_right_next_tv);
		if (partyBean != null) {
			mTitleRightNextTv.setText("下一步");
		}
		mTitleRightNextTv.setOnClickListener(this);
	}

	private void initView() {
		flagImg = (ImageView) findViewById(R.id.start_party_flag_img);
		// The cast requires the view background to be an AnimationDrawable; otherwise it throws
		// ClassCastException.
		flagAnim = (AnimationDrawable) flagImg.getBackground();
		flagAnim.start();
		mNOCityParentLL = (LinearLayout) findViewById(R.id.start_party_no_city_ll);
		animImg = (ImageView) findViewById(R.id.start_party_anim_img);
		progressAnim = (AnimationDrawable) animImg.getBackground();
		progressAnim.start();
		mRetryTv = (TextView) findViewById(R.id.start_party_retry_tv);
		mRetryTv.setOnClickListener(this);

		mLocationParentLL = (LinearLayout) findViewById(R.id.start_party_loc_parent_ll);
		mCityTv = (TextView) findViewById(R.id.start_party_city_tv);
		mPartyNameEt = (EmojiconEditText) findViewById(R.id.start_party_inputname_et);
		mPartySpecTv = (TextView) findViewById(R.id.start_party_spec_tv_1);
		// The two subject texts are shown joined with "&".
		String specStr = getString(R.string.party_spec_subject_text_1) + "&"
				+ getString(R.string.party_spec_subject_text_2);
		mPartySpecTv.setText(specStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.party_left_cancel_img:
			// Hides the soft keyboard for this view before closing.
			Util.setInputShow(false, this, v);
			finish();
			break;
		case R.id.party_right_next_tv:
			// Validation order is a non-empty name, then at most 25 characters as counted by
			// String.length, then a received location. Because length counts UTF-16 units, an
			// emoji can count as two.
			if (mPartyNameEt.getText() != null && !mPartyNameEt.getText().toString().equals("")) {
				if (mPartyNameEt.getText().toString().length() > 25) {
					Util.ShowTips(this, "聚会主题不能超过25个字!");
					return;
				}
				String sub = mPartyNameEt.getText().toString();
				if (locationStr != null && !"".equals(locationStr)) {
					// In creation mode the server creates the party. In edit mode the subject is
					// written into the bean, and the bean, group id and location JSON go to
					// PartyDetailActivity, with request code 122 matched in onActivityResult.
					if (partyBean == null) {
						loadCreateParty(sub, locationStr);
					} else {
						Intent intent = new Intent();
						partyBean.setPartySubject(sub);
						partyBean.setOverstate(1);
						intent.putExtra("group_id", group_id);
						intent.putExtra("partyInfo", partyBean);
						intent.setClass(this, PartyDetailActivity.class);
						intent.putExtra("from", true);
						intent.putExtra("xyz", locationStr);
						startActivityForResult(intent, 122);
					}
				} else {
					Util.ShowTips(this, "还未获取到你的地理位置信息");
				}
			} else {
				Util.ShowTips(this, "聚会主题不能为空!");
			}
			break;
		case R.id.start_party_retry_tv:
			// Retry registers the same listener again.
			GPS.getInstance().requestLocation(locationListenner);
			break;
		}

	}

	private void loadCreateParty(String subStr, String xyzStr) {
		HashMap<String, String> params = getPublicParams();
		// The location JSON from the handler is sent as "xyz" alongside the name.
		params.put("name", subStr);
		params.put("xyz", xyzStr);
		KXShowRestClient.post(this, Consts.API_CREATE_PARTY, new RequestParams(params),
				new JSONHttpResponseHandler(CreatePartyResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						dismissProgress();
						if (response.getRet() == 1) {
							CreatePartyResponse partyData = (CreatePartyResponse) response;
							// On success the new party id is handed to PartyConditionActivity and
							// this screen closes; if data is null, nothing happens beyond
							// dismissing progress.
							if (partyData.getData() != null) {
								Intent intent = new Intent();
								intent.setClass(StartPartyActivity.this, PartyConditionActivity.class);
								intent.putExtra("party_id", partyData.getData().getParty_id());
								startActivity(intent);
								finish();
							}
						} else {
							Util.ShowTips(StartPartyActivity.this, response.getMsg());
						}
					}

					@Override
					public void onFailure(String errorMsg) {
						dismissProgress();
						Util.ShowTips(StartPartyActivity.this, "信息提交失败,请重试");
					}
				});
	}

	/**
	 * Callback from the GPS wrapper. A null location sends STOP_LOCATION and shows the retry link.
	 * A location without an address sends nothing, so stopLocation is not called from here and
	 * locationStr stays empty.
	 */
	GPS.MyLocationListener locationListenner = new GPS.MyLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			Message msg = new Message();
			if (location != null) {
				msg.what = START_LOCATION;
				if (location.hasAddr()) {
					selfPro = location.getCity();
					mLocationParentLL.setVisibility(View.VISIBLE);
					if (partyBean != null) {
						mPartyNameEt.setText(partyBean.getPartySubject());
					}
					mCityTv.setText(selfPro);
					mNOCityParentLL.setVisibility(View.GONE);
					progressAnim.stop();
					animImg.setVisibility(View.GONE);
					mRetryTv.setVisibility(View.GONE);
					// Baidu coordinates to GCJ-02, then to WGS-84
					double lat_dou = location.getLatitude();
					double long_dou = location.getLongitude();
					// The offsets are removed first. The point is then turned into a distance z
					// and an angle theta, each nudged by a small sine or cosine term, and rotated
					// back into longitude and latitude before the GCJ-02 to WGS-84 step.
					long_dou = long_dou - 0.0065;
					lat_dou = lat_dou - 0.006;
					double z = Math.sqrt(long_dou * long_dou + lat_dou * lat_dou) - 0.00002
							* Math.sin(lat_dou * Math.PI);
					double theta = Math.atan2(lat_dou, long_dou) - 0.000003 * Math.cos(long_dou * Math.PI);
					long_dou = z * Math.cos(theta);
					lat_dou = z * Math.sin(theta);
					
					SimpleCoodinates w_self = WgsGcjConverter.gcj02ToWgs84(lat_dou, long_dou);
					lat_dou = w_self.getLat();
					long_dou = w_self.getLon();
					// Saved on the user record as "longitude:latitude" and persisted via DBHelper;
					// the addressname string below puts latitude first instead.
					String x_y_Str = long_dou + ":" + lat_dou;
					GoddessPlanApplication.getApplication().getUserInformation().setX_y(x_y_Str);
					DBHelper.getInstance().updateUserInformation(
							GoddessPlanApplication.getApplication().getUserInformation());
					addressname = lat_dou + ":" + long_dou + "|" + location.getCity() + "|" + location.getDistrict();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("addrStr", location.getAddrStr());
					map.put("city", location.getCity());
					map.put("citycode", location.getCityCode());
					map.put("coortype", location.getCoorType());
					map.put("district", location.getDistrict());
					map.put("floor", location.getFloor());
					// poi is always sent empty, and latitude and longitude carry the converted
					// WGS-84 values rather than the raw ones from location.
					map.put("poi", "");
					map.put("province", location.getProvince());
					map.put("street", location.getStreet());
					map.put("streetnumber", location.getStreetNumber());
					map.put("time", location.getTime());
					map.put("altitude", String.valueOf(location.getAltitude()));
					map.put("derect", String.valueOf(location.getDirection()));
					map.put("latitude", String.valueOf(lat_dou));
					map.put("longitude", String.valueOf(long_dou));
					map.put("loctype", String.valueOf(location.getLocType()));
					map.put("radius", String.valueOf(location.getRadius()));
					map.put("satellitenumber", String.valueOf(location.getSatelliteNumber()));
					map.put("speed", String.valueOf(location.getSpeed()));
					JSONObject object = new JSONObject(map);
					// The JSON text travels through the handler, which assigns it to locationStr.
					msg.obj = object.toString();
					handler.sendMessage(msg);
				}
			} else {
				msg.what = STOP_LOCATION;
				handler.sendMessage(msg);
				progressAnim.stop();
				animImg.setVisibility(View.GONE);
				mLocationParentLL.setVisibility(View.GONE);
				mNOCityParentLL.setVisibility(View.GONE);
				mRetryTv.setVisibility(View.VISIBLE);
				Util.ShowTips(StartPartyActivity.this, "无法获取到地理位置，请检查设置");
			}
		}
	};
	/**
	 * The no-argument Handler binds to the looper of the thread constructing the activity, the
	 * main thread, so handleMessage runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_LOCATION:
				locationStr = (String) msg.obj;
				// Updates stop after the first location that has an address, so locationStr holds
				// that single fix until retry.
				GPS.getInstance().stopLocation(locationListenner);
				getLocation(locationStr);
				break;
			case STOP_LOCATION:
				GPS.getInstance().stopLocation(locationListenner);
				break;
			default:
				break;
			}
		};
	};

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

	@Override
	protected void onDestroy() {
		// Unregisters the listener so that no callback touches views after destruction.
		GPS.getInstance().stopLocation(locationListenner);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the detail screen launched with code 122 is forwarded to this
		// activity's caller, after which this screen closes; any other result leaves it open.
		if (resultCode == RESULT_OK && requestCode == 122) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
