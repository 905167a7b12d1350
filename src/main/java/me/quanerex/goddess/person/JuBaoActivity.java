/*
 * Lets the user report a person, group or other item, chosen by the intent extras jubao_src,
 * jubao_src_id and detail_id. onStart fetches the report categories for that source type and loads
 * them into list, which backs the ListView through sa. Tapping a row marks it and stores its
 * subtype in sumary. submit() posts the source, the footer's description text and that subtype.
 * After a successful submit the list is swapped for a success panel, and the title button's text
 * changes so its next tap closes the screen.
 */
package me.quanerex.goddess.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.common.JubaoTypePreDefines;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.JubaoTypesResponse;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;

public class JuBaoActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_title;
	private LinearLayout ll_jubao_succ;
	private ImageView img_back;
	private TextView tv_submit;
	private EditText et_jubao_content;
	private ListView lv_jubao_type;
	/**
	 * The report source; BaseActivity sends its ordinal, since Person and Group both carry 1.
	 */
	public enum ReportObjectType {

		/** 网页 */
		Web(0),
		/** 人 */
		Person(1),
		/** 群组 */
		Group(1),
		/** 动态 */
		Dynamic(3),
		/** 图片*/
		Picture(4);
		public int value;
		private ReportObjectType(int typeValue)
		{
		    value = typeValue;
		}
		
		}
	private int jubao_src;
	private long jubao_src_id;
	private long detail_id;
	/**
	 * Chosen category subtype; -1 means nothing is chosen yet or the row's subtype did not parse,
	 * and submit() refuses to send while it is -1.
	 */
	private int sumary = -1;
	/**
	 * Each map holds "type" (the display name, bound to R.id.type by sa) and "subtype" (the
	 * numeric code sent on submit).
	 */
	private List<HashMap<String, String>> list;
	private SimpleAdapter sa;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jubao);
		rl_title = (RelativeLayout) this.findViewById(R.id.title_parent_rl);
		ll_jubao_succ = (LinearLayout) this.findViewById(R.id.ll_jubao_succ);
		img_back = (ImageView) this.findViewById(R.id.title_left_back_img);
		img_back.setOnClickListener(this);
		tv_submit = (TextView) this.findViewById(R.id.title_right_finish);
		tv_submit.setOnClickListener(this);
		
		lv_jubao_type = (ListView) this.findViewById(R.id.jubaotype);
		
		lv_jubao_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// getChildAt indexes only the rows currently laid out, so child i matches list
				// entry i only while the first visible position is 0.
				for(int i=0;i<list.size();i++){
					RelativeLayout rl_item = (RelativeLayout) lv_jubao_type.getChildAt(i);
					ImageView iv = (ImageView) rl_item.findViewById(R.id.choosetag);
					// Only the tapped row shows its choosetag and every other row hides it, so at
					// most one category appears selected; tapping the third row, for example,
					// takes sumary from list.get(2).
					if(arg1.equals(rl_item)){
						iv.setVisibility(View.VISIBLE);
						try{
							sumary = Integer.valueOf(list.get(i).get("subtype"));
						}catch(Exception e){
							sumary = -1;
						}
					}else{
						iv.setVisibility(View.INVISIBLE);
					}
					
				}
				
			}
		});
		lv_jubao_type.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dragging the list hides the keyboard; returning false leaves the event to the
				// ListView, so scrolling and row clicks still work.
				if(event.getAction()== MotionEvent.ACTION_MOVE){
					Util.setInputShow(false, JuBaoActivity.this, et_jubao_content);
				}
				return false;
			}
		});
		// The footer carries the description EditText, so the text box scrolls below the category
		// rows.
		View v =  (View) LayoutInflater.from(this).inflate(R.layout.footer_jubao_edit, null);
		et_jubao_content = (EditText) v.findViewById(R.id.jubaocontent); 
		
		// The footer is added before setAdapter, which older Android versions require.
		lv_jubao_type.addFooterView(v);
		list = new ArrayList<HashMap<String, String>>();
		// sa wraps list itself, so the success callback can clear and refill list and then call
		// notifyDataSetChanged.
		sa = new SimpleAdapter(this, list, R.layout.item_jubao, new String[]{"type"}, new int[]{R.id.type});
		lv_jubao_type.setAdapter(sa);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Missing extras default to -1 (detail_id too), and detail_id is sent as -1 in that case.
		jubao_src = this.getIntent().getIntExtra("jubao_src", -1);
		jubao_src_id = this.getIntent().getLongExtra("jubao_src_id", -1);
		detail_id = this.getIntent().getLongExtra("detail_id",-1);
		// Without both source extras no request is made and the list stays empty, so no category
		// can be picked and submit only shows the prompt.
		if(jubao_src !=-1 && jubao_src_id !=-1){
			final HashMap<String, String> map = getPublicParams();
			map.put("type", String.valueOf(jubao_src));
			KXShowRestClient.post(Consts.USER_INFORM_PRE,new RequestParams(map), new JSONHttpResponseHandler(JubaoTypesResponse.class) {
		
				@Override
				public void onSuccess(HttpBaseResponse response) {
					// A ret of 1 is success; any other value leaves the current rows as they are.
					if(response.getRet()==1){
						JubaoTypesResponse jubaoresponse = (JubaoTypesResponse) response;
						ArrayList<JubaoTypePreDefines.Item> tmp = jubaoresponse.getData().getDetail();
						if(tmp !=null && tmp.size()>0){
							// onStart runs again each time the screen returns to view, so clearing
							// first keeps a re-fetch from duplicating rows.
							list.clear();
							for(int i=0;i<tmp.size();i++){
								HashMap<String, String> map = new HashMap<String, String>();
								JubaoTypePreDefines.Item item  = tmp.get(i);
								map.put("type", item.getName());
								map.put("subtype",String.valueOf(item.getSubtype()) );
								list.add(map);
							}
							sa.notifyDataSetChanged();
							Tools.setListViewHeightBasedOnChildren(lv_jubao_type);
						}
					}else{
						int error = response.getRet();
					}
					
				}
				@Override
				public void onFailure(String reason) {
					Toast.makeText(JuBaoActivity.this, "获取错误类型列表失败", Toast.LENGTH_SHORT).show();
				}
				
			});
		}
	}	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_back_img:
			onBackPressed();
			break;
		case R.id.title_right_finish:
			// The button text selects the mode: "提交" submits, and any other text, such as "完成"
			// after success, just closes.
			if(tv_submit.getText().equals("提交")){
				submit();
			}else{
				this.onBackPressed();
			}
			
		}
	}
	@Override
	public void onBackPressed() {
		// The keyboard is hidden before finish(); this is used for both the back key and the back
		// image.
		Util.setInputShow(false, JuBaoActivity.this, et_jubao_content);
		finish();
	}
	private void submit(){
		HashMap<String, String> params = getPublicParams();
		params.put("other_id", String.valueOf(jubao_src_id));
		
		params.put("type", String.valueOf(jubao_src));
		params.put("desc", et_jubao_content.getText().toString());
		params.put("detail_id", String.valueOf(detail_id));
		// The category check comes after the other params are filled, but a missing category still
		// ends here with a toast and no request.
		if(sumary== -1){
			Toast.makeText(JuBaoActivity.this, "填写一下举报类型吧", Toast.LENGTH_SHORT).show();
			return;
		}else{
			params.put("subtype", String.valueOf(sumary));
		}
		
		KXShowRestClient.post(Consts.USER_INFORM_V2, new RequestParams(params), new JSONHttpResponseHandler(HttpBaseResponse.class) {
			
			@Override
			public void onSuccess(HttpBaseResponse response) {
				// Only a ret code of 1 counts as success here, as when loading types.
				if(response.getRet()!=1){
					Util.ShowTips(getApplicationContext(), "提交失败,请重试");
					return;
				}
				// The success panel replaces the list, and the new button text turns the next tap
				// into a close.
				lv_jubao_type.setVisibility(View.INVISIBLE);
				ll_jubao_succ.setVisibility(View.VISIBLE);
				tv_submit.setText("完成");
				Util.setInputShow(false, JuBaoActivity.this, et_jubao_content);
			}
			@Override
			public void onFailure(String reason) {
				Util.ShowTips(getApplicationContext(), "提交失败,请重试");
			}
		});
	}
	

}
