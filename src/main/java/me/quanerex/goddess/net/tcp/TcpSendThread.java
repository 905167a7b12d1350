/*
 * Single consumer of a TcpSendQueue that sends the head item and waits for its confirmation before
 * removing it. Items stay at the head while in flight, so replies can be matched against the head.
 * The wait is 2 s for a heartbeat and 5 s for a message. An unconfirmed message gets a probe
 * heartbeat pushed in front of it, and an unconfirmed heartbeat stops the connection through its
 * captured session id. The loop ends when the socket is no longer CONNECTED, a send fails, or the
 * thread is interrupted.
 */
package me.quanerex.goddess.net.tcp;

import java.util.LinkedList;

import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.tcp.send.TokenPacket;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Logger;

public class TcpSendThread extends Thread{


    /**
     * 300000 ms, measured from the localTime that offer sets.
     */
    private static final int TOO_OLD_AGE = 1000 * 60 * 5;

    private static final int SEND_KEEP_LIVE_TIME_OUT = 1000 * 2;


    private static final int SEND_TIME_OUT = 1000 * 5;
    private boolean running = true;
    /**
     * A heartbeat found at the head on the first pass is dropped unsent.
     */
    private boolean is_first_package = true;
    private long session_id = 0;
    private TcpSendQueue tcp_send_queue = null;
    private LinkedList<Object> msg_queue = null;
    private Logger log = Logger.getLogger();

    public TcpSendThread(TcpSendQueue tcp_send_que) {
        tcp_send_queue = tcp_send_que;
        // Captured once, so a later stop(session_id) from this thread cannot close a newer
        // connection.
        session_id = tcp_send_queue.getSession_id();
        msg_queue = tcp_send_queue.getmMsgQueue();
    }
    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Assumes the head is still the item this thread has just processed.
     */
    public void remove(){
        synchronized(msg_queue) {
            msg_queue.remove();
        }
    }

    @Override
    public void run() {
        log.i("start tcp send thread... size: "+msg_queue.size());
        is_first_package = true;
        while (running) {
            Object obj;
            synchronized(msg_queue) {

                while(msg_queue.isEmpty()) {
                    try {
                        log.d("the queue is empty");
                        // TcpSendQueue.stop interrupts here, and the catch ends the thread.
                        msg_queue.wait();
                    }catch(Exception e) {
                        e.printStackTrace();
                        running = false;
                        return;
                    }
                }
                log.d("fetch object send...");
                obj = msg_queue.peek();
            }


            // Checked after the peek, so the item stays queued for a later thread.
            if (tcp_send_queue.getChat_tcp_socket().getState() != ConnectState.CONNECTED) {
                running = false;
                break;
            }

            if(is_first_package) {
                is_first_package = false;

                if(obj instanceof HeartbeatMessage) {
                    remove();
                    continue;
                }
            }

            boolean result;

            if (obj instanceof HeartbeatMessage) {
                HeartbeatMessage hb = (HeartbeatMessage)obj;
                hb.setSend(MessageState.SENDING); // send
                result = tcp_send_queue.getChat_tcp_socket().sendMsg(hb.getData());
            }else if (obj instanceof MsgBean){
                MsgBean msgBean = (MsgBean) obj;
                long now = System.currentTimeMillis();
                if ((now - msgBean.getLocalTime()) > TOO_OLD_AGE) {
                    // too old, discard this package
                    msgBean.setSend(MessageState.SEND_FAIL);
                    msgBean.setRetry(3);
                    log.d("too old package, dicard");
                    remove();
                    MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.CMDBean_UI"));
                    continue;
                }
                // offer sets retry to 0 and each send adds 1, so passes with retry 0 through 3
                // send and the fifth pass, with retry 4, fails: at most four sends.
                if (msgBean.getRetry() > 3) {
                    log.d("retry gt 3, send fail");
                    msgBean.setSend(MessageState.SEND_FAIL);
                    remove();
                    // Wakes observers matching the filter string so they can show the failed
                    // state.
                    MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.CMDBean_UI"));
                    continue;
                }
                msgBean.setSend(MessageState.SENDING); // send
                msgBean.setRetry(msgBean.getRetry() + 1);

                result = tcp_send_queue.getChat_tcp_socket().sendMsg(TokenPacket.encodeMsgBean(msgBean));
                log.d("send msg result: "+result);
            }else {
                log.i("unkonwn message, discard");
                remove();
                continue;
            }

            // Wakes on a confirmer's notifyAll or on timeout; the state read afterwards tells the
            // two apart.
            if (result) {
                synchronized(obj) {
                    try {
                        if(obj instanceof HeartbeatMessage)
                            obj.wait(SEND_KEEP_LIVE_TIME_OUT);
                        else
                            obj.wait(SEND_TIME_OUT);
                        log.d("the msg notify");



                        // A disconnect during the wait ends the thread and leaves the item queued.
                        if (tcp_send_queue.getChat_tcp_socket().getState() != ConnectState.CONNECTED) {
                            running = false;
                            return;
                        }

                        int state = MessageState.SEND_SUCC;

                        if (obj instanceof HeartbeatMessage) {
                            HeartbeatMessage hb = (HeartbeatMessage)obj;

                            state = hb.getSend();

                            remove();
                            // Still SENDING means nobody confirmed within 2 s, so the connection
                            // is treated as dead and stopped.
                            if(state == MessageState.SENDING) {
                                log.d("detect hb timeout, reset network");
                                tcp_send_queue.getChat_tcp_socket().stop(session_id);
                                running = false;
                                return;
                            }

                        }else if (obj instanceof MsgBean) {
                            MsgBean msg = (MsgBean)obj;
                            state = msg.getSend();
                            if (state == MessageState.SENDING) {

                                log.i("send package timeout, going to send detect heartbeat");
                                // The message stays queued behind this probe. If the probe is
                                // confirmed, the message is sent again with its retry count
                                // raised.
                                HeartbeatMessage hb = new HeartbeatMessage(MessageState.IDLE, true);

                                synchronized(msg_queue) {
                                    msg_queue.addFirst(hb);
                                }

                            }else if(state == MessageState.SEND_SUCC
                                    || state == MessageState.SEND_FAIL) {
                                remove();
                            }
                        }
                    }catch(Exception e) {
                        e.printStackTrace();
                        running = false;
                        return;
                    }
                }
            }else {
                // A false result means there was no session to write to, so this thread's own
                // connection is stopped.
                tcp_send_queue.getChat_tcp_socket().stop(session_id);
             // session may be close
                running = false;
                break;

            }
        }
    }

}
