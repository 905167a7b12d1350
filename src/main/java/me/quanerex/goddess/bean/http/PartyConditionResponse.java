/*
 * Holds a PartyCondition as a response's data payload, exposed through a plain getter and setter
 * without validation.
 */
package me.quanerex.goddess.bean.http;

import me.quanerex.goddess.bean.common.PartyCondition;

public class PartyConditionResponse extends HttpBaseResponse {
    private PartyCondition data;

    public PartyCondition getData() {
        return data;
    }

    public void setData(PartyCondition data) {
        this.data = data;
    }
}
