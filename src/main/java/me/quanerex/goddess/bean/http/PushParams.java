/*
 * Carries push connection values, an address, a sign string and an int timestamp, inside a Data
 * payload.
 */
package me.quanerex.goddess.bean.http;

public class PushParams extends HttpBaseResponse {
    /**
     * data has a getter but no setter, so this class offers no method to assign it. Data is a
     * non-static inner class and needs a PushParams instance to be created.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {

        private String chat_push_address;
        private String push_sign;
        private int push_timestamp;

        public String getChat_push_address() {
            return chat_push_address;
        }

        public void setChat_push_address(String chat_push_address) {
            this.chat_push_address = chat_push_address;
        }

        public String getPush_sign() {
            return push_sign;
        }

        public void setPush_sign(String push_sign) {
            this.push_sign = push_sign;
        }

        public int getPush_timestamp() {
            return push_timestamp;
        }

        public void setPush_timestamp(int push_timestamp) {
            this.push_timestamp = push_timestamp;
        }
    }
}
