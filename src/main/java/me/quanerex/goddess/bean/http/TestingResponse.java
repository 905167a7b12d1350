/*
 * Wraps a Testing payload with a captcha string and an int time_over. Testing is a non-static
 * inner class, so instances are created through a TestingResponse, and time_over reads 0 when
 * never set.
 */
package me.quanerex.goddess.bean.http;

public class TestingResponse extends HttpBaseResponse {

    private Testing data;

    public Testing getData() {
        return data;
    }

    public void setData(Testing data) {
        this.data = data;
    }

    public class Testing {
        private String captcha;
        private int time_over;

        public int getTime_over() {
            return time_over;
        }

        public void setTime_over(int time_over) {
            this.time_over = time_over;
        }

        public String getCaptcha() {
            return captcha;
        }

        public void setCaptcha(String captcha) {
            this.captcha = captcha;
        }
    }
}
