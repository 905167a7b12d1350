/*
 * Pairs a `Qos` event with the wall-clock millisecond time it was created.
 */
package me.quanerex.goddess.util;

class StateTag {
    Qos.QoSEvent event;
    long ts;

    public StateTag(Qos.QoSEvent event_) {
        event = event_;
        ts = System.currentTimeMillis();
    }
}
