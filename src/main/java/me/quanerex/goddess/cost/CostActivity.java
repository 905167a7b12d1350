/*
 * A recharge screen that shows the user's coin balance and a list of top-up prices, lets the user
 * pick one price row and one payment channel, and then places the order. Each onResume reloads the
 * balance and prices. setPriceData then reads a server bit mask of enabled channels, shows only
 * those rows and preselects the first price. Pressing pay routes by payType. The Alipay client
 * path gets signed order data, runs MobileSecurePayer, parses the reply in mPayHandler and has the
 * server verify the sign before finishing. The web path opens PayWebViewActivity for a result, and
 * the WeChat path sends a PayReq built from server parameters. Server ret 1 means success, and in
 * most handlers 1002 leads to Util.exitCurrentLoginOrUpdateUserToken.
 */
package me.quanerex.goddess.cost;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.PriceAdapter;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.AliPayInWapOrderInfoResponse;
import me.quanerex.goddess.bean.http.AlipayTradeResponse;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.PayPriceResponse;
import me.quanerex.goddess.bean.http.WXPayResponse;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Qos;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;

import org.json.JSONObject;

/**
 * A single onClick handles the three channel rows, the pay button and both title icons, switching
 * on the view id.
 */
public class CostActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgBack;
    private ImageView imgRight;
    private TextView txtTitle;
    private TextView txtCoin;
    private ImageView imgTag1;
    private ImageView imgTag2;
    private ImageView imgTag3;

    private LinearLayout alipayLayout;
    private LinearLayout alipayWapLayout;
    private LinearLayout mWXPayLL;
    private TextView btnPayButton;
    private ListView coinListView;// 选择的支付数量

    private PriceAdapter priceAdapter;
    /**
     * The selected price row. It is null until setPriceData runs, and the pay case does nothing
     * while it is null.
     */
    private PayPriceResponse.Price price;

    /**
     * All three are read from the launching intent's extras. masterid and groupid go into Alipay
     * orders, and fn is returned in the result intent after a verified client Alipay payment.
     */
    public String masterid, groupid, fn; // 主播id

    private ArrayList<PayPriceResponse.Price> prices;
    /**
     * Holds one channel flag (PAY_ALIPAY, PAY_ALIPAY_WAP or PAY_WEIXIN). setPriceData briefly
     * stores the server's whole channel mask here before narrowing it to one flag.
     */
    public int payType = 1;
    private IWXAPI wxApi;
    
    /**
     * Request code for PayWebViewActivity. onActivityResult matches it before reloading the
     * balance.
     */
    public static final int ALIPAY_WEBVIEW_REQUESTCODE = 111;

    UserInformation information;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloading on every resume refreshes the balance after coming back from the WeChat app,
        // the web payment screen or PayResultActivity.
        loadCoinInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost);
        // wxApi is created and registered once here, then used for the install check, the version
        // check and sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        masterid = getIntent().getStringExtra(MASTER_ID);
        groupid = getIntent().getStringExtra(GROUP_ID);
        fn = getIntent().getStringExtra(FN);
        information = GoddessPlanApplication.getApplication().getUserInformation();

        initView();
    }

    private void initView() {
        // title
        imgBack = (ImageView) findViewById(R.id.chat_title_back_img);
        txtTitle = (TextView) findViewById(R.id.chat_title_room);
        txtTitle.setText("充值");
        imgRight = (ImageView) findViewById(R.id.chat_title_set_img);
        imgRight.setVisibility(View.VISIBLE);
        imgRight.setImageResource(R.drawable.charge_list_choose);

        txtCoin = (TextView) findViewById(R.id.usercoin);
        coinListView = (ListView) findViewById(R.id.costlist);
        alipayLayout = (LinearLayout) findViewById(R.id.alipayclient_ll);
        alipayWapLayout = (LinearLayout) findViewById(R.id.alipaybyway_ll);
        mWXPayLL = (LinearLayout) findViewById(R.id.weixin_pay_ll);
        btnPayButton = (TextView) findViewById(R.id.pay);
        imgTag1 = (ImageView) findViewById(R.id.choosetag1);
        imgTag2 = (ImageView) findViewById(R.id.choosetag2);
        imgTag3 = (ImageView) findViewById(R.id.choosetag3);
        alipayLayout.setOnClickListener(this);
        alipayWapLayout.setOnClickListener(this);
        mWXPayLL.setOnClickListener(this);
        btnPayButton.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgRight.setOnClickListener(this);

        // These loading views are inherited fields, assigned here from this activity's layout.
        mPageLoadingParentRl = (RelativeLayout) findViewById(R.id.page_loading_parent_rl);
        mPageLoadingImg = (ImageView) findViewById(R.id.page_loading_img);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alipayclient_ll:
                payType = PAY_ALIPAY;
                // Choosing a channel row only sets payType and the check marks. No request is made
                // until pay is pressed.
                initChooseTag(PAY_ALIPAY);
                break;
            case R.id.alipaybyway_ll:
                payType = PAY_ALIPAY_WAP;
                initChooseTag(PAY_ALIPAY_WAP);
                break;
            case R.id.weixin_pay_ll:
                payType = PAY_WEIXIN;
                initChooseTag(PAY_WEIXIN);
                break;
            case R.id.pay:
                // No order is made before the price list has loaded and set a price.
                if (price == null) {
                    break;
                }
                if (payType == PAY_ALIPAY) {
                    MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
                    // When detectMobile_sp returns false, loadalipaytrade is skipped and nothing
                    // else happens here.
                    boolean isMobile_spExist = mspHelper.detectMobile_sp();
                    if (isMobile_spExist) {
                        loadalipaytrade();
                    }
                } else if (payType == PAY_ALIPAY_WAP) {
                    loadalipayWaptrade();
                } else if (payType == PAY_WEIXIN) {

                    boolean bWXInstall = wxApi.isWXAppInstalled();
                    if (bWXInstall) {
                        // 微信客户端需支持支付接口的最低版本
                        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
                        if (isPaySupported) {
                            loadWXPayParams();
                            // The send event is logged as soon as the request is started, before
                            // any reply arrives.
                            Qos.getInstance().set_pay_state("weixinpay", Qos.QoSEvent.EVENT_PAY_SEND, "");
                        } else {
                            Util.ShowTips(CostActivity.this, "您的微信版本过低,暂不支持微信支付功能");
                        }
                    } else {
                        Util.ShowTips(CostActivity.this, "您还未安装微信,暂不支持微信支付");
                    }
                }
                break;
            case R.id.chat_title_back_img:
                // Back returns RESULT_OK without extras. Only a verified Alipay payment
                // (checkSign) adds the FN extra.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.chat_title_set_img:
                // The right title icon opens PayResultActivity. This is the last case, so no break
                // is needed.
                Intent intent = new Intent(this, PayResultActivity.class);
                startActivity(intent);
        }
    }

    /**
     * 获取余额和充值价格列表
     */
    public void loadCoinInfo() {
        // The loading indicator is dismissed in both callbacks. Ret codes other than 1 and 1002
        // leave the view as it was.
        showLoading();
        HashMap<String, String> params = getPublicParams();
        KXShowRestClient.post(Consts.API_PAY_PRICE, new RequestParams(params), new JSONHttpResponseHandler(PayPriceResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissLoading();
                if (response.getRet() == 1) {
                    PayPriceResponse priceResponse = (PayPriceResponse) response;
                    if (priceResponse != null && priceResponse.getData() != null) {
                        PayPriceResponse.PayData data = priceResponse.getData();
                        setPriceData(data);
                    }
                } else if (response.getRet() == 1002) {
                    Util.exitCurrentLoginOrUpdateUserToken(CostActivity.this, false);
                }
            }

            @Override
            public void onFailure(String error) {
                dismissLoading();
            }
        });
    }

    /**
     * Example: on = 5 (1|4) shows the WeChat and client Alipay rows and hides the web row. The
     * checks run WeChat, then web, then client, so the last enabled one wins and payType ends as
     * PAY_ALIPAY with tag 1 checked. With on = 6, payType ends as PAY_ALIPAY_WAP.
     */
    public void setPriceData(PayPriceResponse.PayData data) {
        int defaultType = PAY_ALIPAY;
        txtCoin.setText(String.valueOf(data.getCoin()));

        // getOn() is a bit mask using the PAY_ flag values declared below.
        payType = data.getOn();

        if (payType == 0) {
            // on只有为0的时候才不显示，其他（包括nil）,都显示
            btnPayButton.setVisibility(View.INVISIBLE);
        } else {
            btnPayButton.setVisibility(View.VISIBLE);
        }
        if ((payType & PAY_WEIXIN) > 0) {
            mWXPayLL.setVisibility(View.VISIBLE);
            defaultType = PAY_WEIXIN;
            initChooseTag(defaultType);
        } else {
            mWXPayLL.setVisibility(View.GONE);
        }
        if ((payType & PAY_ALIPAY_WAP) > 0) {
            alipayWapLayout.setVisibility(View.VISIBLE);
            defaultType = PAY_ALIPAY_WAP;
            initChooseTag(defaultType);
        } else {
            alipayWapLayout.setVisibility(View.GONE);
        }
        if ((payType & PAY_ALIPAY) > 0) {
            alipayLayout.setVisibility(View.VISIBLE);
            defaultType = PAY_ALIPAY;
            initChooseTag(defaultType);
        } else {
            alipayLayout.setVisibility(View.GONE);
        }
        // If no bit is set, defaultType stays PAY_ALIPAY even though its row is hidden.
        payType = defaultType;
        prices = data.getPrice();
        // The first row starts selected. An empty list makes get(0) throw
        // IndexOutOfBoundsException.
        price = prices.get(0);
        prices.get(0).isChoose = true;
        priceAdapter = new PriceAdapter(CostActivity.this, prices);
        coinListView.setAdapter(priceAdapter);
        Tools.setListViewHeightBasedOnChildren(coinListView);
        coinListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Clears every isChoose flag, then marks the tapped row, so exactly one row is marked. It is
     * only registered in setPriceData, so prices and priceAdapter are set whenever it runs.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (int i = 0; i < prices.size(); i++) {
                prices.get(i).isChoose = false;
            }
            prices.get(position).isChoose = true;
            price = prices.get(position);
            priceAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The flags are distinct bits (1, 2, 4), so they can be tested against the server mask with &
     * and compared with == once payType holds a single flag.
     */
    private final int PAY_ALIPAY = 1;
    private final int PAY_ALIPAY_WAP = 1 << 1;
    private final int PAY_WEIXIN = 1 << 2;

    /**
     * Puts the check image on the tag for mFlag (tag 1 client Alipay, tag 2 web Alipay, tag 3
     * WeChat) and the unchecked image on the other two. Any other value leaves all three
     * unchanged.
     */
    private void initChooseTag(int mFlag) {
        if (mFlag == PAY_ALIPAY) {
            imgTag1.setImageResource(R.drawable.gou);
            imgTag2.setImageResource(R.drawable.weixuan);
            imgTag3.setImageResource(R.drawable.weixuan);
        } else if (mFlag == PAY_ALIPAY_WAP) {
            imgTag1.setImageResource(R.drawable.weixuan);
            imgTag2.setImageResource(R.drawable.gou);
            imgTag3.setImageResource(R.drawable.weixuan);
        } else if (mFlag == PAY_WEIXIN) {
            imgTag1.setImageResource(R.drawable.weixuan);
            imgTag2.setImageResource(R.drawable.weixuan);
            imgTag3.setImageResource(R.drawable.gou);
        }
    }
    
    public void loadalipaytrade() {
        showProgress();
        // master_id:'主播id' group_id:'广播id' total_fee:"交易价格（元）"
        HashMap<String, String> params = getPublicParams();
        params.put("master_id", masterid);
        params.put("group_id", groupid);
        // The amount is price.getRmb() of the selected row, set by setPriceData.
        params.put("total_fee", String.valueOf(price.getRmb()));
        KXShowRestClient.post(Consts.API_GET_SIGN, new RequestParams(params), new JSONHttpResponseHandler(AlipayTradeResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getRet() == 1) {
                    AlipayTradeResponse alipayTrade = (AlipayTradeResponse) response;
                    // On ret 1 the progress indicator stays up, and mPayHandler dismisses it once
                    // the payer reports back.
                    payTheOrder(alipayTrade.getData().getSign_data());
                } else if (response.getRet() == 1002) {
                    Util.exitCurrentLoginOrUpdateUserToken(CostActivity.this, false);
                } else {
                    dismissProgress();
                    Util.ShowTips(getApplicationContext(), response.getMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                dismissProgress();
                Qos.getInstance().set_pay_state("alipay", Qos.QoSEvent.EVENT_PAY_RECEIVE, error);
            }
        });
        // The send event is logged right after the request is queued. onFailure logs a receive
        // event carrying the error text.
        Qos.getInstance().set_pay_state("alipay", Qos.QoSEvent.EVENT_PAY_SEND, "");
    }

    // 调用支付宝需要调用的
    public void payTheOrder(String originalInfo // 服务器接口返回的签名数据
    ) {
        // start the pay.
        String info = installparams(originalInfo);
        MobileSecurePayer msp = new MobileSecurePayer();
        // mPayHandler acts only on msg.what 1, the same value passed here.
        msp.pay(info, mPayHandler, 1, CostActivity.this);
    }

    @SuppressLint("HandlerLeak")
    private Handler mPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                // The progress indicator is dismissed first, so it goes away even if parsing below
                // throws.
                dismissProgress();
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1: {

                        String tradeStatus = "resultStatus=";
                        int imemoStart = strRet.indexOf("resultStatus=");
                        imemoStart += tradeStatus.length();
                        int imemoEnd = strRet.indexOf(";memo=");
                        tradeStatus = strRet.substring(imemoStart, imemoEnd);

                        JSONObject objContent = BaseHelper.string2JSON(strRet, ";");
                        String result = objContent.getString("result");
                        // Drops the first and last characters of the result value. For example,
                        // {a=1&sign_type=...} becomes a=1&sign_type=....
                        result = result.substring(1, result.length() - 1);

                        int iSignContentEnd = result.indexOf("&sign_type=");
                        // Everything before "&sign_type=" is the signed content. It is URL-encoded
                        // and sent with the sign for server-side verification.
                        String signContent = result.substring(0, iSignContentEnd);
                        signContent = URLEncoder.encode(signContent);

                        JSONObject objResult = BaseHelper.string2JSON(result, "&");

                        String signType = objResult.getString("sign_type");
                        signType.replace("\"", "");

                        String sign = objResult.getString("sign");
                        // Quotes are stripped before encoding, so the server receives the bare
                        // sign value.
                        sign = URLEncoder.encode(sign.replace("\"", ""));

                        String orderId = objResult.getString("out_trade_no");
                        orderId.replace("\"", "");

                        String payResult = objResult.getString("success");
                        payResult = payResult.replace("\"", "");

                        // Only a success value of exactly "true" leads to checkSign. Otherwise the
                        // activity stays open.
                        if (payResult != null && payResult.equals("true")) {
                            checkSign(sign, signContent);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after the try/catch, so the receive event is reported even when parsing
            // failed.
            String msgText = ((msg != null) ? msg.toString() : "");
            Qos.getInstance().set_pay_state("alipay", Qos.QoSEvent.EVENT_PAY_RECEIVE, msgText);
        }

    };

    private void checkSign(String sign, String content) {
        HashMap<String, String> params = getPublicParams();
        params.put("sign", sign);
        params.put("content", content);

        KXShowRestClient.post(Consts.API_PAY_ISVERIFY, new RequestParams(params), new JSONHttpResponseHandler(AlipayTradeResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgress();
                // ret 1 means the server accepted the sign. The activity then finishes with
                // RESULT_OK and passes fn back to the caller.
                if (response.getRet() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra(FN, fn);
                    setResult(RESULT_OK, intent);
                    finish();

                } else if (response.getRet() == 1002) {
                    Util.exitCurrentLoginOrUpdateUserToken(CostActivity.this, false);
                } else {
                    Util.ShowTips(getApplicationContext(), response.getMsg());
                }

            }

            @Override
            public void onFailure(String error) {
                dismissProgress();
            }
        });
    }

    // 解码订单信息后，将引号内的sign值重新URL编码
    public String installparams(String originalInfo) {
        String info = URLDecoder.decode(originalInfo);
        // The +7 skips the six characters of "&sign=" plus the opening quote, and the -1 stops
        // before the closing quote. Example: for a=1&sign="x y"&sign_type=..., signStart is 10 and
        // signEnd is 13, so sign is "x y".
        int signStart = info.indexOf("&sign=") + 7;
        int signEnd = info.indexOf("&sign_type") - 1;
        String sign = info.substring(signStart, signEnd);
        String sign_encode = URLEncoder.encode(sign);

        // Continuing the example, "x y" encodes to "x+y" and is put back in place of the raw
        // value.
        return info.replace(sign, sign_encode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The progress indicator is dismissed for any result. Only RESULT_OK for the web payment
        // request code reloads the balance and logs receipt.
        dismissProgress();
        if (RESULT_OK == resultCode && ALIPAY_WEBVIEW_REQUESTCODE==requestCode) {
            loadCoinInfo();
            Qos.getInstance().set_pay_state("alipaywap", Qos.QoSEvent.EVENT_PAY_RECEIVE, "");
        }
    }

    
    public void payTheOrderInWap(String url){
        // An empty url, which installWebPayParams returns for null info, opens nothing.
        if (!"".equals(url)) {
            Intent intent = new Intent();
            intent.setClass(CostActivity.this, PayWebViewActivity.class);
            intent.putExtra("url", url);
            startActivityForResult(intent, ALIPAY_WEBVIEW_REQUESTCODE);
        }
    }
    
    /**
     * Appends the action value and then the fields in a fixed order. The first field follows the
     * action directly with no separator. Only the sign is URL-encoded; the other values are
     * appended as they arrive.
     */
    protected String installWebPayParams(AliPayInWapOrderInfoResponse.AliPayInWapOrderInfo info){
        String url = "";
        if(info != null){
            url+= info.getAction();
            url+= "_input_charset="+info.get_input_charset();
            url+= "&format="+info.getFormat();
            url+= "&partner="+info.getPartner();
            url+= "&req_data="+info.getReq_data();
            url+= "&req_id="+info.getReq_id();
            url+= "&sec_id="+info.getSec_id();
            url+= "&service="+info.getService();
            url+= "&v="+info.getV();
            String sign = URLEncoder.encode(info.getSign());
            url+= "&sign="+sign;
        }
        return url;
    }

    public void loadalipayWaptrade() {
        showProgress();
        HashMap<String, String> params = getPublicParams();
        params.put("master_id", masterid);
        params.put("group_id", groupid);
        params.put("total_fee", String.valueOf(price.getRmb()));
        KXShowRestClient.post(Consts.API_WAP_PAY, new RequestParams(params), new JSONHttpResponseHandler(AliPayInWapOrderInfoResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // On a ret of 1002, the progress indicator is not dismissed here.
                if (response.getRet() == 1) {
                    AliPayInWapOrderInfoResponse aliPayInWap = (AliPayInWapOrderInfoResponse) response;
                    String urlString = installWebPayParams(aliPayInWap.getData()); 
                    // When the URL is empty, the progress indicator is dismissed here because
                    // payTheOrderInWap will open nothing. Otherwise it stays up until
                    // onActivityResult.
                    if ("".equals(urlString)) {
                        dismissProgress();
                    }
                    payTheOrderInWap(urlString);
                } else if (response.getRet() == 1002) {
                    Util.exitCurrentLoginOrUpdateUserToken(CostActivity.this, false);
                } else {
                    dismissProgress();
                    Util.ShowTips(getApplicationContext(), response.getMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                dismissProgress();
                Qos.getInstance().set_pay_state("alipaywap", Qos.QoSEvent.EVENT_PAY_SEND, error);
            }
        });
        Qos.getInstance().set_pay_state("alipaywap", Qos.QoSEvent.EVENT_PAY_SEND, "");
    }



    /**
     * 获取微信支付参数
     */
    public void loadWXPayParams() {
        // Uses the loading indicator rather than the progress dialog, and both callbacks dismiss
        // it. Only total_fee is sent: unlike the Alipay requests, no master_id or group_id.
        showLoading();
        HashMap<String, String> params = getPublicParams();
        params.put("total_fee", String.valueOf(price.getRmb()));
        KXShowRestClient.post(Consts.API_WX_PAY, new RequestParams(params), new JSONHttpResponseHandler(WXPayResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissLoading();
                if (response.getRet() == 1) {
                    WXPayResponse wxData = (WXPayResponse) response;
                    if (wxData != null) {
                        WXPayResponse.WXPayParamData paramData = wxData.getData();
                        callWXPay(paramData);
                    }
                } else {
                    Util.ShowTips(CostActivity.this, "获取参数异常");
                }
            }

            @Override
            public void onFailure(String error) {
                dismissLoading();
            }
        });
    }

    /**
     * Copies the server-supplied fields into the PayReq unchanged, including the sign, so nothing
     * is signed on the device. The payment outcome is not handled in this activity; the balance
     * refreshes in onResume.
     */
    private void callWXPay(WXPayResponse.WXPayParamData paramData) {
        PayReq req = new PayReq();
        req.appId = paramData.getAppid();
        req.partnerId = paramData.getPartnerid();
        req.prepayId = paramData.getPrepayid();
        req.nonceStr = paramData.getNoncestr();
        req.timeStamp = paramData.getTimestamp();
        req.packageValue = paramData.getPackagevalue();
        req.sign = paramData.getSign();
        wxApi.sendReq(req);
    }

    /**
     * Keys for the extras read in onCreate. FN is also the key of the extra returned after a
     * verified payment.
     */
    public static final String FN = "fn";
    public static final String MASTER_ID = "master_id";
    public static final String GROUP_ID = "group_id";
}
