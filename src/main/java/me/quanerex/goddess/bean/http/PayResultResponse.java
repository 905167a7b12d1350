/*
 * Models a paged list of purchase records: PayResult pairs has_more with a list of PayResultdata
 * rows, each holding ids, amounts, a status code and a time string. Both nested classes are
 * non-static inner classes, so they can only be instantiated through a PayResultResponse. Nothing
 * is converted or checked; values pass through the accessors as set.
 */
package me.quanerex.goddess.bean.http;

import java.util.ArrayList;

/**
 * 购买结果
 * has_more 0表示还有下一页
 * billno 应该是订单id
 * coin 自己的价格 单位：分
 * paycoin 商家卖的价格 单位：分
 * status 表示状态 0:提交订单 1 :通知极光 2:通知我方 -1出错
 * save_type 0 =>停留 1 => 前进
 * af_coin 1正式话费
 * timeline 购买的日期
 */
public class PayResultResponse extends HttpBaseResponse {


    private PayResult data;

    public PayResult getData() {
        return data;
    }

    public void setData(PayResult data) {
        this.data = data;
    }

    public class PayResult {
        /**
         * has_more reads 0 when never set, so a missing value reads the same as 0 in the table
         * above.
         */
        private int has_more;
        private ArrayList<PayResultdata> pay_data;

        public int getHas_more() {
            return has_more;
        }

        public void setHas_more(int has_more) {
            this.has_more = has_more;
        }

        public ArrayList<PayResultdata> getPay_data() {
            return pay_data;
        }

        public void setPay_data(ArrayList<PayResultdata> pay_data) {
            this.pay_data = pay_data;
        }
    }

    public class PayResultdata {
        private int uid;
        private String billno;
        /**
         * coin is an int but paycoin is a String, so comparing them requires parsing paycoin
         * first; e.g. coin 100 and paycoin "100" are equal only after Integer.parseInt.
         */
        private int coin;
        private String paycoin;
        private String platform;
        /**
         * An unset status reads 0, which matches the submitted-order state in the class comment,
         * so absence and that state look alike.
         */
        private int status;
        private int save_type;
        private int af_coin;
        private String timeline;
        private String sys;
        /**
         * pay_id and uid are ints that default to 0, while billno and the other String fields stay
         * null until set.
         */
        private int pay_id;

        public int getPay_id() {
            return pay_id;
        }

        public void setPay_id(int pay_id) {
            this.pay_id = pay_id;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getBillno() {
            return billno;
        }

        public void setBillno(String billno) {
            this.billno = billno;
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public String getPaycoin() {
            return paycoin;
        }

        public void setPaycoin(String paycoin) {
            this.paycoin = paycoin;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getSave_type() {
            return save_type;
        }

        public void setSave_type(int save_type) {
            this.save_type = save_type;
        }

        public int getAf_coin() {
            return af_coin;
        }

        public void setAf_coin(int af_coin) {
            this.af_coin = af_coin;
        }

        public String getTimeline() {
            return timeline;
        }

        public void setTimeline(String timeline) {
            this.timeline = timeline;
        }

        public String getSys() {
            return sys;
        }

        public void setSys(String sys) {
            this.sys = sys;
        }
    }
}
