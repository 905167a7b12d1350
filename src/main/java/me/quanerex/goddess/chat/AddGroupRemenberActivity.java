/*
 * Lets the user pick contacts to invite into a group chat. The intent supplies the group id, a
 * '|'-separated list of ids already in the group, the member limit and the current member count. A
 * handler drives the flow in steps. UPDATE_UI shows the counter and the spinner, and a delayed
 * read of stored contacts sends SELECT_DATABASE, which sorts and shows them and asks the server
 * for relation changes. UPDATE_DATABASE merges that answer, and STOP_LOADING restores the submit
 * button. Taps toggle selection within the limit, and submit sends the chosen ids to the invite
 * API.
 */
package me.quanerex.goddess.chat;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.GroupRemberAdapter;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.common.Friend;
import me.quanerex.goddess.bean.http.AttentionUser;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.RelationResponse;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.PinYin;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.KXDialog;

@SuppressWarnings("unused")
public class AddGroupRemenberActivity extends BaseActivity implements
        View.OnClickListener {
    public static final int STOP_LOADING = 14;
    public static final int UPDATE_UI = 12;
    public static final int UPDATE_DATABASE = 13;
    public static final int SELECT_DATABASE = 11;
    /**
     * Intent extra keys for the member limit and the current member count, read into total and
     * currentnum.
     */
    public static final String GROUP_MAX = "group_max";
    public static final String GROUP_NUMS = "group_nums";
    private TextView obsernum;
    private ImageView backimg;
    private TextView submit;
    private EmojiconTextView title;
    private RelationResponse.Relation relation;
    /**
     * Counts members already in the group plus the users selected so far, and is compared against
     * total to cap selection.
     */
    private int currentnum;
    private int total;
    /**
     * Created while the activity is constructed on the main thread, so its messages and posted
     * runnables, including the delayed database read, run on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SELECT_DATABASE:
                    // Sorting before the adapter is built also marks existing members and drops
                    // users of type 1000 or more, so those never reach the list or the server
                    // request.
                    sort();
                    adapter = new GroupRemberAdapter(AddGroupRemenberActivity.this, users);
                    listView.setAdapter(adapter);
                    obsernum.setText("(" + users.size() + ")");
                    // The ids of every listed user are sent to the server so it can report which
                    // relations were added or changed.
                    visit_uids = getJoineduids();
                    loadinfo(group_id);
                    if (drawable != null && !drawable.isRunning()) {
                        drawable.start();
                    }
                    break;
                case UPDATE_UI:
                    title.setText("添加群成员(" + currentnum + "/" + total + ")");
                    // Posted to the view so the frame animation starts once the view is attached;
                    // submit is hidden only if the spinner was not already running.
                    loading.post(new Runnable() {
                        public void run() {
                            if (drawable != null && !drawable.isRunning()) {
                                drawable.start();
                                submit.setVisibility(View.GONE);
                                loading.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    break;
                case UPDATE_DATABASE:
                    updateData();
                    break;
                case STOP_LOADING:
                    // Arrives one second after each server reply, success or failure, and puts the
                    // submit button back in place of the spinner.
                    if (null != drawable) {
                        drawable.stop();
                    }
                    submit.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    break;
            }

        }

        ;
    };
    private KXDialog dialog;
    /**
     * Contacts shown in the list; sort and updateData change it in place and then hand it to the
     * adapter again.
     */
    ArrayList<AttentionUser> users;
    private DBHelper helper;
    private ImageView loading;
    AnimationDrawable drawable;
    private ListView listView;
    private GroupRemberAdapter adapter;
    private String visit_uids;
    private String group_id;
    private String addUids;
    /**
     * Ids of users already in the group, parsed from USER_IDS; sort removes each id once it has
     * marked a user, so the list only shrinks.
     */
    ArrayList<Integer> uids;
    public static final String GROUP_ID = "group_id";
    public static final String USER_IDS = "user_ids";
    private ArrayList<RelationResponse.EditRelation> editRelations;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupremenber);
        group_id = getIntent().getStringExtra(GROUP_ID);
        addUids = getIntent().getStringExtra(USER_IDS);
        total = getIntent().getIntExtra(GROUP_MAX, 0);
        currentnum = getIntent().getIntExtra(GROUP_NUMS, 0);
        parseUids();
        initview();

    }

    /**
     * Splits the USER_IDS extra on '|' and skips empty pieces, e.g. "3||15|" gives [3, 15]; a
     * piece that is not an integer makes parseInt throw.
     */
    private void parseUids() {
        uids = new ArrayList<Integer>();
        if (!"".equals(addUids)) {
            String[] strs = addUids.split("\\|");
            for (int i = 0; i < strs.length; i++) {
                if (strs[i] != null && !"".equals(strs[i])) {
                    uids.add(Integer.parseInt(strs[i]));
                }
            }
        }
    }

    private void updateData() {
        // Each newly related friend becomes a list entry with enter_state 0 and is also saved to
        // the local database.
        if (relation != null && relation.getAdd_ret().size() > 0) {
            for (int i = 0; i < relation.getAdd_ret().size(); i++) {
                AttentionUser attentionUser = new AttentionUser();
                Friend friend = (Friend) relation.getAdd_ret().get(i);
                attentionUser.setAge(Util.getAge(friend.getBirthday()));
                attentionUser.setEnter_state(0);
                attentionUser.setNickname(friend.getNickname());
                attentionUser.setNow_xyz(friend.getNow_xyz());
                attentionUser.setRelation(friend.getRelation());
                attentionUser.setSex(friend.getSex());
                attentionUser.setUid(friend.getUid());
                attentionUser.setUser_type(friend.getUser_type());
                attentionUser.setUserface(friend.getUserface());
                attentionUser.setVersion(friend.getVersion());
                users.add(attentionUser);
                helper.insertOrUpdateFriendInformation((Friend) relation.getAdd_ret().get(i));
            }
        }
        // Each changed relation is written to the database, and every list entry with that uid is
        // removed; the loop runs backwards so a removal cannot shift an unchecked entry past k.
        if (relation != null && relation.getEdit_ret().size() > 0) {
            editRelations = relation.getEdit_ret();
            int size = editRelations.size();
            for (int i = 0; i < size; i++) {
                helper.updateFriendinformation(editRelations.get(i).getUid(), editRelations.get(i).getRelation());
                for (int k = users.size() - 1; k >= 0; k--) {
                    if (users.get(k).getUid() == editRelations.get(i).getUid()) {
                        users.remove(k);
                    }
                }
            }
        }
        obsernum.setText("(" + users.size() + ")");
        // Re-sorting marks any new entry whose id is still in uids and drops high-type users
        // before the adapter refreshes.
        sort();
        adapter.setList(users);
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds the views and enters the loading state through UPDATE_UI. After 500 ms it reads
     * contacts via selectAttentionUsers(2) and hands off to SELECT_DATABASE.
     */
    private void initview() {
        listView = (ListView) findViewById(R.id.listview);
        obsernum = (TextView) findViewById(R.id.observernum);
        backimg = (ImageView) findViewById(R.id.dynamicback);
        submit = (TextView) findViewById(R.id.submit);
        loading = (ImageView) findViewById(R.id.loading);
        drawable = (AnimationDrawable) loading.getBackground();
        title = (EmojiconTextView) findViewById(R.id.titlename);
        handler.sendEmptyMessage(UPDATE_UI);
        backimg.setOnClickListener(this);
        submit.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
        helper = DBHelper.getInstance();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                users = helper.selectAttentionUsers(2);
                handler.sendEmptyMessage(SELECT_DATABASE);
            }
        }, 500);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1,
                                int arg2, long arg3) {
            // The clicked list position is used directly as the index into users.
            AttentionUser user = users.get(arg2);
            // Users marked by sort as existing members cannot be toggled.
            if (user.getEnter_state() == 1) {
                Util.ShowTips(getApplicationContext(), "该用户已经加入该群");
                return;
            }
            // Below the limit a tap toggles selection, e.g. with total 10 and currentnum 9, a
            // selection makes 10/10. At the limit only deselecting works, and a new pick shows the
            // over-limit tip.
            if (currentnum < total) {
                if (!user.isAdd) {
                    user.isAdd = true;
                    currentnum++;
                } else {
                    currentnum--;
                    user.isAdd = false;
                }
                title.setText("添加群成员(" + currentnum + "/" + total + ")");
                users.set(arg2, user);
                adapter.setList(users);
                adapter.notifyDataSetChanged();

            } else {
                if (user.isAdd) {
                    currentnum--;
                    user.isAdd = false;
                    users.set(arg2, user);
                    adapter.setList(users);
                    adapter.notifyDataSetChanged();
                    title.setText("添加群成员(" + currentnum + "/" + total + ")");

                } else {
                    Util.ShowTips(getApplicationContext(), "邀请的人超出了群的上限");
                }
            }

        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
    }

    ;

    /**
     * Posts the group id and the listed ids to the mutual-relation API. Only a reply with ret 1 is
     * kept in relation and merged through UPDATE_DATABASE, and the spinner stops a second later
     * either way.
     */
    private void loadinfo(String group_id) {
        HashMap<String, String> params = getPublicParams();
        params.put("group_id", group_id);
        params.put("other_uids", visit_uids);
        KXShowRestClient.post(Consts.API_ATTENTION_MUTUAL, new RequestParams(
                params), new JSONHttpResponseHandler(RelationResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getRet() == 1) {
                    RelationResponse relationResponse = (RelationResponse) response;
                    relation = relationResponse.getData();
                    handler.sendEmptyMessage(UPDATE_DATABASE);
                }
                handler.sendEmptyMessageDelayed(STOP_LOADING, 1000);
            }

            @Override
            public void onFailure(String arg0) {
                handler.sendEmptyMessageDelayed(STOP_LOADING, 1000);
            }
        });
    }

    /**
     * Not an alphabetical sort: it rotates some leading users to the end, then marks existing
     * members and removes users of type 1000 or more.
     */
    private void sort() {
        if (null == users || users.size() == 0) {
            return;
        }
        int size = users.size();
        // count never advances, so the loop keeps inspecting index 0, and decrementing size limits
        // it to one rotation per user. Any first pinyin char below 'a' (digits, uppercase,
        // symbols) counts as invalid, e.g. [null, "", x] becomes [x, null, ""] when x's pinyin
        // starts at 'a' or above.
        int count = 0;
        // Moves leading entries to the end until one with a valid nickname whose pinyin starts at 'a' or above
        while (count < size) {
            String nickname = users.get(count).getNickname();
            if (nickname == null || "".equals(nickname.trim())) {
                users.add(users.get(count));
                users.remove(count);
                size--;
            } else {
                String pinYin = PinYin.getPinYin(nickname);
                char c = pinYin.charAt(0);
                if (c >= 'a') {
                    break;
                } else {
                    users.add(users.get(count));
                    users.remove(count);
                    size--;
                }
            }
        }
        // Each matching id is removed from uids and marks its user as already in the group.
        // continue skips i++ because the removal shifts the next id into slot i, and the scan
        // stops once uids is empty.
        if (uids.size() != 0) {

            for (AttentionUser user : users) {
                int size2 = uids.size();
                if (size2 == 0) {
                    break;
                } else {
                    int i = 0;
                    while (i < size2) {
                        if (user.getUid() == uids.get(i)) {
                            size2--;
                            uids.remove(i);
                            user.setEnter_state(1);
                            continue;
                        }
                        i++;
                    }
                }
            }
        }
        // j is not advanced after a removal, because the next user has shifted into slot j.
        int j = 0;
        while (j < users.size()) {
            if (users.get(j).getUser_type() >= 1000) {
                users.remove(j);
                continue;
            }
            j++;
        }


    }

    ;


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    ;

    /**
     * ret 1 shows the server message and finishes with RESULT_OK. ret 0 shows the message in a
     * dialog whose confirm button finishes with RESULT_OK. Any other ret, or a failure, only
     * re-enables submit and leaves the screen open.
     */
    public void invitejoin(String other_uids) {
        HashMap<String, String> params = getPublicParams();
        params.put("group_id", group_id);
        params.put("other_uids", other_uids);
        showProgress();
        KXShowRestClient.post(Consts.API_INVITE_JOIN, new RequestParams(params),
                new JSONHttpResponseHandler(HttpBaseResponse.class) {

                    @Override
                    public void onSuccess(final HttpBaseResponse response) {
                        submit.setClickable(true);
                        dismissProgress();
                        if (response.getRet() == 1) {
                            Util.ShowTips(getApplicationContext(), response.getMsg());
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (response.getRet() == 0) {
                            dialog = new KXDialog(AddGroupRemenberActivity.this);
                            dialog.setMessage(response.getMsg());
                            dialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                            dialog.show();
                        }

                    }

                    @Override
                    public void onFailure(String arg0) {
                        submit.setClickable(true);
                        dismissProgress();
                    }
                });
    }

    /**
     * Joins the uids of selected users with '|' and drops the trailing separator, e.g. 7 and 12
     * give "7|12"; with no selection it returns an empty string.
     */
    private String getinvateUids() {
        StringBuffer sb = new StringBuffer();
        String uids;
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).isAdd) {
                sb.append(users.get(i).getUid()).append("|");
            }
        }
        if ("".equals(sb.toString())) {
            uids = "";
        } else {
            uids = sb.toString().trim();
            uids = uids.substring(0, uids.length() - 1);
        }
        return uids;
    }

    /**
     * Same joining as getinvateUids, but over every listed user, selected or not.
     */
    private String getJoineduids() {
        StringBuffer sb = new StringBuffer();
        String uids;
        for (int i = 0; i < users.size(); i++) {
            sb.append(users.get(i).getUid()).append("|");
        }
        if ("".equals(sb.toString())) {
            uids = "";
        } else {
            uids = sb.toString().trim();
            uids = uids.substring(0, uids.length() - 1);
        }
        return uids;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dynamicback:
                finish();
                break;
            case R.id.submit:
                // With nothing selected, submit just closes the screen; otherwise submit stays
                // unclickable until the invite request answers.
                String other_uids = getinvateUids();
                if ("".equals(other_uids)) {
                    finish();
                    return;
                }
                invitejoin(other_uids);
                submit.setClickable(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports page resume and pause to the analytics agent; the two calls are paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
