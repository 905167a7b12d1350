/*
 * Shows the user's recharge history as a pull-to-refresh list, fetched page by page from the
 * pay-record API. init wires the views and the two triggers, then makes the first request. Pulling
 * down resets to page 0 and sets refresh mode. Scrolling to the bottom sets append mode while the
 * server reports more rows. loadpayInfo posts the request; its callback either shows the
 * empty-record view, hands the data to initData or sends the user back through login on code 1002.
 * The page counter, the hasMore flag and the loading flag are shared between the scroll listener
 * and the network callback.
 */
package me.quanerex.goddess.cost;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.PayResultAdapter;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.PayResultResponse;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshListView;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;

/**
 * 充值记录界面
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imgBack;
	private TextView txtTitle;
	private ImageView imgRight;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private PayResultAdapter adapter;
	private ArrayList<PayResultResponse.PayResultdata> list = new ArrayList<PayResultResponse.PayResultdata>();
	/**
	 * Copied from the server's has_more field; 1 means another page exists, and it is the only
	 * value that allows load-more.
	 */
	private int hasMore = 0;
	/**
	 * Index of the next page to request; it starts at 0 and goes up by one after each non-null
	 * result.
	 */
	private int page = 0;
	private RelativeLayout norecord;
	// load方式：true为刷新，false为加载更多
	private boolean loadType = true;
	// 是否正在请求数据
	private boolean isLoading = false;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 获取时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payresult);
		init();
	}

	private void init() {
		imgBack = (ImageView) findViewById(R.id.chat_title_back_img);
		txtTitle = (TextView) findViewById(R.id.chat_title_room);
		txtTitle.setText("充值记录");
		imgRight = (ImageView) findViewById(R.id.chat_title_set_img);
		imgRight.setVisibility(View.INVISIBLE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.paylist);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDivider(getResources().getDrawable(
				R.drawable.virtualline));
		// Load-more fires when the last row is visible, the server said more exist and no request
		// is in flight; isLoading stops repeated scroll events from sending duplicate requests.
		mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& hasMore == 1 && list.size() <= totalItemCount && !isLoading) {
					loadType = false;
					loadpayInfo();
				}
			}
		});
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						loadType = true;
						// Resetting to 0 makes initData replace the list, because loadType is
						// true, and lets an empty first page show the no-record view.
						page = 0;
						loadpayInfo();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {

					}
				});
		norecord = (RelativeLayout) findViewById(R.id.no_rechargerecord);
		imgBack.setOnClickListener(this);
		loadpayInfo();
	}

	/**
	 * The spinner is shown only for load-more; a pull-down refresh already shows the list's own
	 * indicator.
	 */
	public void loadpayInfo() {
		isLoading = true;
		if (!loadType) {
			showProgress();
		}
		HashMap<String, String> params = this.getPublicParams();
		// Sends the current page counter, e.g. after two successful loads page is 2, so the third
		// page is requested.
		params.put("page", String.valueOf(page));
		KXShowRestClient.post(Consts.API_PAY_RECORD, new RequestParams(params),
				new JSONHttpResponseHandler(PayResultResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						isLoading = false;
						// Both the list's refresh indicator and the spinner are cleared before any
						// branch, so the UI never stays busy whatever the result code.
						mPullRefreshListView.onRefreshComplete();
						dismissProgress();
						if (response.getRet() == 1) {
							PayResultResponse payResult = (PayResultResponse) response;
							// 第一页且没有数据时显示无记录
							if (page == 0
									&& payResult.getData().getPay_data()
											.size() == 0) {
								norecord.setVisibility(View.VISIBLE);
								mPullRefreshListView.setVisibility(View.GONE);
							} else {
								initData(payResult.getData());
							}
						} else if (response.getRet() == 1002) {
							Util.exitCurrentLoginOrUpdateUserToken(
									PayResultActivity.this, false);
						} else {
							norecord.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(String message) {
						isLoading = false;
						dismissProgress();
						mPullRefreshListView.onRefreshComplete();
						// On a failed later page the rows already shown stay visible; only a
						// failed first page swaps in the empty view.
						if (page == 0) {
							norecord.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_title_back_img:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Ignores a null result entirely, so neither page nor hasMore changes and the same page is
	 * asked for again next time.
	 */
	private void initData(PayResultResponse.PayResult result) {
		if (result != null) {
			page++;
			hasMore = result.getHas_more();
			if (loadType) {
				// 刷新数据
				list.clear();
				// In refresh mode the adapter is rebuilt on the response's own list, so later
				// load-more appends go into that list and notifyDataSetChanged sees them.
				list = result.getPay_data();
				if (list.size() > 0) {
					adapter = new PayResultAdapter(list, PayResultActivity.this);
					mListView.setAdapter(adapter);
				} else {
					norecord.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
				}
			} else {
				// 加载更多
				list.addAll(result.getPay_data());
				// The adapter can still be null here if the first response was empty, so it is
				// created on demand.
				if (adapter == null) {
					adapter = new PayResultAdapter(list, PayResultActivity.this);
					mListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
