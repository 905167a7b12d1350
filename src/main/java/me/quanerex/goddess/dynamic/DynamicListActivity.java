/*
 * Shows a paged list of one user's posts, whose id comes from the "otheruid" extra, and loads the
 * next page when the user pulls up. onCreate builds the views and calls loadlistinfo. On the first
 * load a worker thread reads cached JSON and hands it to the handler while the network request
 * runs. initData then records the paging cursor and fills the shared list. Results from the detail
 * screen patch entries in that list, and changes to ids in article_ids are collected in
 * replyDatas, which back() returns. onDestroy writes the accumulated list back to the cache.
 */
package me.quanerex.goddess.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.DynamicAdapter;
import me.quanerex.goddess.bean.common.HttpCache;
import me.quanerex.goddess.bean.http.DynamicReplyData;
import me.quanerex.goddess.bean.http.DynamicReplymsg;
import me.quanerex.goddess.bean.http.DynamiclistResponse;
import me.quanerex.goddess.bean.http.DynamiclistResponse.Dynamiclist;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.emoji.EmojiconEditText;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshListView;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.GDRelativeLayout;
import me.quanerex.goddess.view.GDRelativeLayout.Callback;

/**
 * 动态列表
 */
public class DynamicListActivity extends DynamicBaseActivty implements OnClickListener, Callback{


	private ImageView backimg;

	/**
	 * initData copies these from the last item of each page, and loadlistinfo sends them with the
	 * next request, so empty strings ask for the first page.
	 */
	private String last_id="";//分页标记id
	private String last_time="";//时间戳
	/**
	 * Copied from the server's has_more; 1 lets a pull-up load another page, and 0 also makes
	 * loadlistinfo read the cache before requesting.
	 */
	private int hasmore=0;//是否还有更多数据
	private Dynamiclist dynamiclist;
	private PullToRefreshListView mPullView;
	private ListView listView;

	private DynamicAdapter adapter;
	/**
	 * Holds every loaded item across pages; after initData, dynamiclist and the adapter both hold
	 * this same list, so changing it and calling notifyDataSetChanged updates the screen.
	 */
	private ArrayList<DynamicReplyData> list=new ArrayList<DynamicReplyData>();

	/**
	 * Created on the thread that builds the activity, so the cache thread's message 1 and the
	 * delayed message 2 run on that thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){//显示缓存数据
				// Keeping tempjson tells initData that cached rows are on screen, and tells
				// onDestroy to update the cache row instead of inserting one.
				tempjson=(String)msg.obj;
				if(tempjson!=null&&!"".equals(tempjson)){
					try {
						dynamiclist=new Gson().fromJson(tempjson, Dynamiclist.class);
					} catch (Exception e) {
						e.printStackTrace();
						// On a parse failure nothing is shown from the cache, and the network
						// response fills the list on its own.
						return;
					}
					adapter=new DynamicAdapter(DynamicListActivity.this, dynamiclist.getReply_data(),false);
					adapter.setMainid(otheruid);
					listView.setAdapter(adapter);
				}
			}else if(msg.what==2){//没有更多数据，结束刷新
				// Message 2 arrives 100 ms after a pull with nothing left to load, so the footer
				// shows its label briefly before it is closed and pulling is turned off.
				mPullView.onRefreshComplete();
				mPullView.setPullToRefreshEnabled(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		otheruid=getIntent().getStringExtra("otheruid");
		article_ids=(int[])getIntent().getSerializableExtra("article_ids");
		setContentView(R.layout.activity_dynamiclist);
		initView();
		loadlistinfo();
	}

	private void initView() {
		gdRelativeLayout=(GDRelativeLayout)findViewById(R.id.relative);
		gdRelativeLayout.setCallBack(this);
		backimg=(ImageView)findViewById(R.id.chat_title_back_img);
		((TextView)findViewById(R.id.chat_title_room)).setText("动态列表");
		findViewById(R.id.chat_title_set_img).setVisibility(View.INVISIBLE);
		commentbody=(EmojiconEditText)findViewById(R.id.comment_body);
		commenttv=(EmojiconTextView)findViewById(R.id.comment_tv);
		commentView=findViewById(R.id.commentview);
		commentView.setVisibility(View.GONE);
		mPullView = (PullToRefreshListView) findViewById(R.id.scroller2);
		listView = mPullView.getRefreshableView();
		listView.setDivider(null);
		// Stays off until a page reports has_more 1.
		mPullView.setPullToRefreshEnabled(false);
		mPullView.setMode(Mode.PULL_UP_TO_REFRESH);
		mPullView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(hasmore==1){
				loadlistinfo();
				}else{
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("没有更多数据了");
					handler.sendEmptyMessageDelayed(2, 100);
				}
			}
		});
		backimg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_title_back_img:
			back();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (keyboardshow) {
			hideKeyBoard();
		} else {
			back();
		}
	}

	/**
	 * Result code 1 reports that an article from article_ids was deleted; code 5 sends the changed
	 * rows gathered in replyDatas.
	 */
	public void back() {
		Intent intent = new Intent();
		if (isDelete) {
			intent.putExtra("operate_type", 1);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

		if (replyDatas.size() > 0) {
			intent.putExtra("operate_type", 5);
			intent.putExtra("local_data", replyDatas);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * 请求动态列表
	 */
	public void loadlistinfo() {
		HashMap<String, String> params = getPublicParams();
		params.put("other_uid", otheruid);
		params.put("last_id", last_id);
		params.put("last_time", last_time);
		cacheUrl = getCacheParams(Consts.API_ARTICLE_LIST, params);
		// Only a first load has hasmore 0; the cache query runs off the main thread and shows the
		// progress indicator when no row exists.
		if(hasmore==0){//如果不是上拉加载数据的请求，查询网络缓存
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpCache cache=helper.selectHttpCacheByHttpParams(cacheUrl);
				if(cache!=null){
					Message msg=new Message();
					msg.what=1;
					msg.obj=cache.getHttpContent();
					handler.sendMessage(msg);
				}else{
					showProgress();
				}
			}
		}).start();
		}
		KXShowRestClient.post(this, Consts.API_ARTICLE_LIST, new RequestParams(params),
				new JSONHttpResponseHandler(DynamiclistResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						dismissProgress();
						mPullView.onRefreshComplete();
						DynamiclistResponse data = (DynamiclistResponse)response;
						// ret 1 means success; any other response shows the server's msg as a tip.
						if (data.getRet() == 1 && data.getData()!=null) {
							dynamiclist=data.getData();
							// An empty page leaves the cursor, hasmore and the list unchanged.
							if(dynamiclist==null||dynamiclist.getReply_data().size()==0){//说明没有数据了
							}else{
								hasmore=dynamiclist.getHas_more();
								if(hasmore==0){//说明到底部了，不需要上拉加载了
									mPullView.setPullToRefreshEnabled(false);
								}else{
									mPullView.setPullToRefreshEnabled(true);
									mPullView.setMode(Mode.PULL_UP_TO_REFRESH);
								}
							initData(dynamiclist.getReply_data());
							}
						}else {
							Util.ShowTips(getApplicationContext(), response.getMsg());
						}
					}

					@Override
					public void onFailure(String message) {
						dismissProgress();
						mPullView.onRefreshComplete();
					}

				});
	}
	
	public void initData(ArrayList<DynamicReplyData> datas){
		// The caller must pass a non-empty list. For example, if the last item has article id 57,
		// the next request sends last_id "57" together with that item's time.
		last_time=datas.get(datas.size()-1).getArticle_time();
		last_id=String.valueOf(datas.get(datas.size()-1).getArticle_id());
		// An empty list means this is the first network page. If a cached copy was shown already,
		// tempjson is set and a new adapter bound to the network list replaces the cached one.
		// Otherwise a new adapter is built.
		if(list.size()==0){
			if(tempjson==null){
				for(int i=0;i<datas.size();i++){
					list.add(datas.get(i));
				}
				dynamiclist.setReply_data(list);
				adapter=new DynamicAdapter(DynamicListActivity.this, dynamiclist.getReply_data(),false);
				listView.setAdapter(adapter);
			}else{
				list.clear();
				for(int i=0;i<datas.size();i++){
					list.add(datas.get(i));
				}
				dynamiclist.setReply_data(list);
				adapter=new DynamicAdapter(DynamicListActivity.this, dynamiclist.getReply_data(),false);
				adapter.setMainid(otheruid);
				listView.setAdapter(adapter);
			}
		}else{
			// Later pages are appended to the same list, and the existing adapter is set on the
			// ListView again.
			for(int i=0;i<datas.size();i++){
				list.add(datas.get(i));
			}
			dynamiclist.setReply_data(list);
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests started with this activity as context, so their callbacks do not
		// reach views after destroy.
		KXShowRestClient.cancelRequest(this);
		// Stores the whole accumulated list, later pages included, under the cacheUrl of the most
		// recent request.
		if(dynamiclist!=null){
		String temp=new Gson().toJson(dynamiclist);
		if(tempjson==null||"".equals(tempjson)){
			helper.insertHttpCache(cacheUrl, temp);
		}else{
			helper.updateHttpCacheByHttpParams(cacheUrl, temp);
		}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 23456 returns from the detail screen, where operate_type is 1 for delete, 2 for
		// comment, 3 for like and 4 for like plus comment. The flags are set only when the article
		// is one of article_ids.
		if(resultCode==Activity.RESULT_OK&&requestCode==23456){
			int position=data.getIntExtra("operate_type",0);
			article_id=data.getStringExtra("article_id");
			boolean flag=checkHasAriticle(article_id);
			if(position==1){
				if(flag){
				isDelete=true;
				}
				int index=checkPosition(article_id);
				list.remove(index);
				dynamiclist.setReply_data(list);
				adapter.notifyDataSetChanged();
			}else if(position==2){
				if(flag){
				operatecomment=true;
				}
				tempReplymsg=(DynamicReplyData)data.getSerializableExtra("operate_data");
				updateArticle(article_id, tempReplymsg);
			}else if(position==3){
				if(flag){
				islove=true;
				}
				updateLove(article_id);
			}else if(position==4){
				if(flag){
				islove=true;
				operatecomment=true;
				}
				updateLove(article_id);
				tempReplymsg=(DynamicReplyData)data.getSerializableExtra("operate_data");
				updateArticle(article_id, tempReplymsg);
			}
		}
	}
	
    /**
     * Marks the first item with this id as liked and adds one to its count, for example 4 to 5,
     * then queues the item for the result sent by back().
     */
    public void updateLove(String article){
		for(int i=0;i<list.size();i++){
			DynamicReplyData replyData=list.get(i);
			if(replyData.getArticle_id()==Integer.valueOf(article)){
				replyData.setLove_st(1);
				replyData.setLove_num(replyData.getLove_num()+1);
				addTempData(replyData);
				list.set(i, replyData);
				dynamiclist.setReply_data(list);
				adapter.notifyDataSetChanged();
				break;
			}
		}
     }
	  
	/**
	 * 如果当前Article_id在article_ids数组里面，
	 * 就把数据更新或添加到数组replyDatas中，返回时把数组提交到主页面
	 */
	@Override
	public void addTempData(DynamicReplyData data) {
		// Replaces the entry with the same article id or appends one, so replyDatas holds at most
		// one entry per id; ids not in article_ids are ignored.
		if (checkHasAriticle(String.valueOf(data.getArticle_id()))) {
		for(int i=0;i<replyDatas.size();i++){
			if(data.getArticle_id()==replyDatas.get(i).getArticle_id()){
				replyDatas.set(i, data);
				return;
			}
		}
		replyDatas.add(data);
		}
	}
	
    /**
     * Works on tempReplymsg rather than on the list item. It keeps only the last existing reply,
     * appends data so at most two remain, and adds one to reply_num.
     */
    @Override
    public void updateArticle(String aritcle,DynamicReplymsg data){
		//找到所选行数的index
		int index=checkPosition(aritcle);
		if(index!=-1){
			int size=tempReplymsg.getReply_msgs().size();
			ArrayList<DynamicReplymsg> arrayList=new ArrayList<DynamicReplymsg>();
			if(size>0){
				// Runs once, with i equal to size-1.
				for(int i=size-1;i<size;i++){
					arrayList.add(tempReplymsg.getReply_msgs().get(i));
				}
			}
			arrayList.add(data);
			tempReplymsg.setReply_msgs(arrayList);
			tempReplymsg.setReply_num(tempReplymsg.getReply_num()+1);
			list.set(index, tempReplymsg);
			dynamiclist.setReply_data(list);
			adapter.notifyDataSetChanged();
			addTempData(tempReplymsg);
		}
	}
	
    /**
     * Copies a row returned from the detail screen into the list. When it has more than two
     * replies, only the last two are kept; for example, with 5 replies, indices 3 and 4 remain.
     */
    private void updateArticle(String article,DynamicReplyData msg){
		int index=checkPosition(article);
		if(index!=-1){
			int size=msg.getReply_msgs().size();
			if(size>2){
				ArrayList<DynamicReplymsg> arrayList=new ArrayList<DynamicReplymsg>();
				for(int i=size-2;i<size;i++){
					arrayList.add(msg.getReply_msgs().get(i));
				}
				msg.setReply_msgs(arrayList);
			}
	    	addTempData(msg);
			//保留列表中原有的roller_time
			msg.setRoller_time_v1(list.get(index).getRoller_time_v1());
			msg.setRoller_time_v2(list.get(index).getRoller_time_v2());
			list.set(index, msg);
			dynamiclist.setReply_data(list);
			adapter.notifyDataSetChanged();
		}
    }
	
	/**
	 * Parses the id with Integer.valueOf, so a non-numeric id throws NumberFormatException, and a
	 * null article_ids array cannot be scanned.
	 */
	private boolean checkHasAriticle(String artcle) {
		boolean flag = false;
		for (int i = 0; i < article_ids.length; i++) {
			if (article_ids[i] == Integer.valueOf(artcle)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
    /**
     * 根据返回的ID找到列表中相应的位置
     */
    private int checkPosition(String artcle){
		for(int i=0;i<list.size();i++){
			DynamicReplyData replyData=list.get(i);
			if(replyData.getArticle_id()==Integer.valueOf(artcle)){
				return i;
			}
		}
		return -1;
    }

	/**
	 * Called by GDRelativeLayout through its Callback, and hides the keyboard.
	 */
	@Override
	public void callback() {
		hideKeyBoard();
	}

}
