/*
 * Records timings and failures of chat and push socket connections, HTTP requests, logins and
 * payments as pipe-separated lines in `DebugLog`. A start event stores a `StateTag` with its
 * timestamp in `conn`, keyed by a string. A later success event logs the elapsed milliseconds, and
 * a failure logs the event name. For HTTP, login and pay, each start also posts a delayed
 * `Handler` message that logs a timeout after 10 seconds unless a later event for that kind
 * removes it.
 */
package me.quanerex.goddess.util;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import me.quanerex.goddess.net.tcp.ChatTCPSocket;
import me.quanerex.goddess.push.PushTCPSocket;

public final class Qos {

    /**
     * The constructor stores an int per event, but comparisons in this class use the constants
     * themselves. Log lines contain the constant's name.
     */
    public enum QoSEvent {
        EVENT_CONNECTING(-2), EVENT_CONNECTED(-1), EVENT_TIMEOUT(0), EVENT_TOKEN_ERROR(1),
        EVENT_REPEAT_LOGIN(2), EVENT_KICK_BY_SERVER(3), EVENT_UNKNOWN(4), EVENT_NET_DROP(5),
        EVENT_LOGIN_SEND(6), EVENT_LOGIN_RECEIVE(7), EVENT_PAY_SEND(8), EVENT_PAY_RECEIVE(9);

        private final int value;

        private QoSEvent(int value) {
            this.value = value;
        }
    }

    /**
     * String concatenation writes the enum name, such as `TYPE_LOGIN`, as the first field of each
     * log line.
     */
    private enum QosType {
        TYPE_CHAT_CONNECT(0), TYPE_PUSH_CONNECT(1), TYPE_HTTP_CONNECT(2), TYPE_EXCEPTION(3),
        TYPE_LOGIN(4), TYPE_PAY(5);

        private final int value;

        private QosType(int value) {
            this.value = value;
        }
    }

    private static final int HANDLE_HTTP_TIMEOUT = 0;
    private static final int HANDLE_LOGIN_TIMEOUT = 1;
    private static final int HANDLE_PAY_TIMEOUT = 2;
    /**
     * Ten seconds, in milliseconds, before a pending HTTP, login or pay start is logged as timed
     * out.
     */
    private static final long TIMEOUT = 10000L; //检查超时

    /**
     * Pending start events keyed by the caller's `toString()`, or by `"http_checkup"` for HTTP. A
     * new start under the same key replaces the old entry.
     */
    private HashMap<String, StateTag> conn;
    private static Qos inst = null;
    /**
     * `Handler()` binds to the `Looper` of the thread that first calls `getInstance`. The
     * message's `obj` is the `extra` string given at start, so a timed-out login logs
     * `TYPE_LOGIN|1|<extra>`.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object instance = msg.obj;
            String log = instance.toString();
            switch (msg.what) {
                case HANDLE_HTTP_TIMEOUT:
                    log = QosType.TYPE_HTTP_CONNECT + DebugLog.FIELE_SEPERATOR + "1" +
                            DebugLog.FIELE_SEPERATOR + log;
                    DebugLog.getInstance().write(log);
                    break;
                case HANDLE_LOGIN_TIMEOUT:
                    log = QosType.TYPE_LOGIN + DebugLog.FIELE_SEPERATOR + "1" +
                            DebugLog.FIELE_SEPERATOR + log;
                    DebugLog.getInstance().write(log);
                    break;
                case HANDLE_PAY_TIMEOUT:
                    log = QosType.TYPE_PAY + DebugLog.FIELE_SEPERATOR + "1" +
                            DebugLog.FIELE_SEPERATOR + log;
                    DebugLog.getInstance().write(log);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Qos() {
        conn = new HashMap<String, StateTag>();
    }

    public static Qos getInstance() {
        if (inst == null) {
            inst = new Qos();
        }
        return inst;
    }

    /**
     * 连接状态统计：连接成功时记录耗时，超时、token错误、重复登录或被踢时记录失败原因。
     */
    public void set_conn_state(Object instance, QoSEvent event, String addr) {
        if (instance == null) {
            return;
        }
        // Keyed by the socket object's `toString()`, so connect and later events must come from
        // the same object.
        String key = instance.toString();
        if (event == QoSEvent.EVENT_CONNECTING) {
            conn.put(key, new StateTag(event));
        } else if (event == QoSEvent.EVENT_CONNECTED) {
            StateTag prestate = conn.get(key);
            if (prestate != null && prestate.event == QoSEvent.EVENT_CONNECTING) {
                // Success line: type|0|elapsed ms|addr. For example, a chat socket connecting 350
                // ms after `EVENT_CONNECTING` logs `TYPE_CHAT_CONNECT|0|350|addr`.
                String log = get_conn_type(instance) + DebugLog.FIELE_SEPERATOR + "0" +
                        DebugLog.FIELE_SEPERATOR + (System.currentTimeMillis() - prestate.ts) +
                        DebugLog.FIELE_SEPERATOR + addr;
                DebugLog.getInstance().write(log);
            }
        } else if (event == QoSEvent.EVENT_TIMEOUT || event == QoSEvent.EVENT_TOKEN_ERROR ||
                event == QoSEvent.EVENT_REPEAT_LOGIN || event == QoSEvent.EVENT_KICK_BY_SERVER) {
            StateTag prestate = conn.get(key);
            // A failure is logged only after a recorded start. The entry is then removed, so a
            // second failure for the same key is not logged.
            if (prestate != null && (prestate.event == QoSEvent.EVENT_CONNECTED ||
                    prestate.event == QoSEvent.EVENT_CONNECTING)) {
                String log = get_conn_type(instance) + DebugLog.FIELE_SEPERATOR + "1" +
                        DebugLog.FIELE_SEPERATOR + event + DebugLog.FIELE_SEPERATOR + addr;
                DebugLog.getInstance().write(log);
                conn.remove(key);
            }
        }
    }

    /**
     * Any object other than a `PushTCPSocket`, including unknown types, is counted as a chat
     * connection.
     */
    private QosType get_conn_type(Object instance) {
        if (instance instanceof ChatTCPSocket) {
            return QosType.TYPE_CHAT_CONNECT;
        }
        if (instance instanceof PushTCPSocket) {
            return QosType.TYPE_PUSH_CONNECT;
        }
        return QosType.TYPE_CHAT_CONNECT;
    }

    /**
     * 记录客户端异常
     *
     * @param ext 异常原因
     */
    public void set_exception(String ext) {
        // Exception lines have only two fields, type and reason, with no status flag.
        String log = QosType.TYPE_EXCEPTION + DebugLog.FIELE_SEPERATOR + ext;
        DebugLog.getInstance().write(log);
    }

    /**
     * HTTP 连接状态统计，连接开始后超时未结束时由 handler 记录超时
     */
    public void set_http_state(QoSEvent event, String extra) {
        // All HTTP calls share one fixed key, so overlapping requests overwrite each other's start
        // time.
        String key = "http_checkup";
        if (event == QoSEvent.EVENT_CONNECTING) {
            conn.put(key, new StateTag(QoSEvent.EVENT_CONNECTING));
            // Queues the timeout log with `extra` as payload. It fires 10 s later unless a
            // non-start HTTP event removes it.
            Message msg = handler.obtainMessage(HANDLE_HTTP_TIMEOUT, extra);
            handler.sendMessageDelayed(msg, TIMEOUT);
        } else if (event == QoSEvent.EVENT_CONNECTED) {
            StateTag prestate = conn.get(key);
            if (prestate != null && prestate.event == QoSEvent.EVENT_CONNECTING) {
                String log = QosType.TYPE_HTTP_CONNECT + DebugLog.FIELE_SEPERATOR + "0" +
                        DebugLog.FIELE_SEPERATOR +
                        (System.currentTimeMillis() - prestate.ts) +
                        DebugLog.FIELE_SEPERATOR + extra;
                DebugLog.getInstance().write(log);
            }
        } else if (event == QoSEvent.EVENT_TIMEOUT) {
            StateTag prestate = conn.get(key);
            if (prestate != null && prestate.event == QoSEvent.EVENT_CONNECTING) {
                String log = QosType.TYPE_HTTP_CONNECT + DebugLog.FIELE_SEPERATOR + "1" +
                        DebugLog.FIELE_SEPERATOR + event + DebugLog.FIELE_SEPERATOR + extra;
                DebugLog.getInstance().write(log);
            }
        } else if (event == QoSEvent.EVENT_UNKNOWN) {
            StateTag prestate = conn.get(key);
            if (prestate != null && prestate.event == QoSEvent.EVENT_CONNECTING) {
                String log = QosType.TYPE_HTTP_CONNECT + DebugLog.FIELE_SEPERATOR + "1" +
                        DebugLog.FIELE_SEPERATOR + event + DebugLog.FIELE_SEPERATOR + extra;
                DebugLog.getInstance().write(log);
            }
        }

        // Any event other than a start cancels every pending HTTP timeout message, including ones
        // queued by earlier starts.
        if (event != QoSEvent.EVENT_CONNECTING) {
            handler.removeMessages(HANDLE_HTTP_TIMEOUT);
        }
    }

    /**
     * 登录状态统计
     */
    public void set_login_state(Object instance, QoSEvent event, String extra) {
        if (instance == null) {
            return;
        }
        String key = instance.toString();
        // Same pattern as HTTP, but keyed per instance. The timeout message is what gets logged
        // when no receive arrives within 10 s.
        if (event == QoSEvent.EVENT_LOGIN_SEND) {
            conn.put(key, new StateTag(event));
            Message msg = handler.obtainMessage(HANDLE_LOGIN_TIMEOUT, extra);
            handler.sendMessageDelayed(msg, TIMEOUT);
        } else if (event == QoSEvent.EVENT_LOGIN_RECEIVE) {
            StateTag prestate = conn.get(key);
            if (prestate != null && prestate.event == QoSEvent.EVENT_LOGIN_SEND) {
                String log = QosType.TYPE_LOGIN + DebugLog.FIELE_SEPERATOR + "0" +
                        DebugLog.FIELE_SEPERATOR +
                        (System.currentTimeMillis() - prestate.ts) +
                        DebugLog.FIELE_SEPERATOR + extra;
                DebugLog.getInstance().write(log);
            }
        }

        // Any non-send login event, even one that logs nothing, clears all pending login timeouts.
        if (event != QoSEvent.EVENT_LOGIN_SEND) {
            handler.removeMessages(HANDLE_LOGIN_TIMEOUT);
        }
    }

    /**
     * Mirrors `set_login_state`: a send records a start and schedules a timeout, a receive logs
     * `TYPE_PAY|0|elapsed|extra`, and any non-send event clears pending pay timeouts.
     */
    public void set_pay_state(Object instance, QoSEvent event, String extra) {
        if (instance == null) {
            return;
        }
        String key = instance.toString();
        if (event == QoSEvent.EVENT_PAY_SEND) {
            conn.put(key, new StateTag(event));
            Message msg = handler.obtainMessage(HANDLE_PAY_TIMEOUT, extra);
            handler.sendMessageDelayed(msg, TIMEOUT);
        } else if (event == QoSEvent.EVENT_PAY_RECEIVE) {
            StateTag prestate = conn.get(key);
            if (prestate != null && prestate.event == QoSEvent.EVENT_PAY_SEND) {
                String log = QosType.TYPE_PAY + DebugLog.FIELE_SEPERATOR + "0" +
                        DebugLog.FIELE_SEPERATOR +
                        (System.currentTimeMillis() - prestate.ts) +
                        DebugLog.FIELE_SEPERATOR + extra;
                DebugLog.getInstance().write(log);
            }
        }

        if (event != QoSEvent.EVENT_PAY_SEND) {
            handler.removeMessages(HANDLE_PAY_TIMEOUT);
        }
    }
}
