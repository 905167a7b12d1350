/*
 * Carries a MyInformation object as a response's data payload; data stays null until setData
 * assigns it.
 */
package me.quanerex.goddess.bean.http;

import me.quanerex.goddess.bean.common.MyInformation;

public class MyInformationResponse extends HttpBaseResponse {

    private MyInformation data;

    public MyInformation getData() {
        return data;
    }

    public void setData(MyInformation data) {
        this.data = data;
    }
}
