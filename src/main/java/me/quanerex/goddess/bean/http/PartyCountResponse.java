/*
 * Carries a PartyCount payload with a current count and a maximum. Nothing here checks that num
 * stays at or below max_party_num, and both read 0 when unset.
 */
package me.quanerex.goddess.bean.http;

/**
 * @num 表示当前页面的会话数量
 */
public class PartyCountResponse extends HttpBaseResponse {
    private PartyCount data;

    public PartyCount getData() {
        return data;
    }

    public void setData(PartyCount data) {
        this.data = data;
    }

    public class PartyCount {
        private int num;
        private int max_party_num;

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getMax_party_num() {
            return max_party_num;
        }

        public void setMax_party_num(int max_party_num) {
            this.max_party_num = max_party_num;
        }
    }
}
