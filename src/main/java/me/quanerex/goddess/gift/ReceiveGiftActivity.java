/*
 * Shows an unclaimed gift and lets the user claim it by tapping the gift image, which posts the
 * gift record id to the claim API. When the server returns ret 1, the gift message passed in at
 * launch gets status 0 and is written back to its table. If the response also carries message
 * data, that data becomes a chat message, is stored in the other party's chat table and is sent to
 * observers. The screen then opens SendGiftActivity in FROM_RECEIVE_GIFT mode and closes. Leaving
 * by the back image or the back key returns the launch position with RESULT_OK.
 */
package me.quanerex.goddess.gift;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.common.UserMsg;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.ReceiveGiftResponse;
import me.quanerex.goddess.bean.tcp.receiver.CommonMsgResponse;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;

public class ReceiveGiftActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mTitleLeftBackImg = null;
    private ImageView mUnreceiveImg = null;
    /**
     * Receiver uid from the launch intent; it is only forwarded to SendGiftActivity after a
     * successful claim.
     */
    private int r_uid = 0;
    /**
     * Sent as the "id" parameter of the claim request and forwarded to the detail screen.
     */
    private int gift_record_id = 0;
    private int gift_id = 0;
    /**
     * Table holding msgBean, used when the gift status is written back after a claim.
     */
    private String tableName = "";
    /**
     * Gift message that opened this screen; the success path updates it without a null check, so
     * launches that can reach a claim must supply it.
     */
    private MsgBean msgBean = null;
    /**
     * List position from the caller, handed back unchanged in the result intent.
     */
    private int msgPostion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_gift);
        r_uid = getIntent().getIntExtra("recevieruid", 0);
        gift_record_id = getIntent().getIntExtra("gift_record_id", 0);
        gift_id = getIntent().getIntExtra("gift_id", 0);
        tableName = getIntent().getStringExtra("tableName");
        msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
        msgPostion = getIntent().getIntExtra("pos", 0);

        mTitleLeftBackImg = (ImageView) findViewById(R.id.receive_gift_left_cancel_img);
        mTitleLeftBackImg.setOnClickListener(this);
        initUnreceiveView();
    }

    private void initUnreceiveView() {
        mUnreceiveImg = (ImageView) findViewById(R.id.receive_gift_img);
        mUnreceiveImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.receive_gift_left_cancel_img:
            Intent data = new Intent();
            data.putExtra("pos", msgPostion);
            setResult(RESULT_OK, data);
            finish();
            break;
        case R.id.receive_gift_img:
            // The request is posted before the progress dialog is shown; both response callbacks
            // dismiss it.
            loadReceiveGift();
            showProgress("正在获取礼物");
            break;

        default:
            break;
        }
    }

    /**
     * 领取该礼物，成功之后打开礼物详情页
     */
    private void loadReceiveGift() {
        // Starts from the shared parameters returned by getPublicParams and adds only the gift
        // record id.
        HashMap<String, String> params = getPublicParams();
        params.put("id", String.valueOf(gift_record_id));
        KXShowRestClient.post(this, Consts.API_RECEIVE_GIFT, new RequestParams(
                params), new JSONHttpResponseHandler(
                ReceiveGiftResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgress();
                // Only ret 1 counts as success; any other ret shows the server message and keeps
                // this screen open.
                if (response.getRet() == 1) {
                    // The status is written before the payload is checked, so it changes even when
                    // no message data comes back.
                    msgBean.setGift_status(0);
                    DBHelper.getInstance().updateGiftMsgState(tableName,
                            msgBean, msgBean.getMsgId());
                    ReceiveGiftResponse giftInfo = (ReceiveGiftResponse) response;
                    // Without data or msg the screen stays open with the progress dismissed and no
                    // navigation happens.
                    if (giftInfo.getData() != null
                            && giftInfo.getData().getMsg() != null) {
                        UserMsg userMsg = createUserMsg(giftInfo.getData()
                                .getMsg());
                        // This local msgBean shadows the field: it is the new chat message built
                        // from the response, not the gift message.
                        MsgBean msgBean = CommonMsgResponse
                                .doUserMsgToMsgBean(userMsg);
                        if (msgBean != null) {
                            // groupId is read before uid is overwritten, so the chat table is
                            // chosen by the other party's uid.
                            int groupId = msgBean.getUid();
                            msgBean.setReadVoice(true);
                            msgBean.setRead(true);
                            int FUID = msgBean.getUid();// 对方uid
                            int myID = GoddessPlanApplication.getApplication()
                                    .getUserInformation().getUid();
                            // The uid is set to the current user's id only for the database insert
                            // and restored to the other party's uid right after it.
                            msgBean.setUid(myID);
                            // 先插入数据库，从数据库中获取localID,再插入到适配器
                            BigTableInformation bigTableV2 = DBHelper
                                    .getInstance().getOrCreateBigTableInformation(
                                            true, groupId);
                            long msgBeanId = DBHelper.getInstance().insertChatMsg(
                                    msgBean, bigTableV2.getMsgTable());
                            msgBean.setLocalId(msgBeanId);
                            msgBean.setUid(FUID);
                            // Observers receive the message with its new local id and the restored
                            // uid, under a filter carrying the UserMsgResponse class name.
                            MessageObserver.getInstance().notifyDataChanged(msgBean,
                                    new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.UserMsgResponse"));
                        }
                        // These extra keys match the constants SendGiftActivity reads; finish()
                        // removes this screen so back from the detail does not return here.
                        Intent it = new Intent(ReceiveGiftActivity.this,
                                SendGiftActivity.class);
                        it.putExtra("recevieruid", r_uid);
                        it.putExtra("sendtype", SendGiftActivity.FROM_RECEIVE_GIFT);
                        it.putExtra("gift_id", gift_id);
                        it.putExtra("gift_record_id", gift_record_id);
                        startActivity(it);
                        finish();
                    }
                } else {
                    Util.ShowTips(ReceiveGiftActivity.this, response.getMsg());
                }
            }

            @Override
            public void onFailure(String arg0) {
                dismissProgress();
                Util.ShowTips(ReceiveGiftActivity.this, arg0);
            }
        });
    }

    /**
     * Builds a UserMsg from the claim payload, parsing msgid, timeline, uid and version from
     * strings and leaving img and voice empty. A parse failure stops copying without an error:
     * fields set before it stay, later ones keep their defaults, and the object is still returned.
     */
    private UserMsg createUserMsg(ReceiveGiftResponse.GiftData.GiftInfo giftInfo) {
        UserMsg userMsg = new UserMsg();
        try {
            userMsg.setGoto_type(giftInfo.getGoto_type());
            userMsg.setImg("");
            userMsg.setLink(giftInfo.getLink());
            userMsg.setMsg(giftInfo.getMsg());
            userMsg.setMsgid(Integer.parseInt(giftInfo.getMsgid()));
            userMsg.setMymsgid(giftInfo.getMymsgid());
            userMsg.setNickname(giftInfo.getNickname());
            userMsg.setRemark(giftInfo.getRemark());
            userMsg.setSendertype(giftInfo.getSendertype());
            userMsg.setStyle(giftInfo.getStyle());
            userMsg.setTimeline(Integer.parseInt(giftInfo.getTimeline()));
            userMsg.setTimestamp(giftInfo.getTimestamp());
            userMsg.setUid(Integer.parseInt(giftInfo.getUid()));
            userMsg.setVersion(Integer.parseInt(giftInfo.getVersion()));
            userMsg.setVoice("");
            userMsg.setX_y(giftInfo.getX_y());
        } catch (Exception e) {
        }
        return userMsg;
    }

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the same result as the back image, so the caller gets the position either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            data.putExtra("pos", msgPostion);
            setResult(RESULT_OK, data);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
