/*
 * Shows one gift in one of four modes taken from the launch intent: sending a gift, a sender
 * viewing a gift they sent, or a receiver viewing it from chat or right after claiming it. The
 * gift's picture, name, price and description come from a gift config list read from local storage
 * and matched by gift id. The viewing modes post the gift record id to the gift-info API and fill
 * in the claim state from the reply. Send mode posts a send request; on ret 1 the returned message
 * goes to observers under ACTION and the screen closes. On ret 1003 it offers a recharge dialog.
 */
package me.quanerex.goddess.gift;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.base.GiftInfoResponse;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.common.UserMsg;
import me.quanerex.goddess.bean.http.GiftConfigResponse;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.SendGiftResponse;
import me.quanerex.goddess.bean.tcp.receiver.CommonMsgResponse;
import me.quanerex.goddess.cost.CostActivity;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.KXDialog;

public class SendGiftActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backimg;
    private TextView title;
    /**
     * One of the FROM_ constants; any other value, including the default 0, leaves the title empty
     * and applies no layout style.
     */
    private int type;
    private int recevierUid;
    private int giftid;
    private ImageView sendgift;
    private LinearLayout recevieLayout, giftlayout;
    private TextView receviename, recevietips, receviestate, giftname, giftprice,
                    giftinfo, sendstate;
    private ImageView giftimg;
    /**
     * Config entry for giftid, or null when the list is empty or has no match; every use checks
     * for null.
     */
    private GiftConfigResponse.GiftConfig config;
    private ArrayList<GiftConfigResponse.GiftConfig> list = null;
    /**
     * Mode values read from the SEND_GIFT_TYPE extra; setTitle switches on them.
     */
    public static final int FROM_SEND_GIFT = 1;
    public static final int FROM_SENDER_WATCH = 2;
    public static final int FROM_CHAT_MSG = 3;
    public static final int FROM_RECEIVE_GIFT = 4;
    /**
     * Intent extra keys; ReceiveGiftActivity uses the same literal strings when it launches this
     * screen.
     */
    public static final String GIFT_RECEVIER_UID = "recevieruid";
    public static final String GIFT_ID = "gift_id";
    public static final String GIFT_RECORD_ID = "gift_record_id";
    public static final String SEND_GIFT_TYPE = "sendtype";
    private int giftrecordid;
    /**
     * Observer filter used when a sent gift message is broadcast.
     */
    public static final String ACTION = "me.quanerex.goddess.gift.ACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_gift);
        type = getIntent().getIntExtra(SEND_GIFT_TYPE, 0);
        recevierUid = getIntent().getIntExtra(GIFT_RECEVIER_UID, 0);
        giftid = getIntent().getIntExtra(GIFT_ID, 0);
        giftrecordid = getIntent().getIntExtra(GIFT_RECORD_ID, 0);
        // Loaded before initview because getConfig, called from initview, reads this list.
        list = Tools.getGiftConfigs(urPreferences.getGiftPath());
        initview();
    }

    /**
     * Looks up a gift config by id, with id 0 meaning the first entry. Example: with entries for
     * ids 5 and 7, id 0 gives the id-5 entry, id 7 gives the id-7 entry and id 9 gives null; an
     * empty or null list always gives null.
     */
    public GiftConfigResponse.GiftConfig getConfig(int id) {
        if (list == null || list.size() == 0) {
            return null;
        }
        if (id == 0) {
            return list.get(0);
        }
        for (GiftConfigResponse.GiftConfig c : list) {
            if (c.getGift_id() == id) {
                return c;
            }
        }
        return null;
    }

    private void initview() {
        backimg = (ImageView) findViewById(R.id.giftback);
        title = (TextView) findViewById(R.id.gifttitle);
        sendgift = (ImageView) findViewById(R.id.sendgift);
        recevieLayout = (LinearLayout) findViewById(R.id.recevielayout);
        giftlayout = (LinearLayout) findViewById(R.id.giftlayout);
        receviename = (TextView) findViewById(R.id.receviename);
        recevietips = (TextView) findViewById(R.id.recevetips);
        receviestate = (TextView) findViewById(R.id.receviedstate);
        giftname = (TextView) findViewById(R.id.giftname);
        giftprice = (TextView) findViewById(R.id.giftprice);
        giftimg = (ImageView) findViewById(R.id.giftimg);
        giftinfo = (TextView) findViewById(R.id.giftinfo);
        // The send button stays hidden unless setSendGiftStyle shows it and attaches the listener,
        // so sending can only start in FROM_SEND_GIFT mode.
        sendgift.setVisibility(View.INVISIBLE);
        sendstate = (TextView) findViewById(R.id.sendgfitstate);
        config = getConfig(giftid);
        if (config != null) {
            ImageLoader.getInstance().displayImage(config.getFilename(), giftimg,
                            Util.getDisplayImageOptions(R.drawable.xiaojingyu));
            // Only send mode sets the description here; the other modes set it in lookgiftState
            // once the gift-info request finishes.
            if (type == FROM_SEND_GIFT) {
                giftinfo.setText(config.getGift_desc());
            }
            giftname.setText(config.getGift_name());
            giftprice.setText(String.valueOf(config.getPrice()));
        }

        // Runs after config is resolved because the viewing modes start a request whose callback
        // reads config.
        setTitle();

        backimg.setOnClickListener(this);
    }

    /**
     * Besides the title, picks the layout style for the mode and, for the three viewing modes,
     * starts the gift-info request.
     */
    private void setTitle() {
        String tm = "";
        switch (type) {
        case FROM_SEND_GIFT:
            tm = "送礼物";
            setSendGiftStyle();
            break;
        case FROM_SENDER_WATCH:
            tm = "礼物";
            setSendedGiftstate();
            giftInfo();
            break;
        case FROM_CHAT_MSG:
        case FROM_RECEIVE_GIFT:
            setReceviedstate();
            tm = "收到礼物";
            giftInfo();
            break;
        default:
            break;
        }
        title.setText(tm);
    }

    /**
     * 送礼物的样式
     */
    public void setSendGiftStyle() {
        recevieLayout.setVisibility(View.GONE);
        giftlayout.setVisibility(View.VISIBLE);
        sendgift.setVisibility(View.VISIBLE);
        sendstate.setVisibility(View.GONE);
        sendgift.setOnClickListener(this);
    }

    /**
     * 送礼成功的样式
     */
    public void setSendedGiftstate() {
        recevieLayout.setVisibility(View.GONE);
        sendgift.setVisibility(View.GONE);
        giftlayout.setVisibility(View.VISIBLE);
        sendstate.setVisibility(View.VISIBLE);
    }

    /**
     * 收到礼物的样式
     */
    public void setReceviedstate() {
        sendgift.setVisibility(View.GONE);
        sendstate.setVisibility(View.GONE);
        recevieLayout.setVisibility(View.VISIBLE);
        giftlayout.setVisibility(View.GONE);
    }

    /**
     * Applies the gift-info reply to the view; info is null when the request failed or returned a
     * ret other than 1.
     */
    private void lookgiftState(GiftInfoResponse.GiftInfo info) {
        switch (type) {
        case FROM_CHAT_MSG:
        case FROM_RECEIVE_GIFT:
            if (info != null) {
                // Status 1: the chat mode shows a "claimed" label and the receive mode hides it;
                // the tip text gets a gold icon sized to the drawable's minimum bounds, or is
                // hidden when empty.
                if (info.getStatus() == 1) {
                    if (type == FROM_CHAT_MSG) {
                        String tm = "(已领取)";
                        receviestate.setText(tm);
                    } else {
                        receviestate.setVisibility(View.INVISIBLE);
                    }
                    if (info.getTips() != null && !"".equals(info.getTips())) {
                        Drawable drawable = getResources().getDrawable(
                                        R.drawable.gift_gold);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                        drawable.getMinimumHeight());
                        recevietips.setCompoundDrawables(drawable, null, null,
                                        null);
                        recevietips.setText(info.getTips());
                    } else {
                        recevietips.setVisibility(View.INVISIBLE);
                    }
                } else {
                    recevietips.setVisibility(View.INVISIBLE);
                    receviestate.setVisibility(View.INVISIBLE);
                }
                // The "received" name line is shown only when a reply arrived and the config is
                // known.
                if (config != null) {
                    receviename.setVisibility(View.VISIBLE);
                    receviename.setText("收到了" + "\"" +
                                    config.getGift_name() + "\"");
                }

            }
            // The description is set even when info is null, so a failed request still shows it.
            if (config != null) {
                giftinfo.setText(config.getGift_desc());
            }
            break;
        case FROM_SENDER_WATCH:
            if (info != null) {
                // Any status other than 0 is shown as already claimed.
                if (info.getStatus() == 0) {// 对方尚未领取
                    sendstate.setText("对方尚未领取");
                } else {
                    sendstate.setText("礼物已被领取");
                }
            }
            if (config != null) {
                giftinfo.setText(config.getGift_desc());
            }
            break;
        default:
            break;
        }
    }

    /**
     * 获取对方礼物详情(type =sender_watch or recevied)
     */
    public void giftInfo() {
        // A ret other than 1 and a network failure both end in lookgiftState(null), so only the
        // description is updated and the status texts keep their layout values.
        HashMap<String, String> params = getPublicParams();
        params.put("id", String.valueOf(giftrecordid));
        KXShowRestClient.post(Consts.API_GIFT_INFO,
                        new RequestParams(params),
                        new JSONHttpResponseHandler(GiftInfoResponse.class) {
                            @Override
                            public void onSuccess(HttpBaseResponse response) {
                                if (response.getRet() == 1) {
                                    GiftInfoResponse info = (GiftInfoResponse) response;
                                    lookgiftState(info.getData());
                                } else {
                                    lookgiftState(null);
                                }
                            }

                            @Override
                            public void onFailure(String reason) {
                                lookgiftState(null);
                            }
                        });
    }

    /**
     * 发送礼物(type = send_gift)
     */
    public void sendGift() {
        // Disabled while the request is in flight to block repeat taps; both callbacks enable it
        // again.
        sendgift.setEnabled(false);
        HashMap<String, String> params = getPublicParams();
        // Example: with a config and giftid 0, cost_coin is the first entry's price and gift_id is
        // "1". Without a config, cost_coin is "100" and gift_id is "1". In every case num is "1"
        // and other_uid is the receiver from the intent.
        if (config != null) {
            params.put("cost_coin", String.valueOf(config.getPrice()));
            if (giftid == 0) {
                params.put(GIFT_ID, String.valueOf(1));
            } else {
                params.put(GIFT_ID, String.valueOf(giftid));
            }
            params.put("other_uid", String.valueOf(recevierUid));
            params.put("num", String.valueOf(1));
        } else {
            params.put("cost_coin", String.valueOf(100));
            params.put(GIFT_ID, String.valueOf(1));
            params.put("other_uid", String.valueOf(recevierUid));
            params.put("num", String.valueOf(1));
        }
        KXShowRestClient.post(Consts.API_SEND_GIFT, new RequestParams(params),
                        new JSONHttpResponseHandler(SendGiftResponse.class) {
                            @Override
                            public void onSuccess(HttpBaseResponse response) {
                                sendgift.setEnabled(true);
                                if (response.getRet() == 1) {
                                    SendGiftResponse gift = (SendGiftResponse) response;
                                    // With ret 1 but no data, nothing is broadcast and the screen
                                    // stays open.
                                    if (gift.getData() != null) {
                                        UserMsg msg = gift.getData().getMsg();
                                        doSendGift(msg);
                                    }
                                }
                                else if (response.getRet() == 1003) {
                                    // Ret 1003 opens the recharge dialog, which shows its own
                                    // fixed text.
                                    goRechage(response.getMsg());
                                }
                                else {
                                    Util.ShowTips(getApplicationContext(),
                                                    response.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(String reason) {
                                sendgift.setEnabled(true);
                                Util.ShowTips(getApplicationContext(), "发送失败");
                            }
                        });
    }

    /**
     * Confirm closes the dialog and opens CostActivity on top of this screen; cancel only closes
     * the dialog.
     */
    private void goRechage(String msg) {
        final KXDialog dialog = new KXDialog(this);
        dialog.setMessage("余额不足，是否前往充值");
        dialog.setPositiveButton("去充值", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(SendGiftActivity.this, CostActivity.class);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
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
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sendgift:
            sendGift();
            break;
        case R.id.giftback:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * 往聊天列表中插入我送给你礼物这条消息msgBean
     * 
     * @param usrMsg
     */
    private void doSendGift(UserMsg usrMsg) {
        // A null message adds nothing and leaves the screen open.
        if (usrMsg != null) {
            MsgBean msgBean = CommonMsgResponse.doUserMsgToMsgBean(usrMsg);
            msgBean.setGift_status(0);
            // The uid is replaced with the current user's id before the broadcast, and the gift
            // status is set to 0.
            msgBean.setUid(GoddessPlanApplication.getApplication()
                            .getUserInformation().getUid());
            MessageObserver.getInstance().notifyDataChanged(msgBean,
                            new ObserverFilter(ACTION));
            // Closes only after observers have been notified with the ACTION filter.
            finish();
        }
    }
}
