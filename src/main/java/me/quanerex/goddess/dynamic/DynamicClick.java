/*
 * Opens DynamicDetailActivity for one dynamic, passing the owner uid and the article id, and
 * starts it for a result with REQUEST_DETAIL.
 */
package me.quanerex.goddess.dynamic;

import android.content.Intent;
import android.view.View;

import me.quanerex.goddess.bean.http.DynamicReplyData;

/**
 * 点击动态条目：打开该动态的详情页。
 * 详情页返回时带 operate_type，由调用页在 onActivityResult(23456) 中处理。
 */
public class DynamicClick implements View.OnClickListener {
	public static final int REQUEST_DETAIL = 23456;

	private DynamicBaseActivty activity;
	private String otheruid;
	private DynamicReplyData data;

	public DynamicClick(DynamicBaseActivty activity, String otheruid, DynamicReplyData data) {
		this.activity = activity;
		this.otheruid = otheruid;
		this.data = data;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, DynamicDetailActivity.class);
		intent.putExtra("otheruid", otheruid);
		// Sent as a String, so the detail page must read it with getStringExtra.
		intent.putExtra("article_id", String.valueOf(data.getArticle_id()));
		activity.startActivityForResult(intent, REQUEST_DETAIL);
	}
}
