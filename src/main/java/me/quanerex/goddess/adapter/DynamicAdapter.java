/*
 * Feeds a list of DynamicReplyData items into a list view, one DynamicView per row, inflated from
 * item_dynamic and reused through the view tag. getView binds the item's data and time, plus a
 * comment listener supplied by the hosting DynamicBaseActivty. It then picks click handling or
 * praise-name display depending on which activity subclass hosts the adapter. The setters replace
 * the list, mainid and hasMore read by later getView calls; none of them tells the view to
 * refresh, so the caller must do that.
 */
package me.quanerex.goddess.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.http.DynamicReplyData;
import me.quanerex.goddess.dynamic.DynamicBaseActivty;
import me.quanerex.goddess.dynamic.DynamicClick;
import me.quanerex.goddess.dynamic.DynamicDetailActivity;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.view.pull.DynamicView;

public class DynamicAdapter extends BaseAdapter {

    private DynamicBaseActivty context;
    private ArrayList<DynamicReplyData> list;

    private boolean hasMore = false;
    private boolean bShowPraiseName = false;
    /**
     * Written at the end of each getView from that row's reply count, and read by the next getView
     * that takes the praise-name branch, so its value carries over from one bound row to the next.
     */
    private boolean bShowPraiseLine = false;
    /**
     * Passed as the first argument to DynamicView.setData for every row; null until setMainid is
     * called.
     */
    private String mainid;

    /**
     * The list is kept by reference; getCount calls size() on it, so a null list fails on the
     * first layout pass.
     */
    public DynamicAdapter(DynamicBaseActivty context, ArrayList<DynamicReplyData> list, boolean bShowPraiseName) {
        this.context = context;
        this.list = list;
        this.bShowPraiseName = bShowPraiseName;
    }

    /**
     * Swaps the reference only; the list view shows the new data after the caller notifies the
     * adapter.
     */
    public void setList(ArrayList<DynamicReplyData> list) {
        this.list = list;
    }

    public void setMainid(String mainid) {
        this.mainid = mainid;
    }

    /**
     * Read only when the host is a DynamicDetailActivity: true wires that activity's
     * onClickListener to the load-more control, false hides it.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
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
        // The position doubles as the id, so ids do not stay with an item after setList.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DynamicView dynamicView;
        // A new row is inflated when no view is given for recycling, and its DynamicView is cached
        // in the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic, null);
            dynamicView = (DynamicView) convertView.findViewById(R.id.dynamicitem);
            convertView.setTag(dynamicView);
        } else {
            dynamicView = (DynamicView) convertView.getTag();
            // A recycled view with no tag is discarded and a fresh row is inflated in its place.
            if (dynamicView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic, null);
                dynamicView = (DynamicView) convertView.findViewById(R.id.dynamicitem);
                convertView.setTag(dynamicView);
            }
        }
        // Any exception while binding is printed and swallowed, so a row that fails midway is
        // returned with whatever the recycled view last showed for the unbound parts.
        try {

            if (context instanceof DynamicDetailActivity) {
                if (hasMore) {
                    DynamicDetailActivity activity = (DynamicDetailActivity) context;
                    dynamicView.setLoadMoreOnclicklister(activity.onClickListener);
                } else {
                    dynamicView.setLoadMoreGone();
                }
            }

            // 设置数据
            dynamicView.setData(mainid, context, list.get(position));
            //设置时间
            dynamicView.setItemTime(list.get(position).getRoller_time_v1(),
                    list.get(position).getRoller_time_v2());
            //评论点击
            dynamicView.setOnComment(context.getDynamicOnClick(list.get(position),dynamicView));

            //点赞
            if (context instanceof DynamicPersonActivity) {
                // In the person activity the whole row and its children open a DynamicClick for
                // the host's otheruid and this row's item; praise names are not set in this
                // branch.
                dynamicView.setOnClickListener(new DynamicClick(context, context.otheruid,
                        list.get(position)));
                dynamicView.setClickListenerForChild(new DynamicClick(context, context.otheruid,
                        list.get(position)));
            } else {
                // Elsewhere praise-name visibility uses the constructor flag and bShowPraiseLine
                // as the previously bound row left it.
                dynamicView.setShowName(bShowPraiseName,bShowPraiseLine);
                dynamicView.setShowNameData(list.get(position),false);
            }

            // For example, a row with reply_num 3 sets true, so the next row bound through the
            // praise-name branch is shown with the praise line.
            if (list.get(position).getReply_num() == 0) {
                bShowPraiseLine = false;
            } else {
                bShowPraiseLine = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The row is returned even when binding threw.
        return convertView;
    }

}
