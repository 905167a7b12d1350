/*
 * Wraps a SearchParty payload holding one int party_id; an unset id reads 0, so 0 cannot be told
 * apart from a missing value.
 */
package me.quanerex.goddess.bean.http;

/**
 * 用来返回一个会话的ID
 */
public class SearchPartyResponse extends HttpBaseResponse {

    private SearchParty data;

    public SearchParty getData() {
        return data;
    }

    public void setData(SearchParty data) {
        this.data = data;
    }

    public class SearchParty {
        private int party_id;

        public int getParty_id() {
            return party_id;
        }

        public void setParty_id(int party_id) {
            this.party_id = party_id;
        }
    }
}
