/*
 * Bounded FIFO of outgoing HeartbeatMessage and MsgBean objects shared with one TcpSendThread.
 * offer appends an item and wakes the thread, which peeks the head, sends it, then waits on that
 * item's own monitor. confirmMsg, confirmHeartbeatMsg and hasOfflineMsg mark the head's state and
 * notify on it to wake the sender, which then removes the item. The lock on mMsgQueue guards the
 * list, while each element's monitor carries the send-result handshake.
 */
package me.quanerex.goddess.net.tcp;

import java.util.Iterator;
import java.util.LinkedList;

import me.quanerex.goddess.bean.common.ErrorMsg;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.util.Logger;

public class TcpSendQueue {

    private LinkedList<Object> mMsgQueue = new LinkedList<Object>();

    private Logger log = Logger.getLogger();
    /**
     * offer refuses new items once the list holds 1000.
     */
    private int MAX_SIZE = 1000;
    /**
     * Copied into each new TcpSendThread, which passes it back to stop(long) so it can only close
     * the connection it started on.
     */
    private long session_id = 0;
    private TcpSendThread tcp_send_thread;
    private ChatTCPSocket chat_tcp_socket;

    public TcpSendQueue(ChatTCPSocket chat_tcp_socket){
        this.chat_tcp_socket = chat_tcp_socket;
    }

    public ChatTCPSocket getChat_tcp_socket() {
        return chat_tcp_socket;
    }

    /**
     * The previous thread is stopped first, but the queued items stay and are sent by the new
     * thread under the new session id.
     */
    public void start(long session_id) {
        stop();
        this.session_id = session_id;
        tcp_send_thread = new TcpSendThread(this);
        tcp_send_thread.start();
    }
    
    public  long getSession_id() {
    	return session_id;
    }
    
    public void stop() {
    	log.d("stop tcp send thread: alive: "+tcp_send_thread);
    	if(tcp_send_thread!=null && tcp_send_thread.isAlive()) {
    		tcp_send_thread.setRunning(false); 
    	    // The interrupt breaks the thread out of wait(); its catch then ends the thread.
    	    tcp_send_thread.interrupt();
    		
    	}
    }

    /**
     * Does not notify senders waiting on an element's monitor.
     */
    public void clear() {
		log.d("clear send queue");
		synchronized(mMsgQueue) {
			mMsgQueue.clear();
		}
	}

    public LinkedList<Object> getmMsgQueue() {
        return mMsgQueue;
    }

    public boolean offer(Object obj) {
        boolean retval = true;


        // Nothing is queued when no live sender thread exists, since no thread would drain it.
        if (tcp_send_thread != null
                && tcp_send_thread.isAlive()
                && mMsgQueue.size() < MAX_SIZE) {

            if(obj instanceof MsgBean) {
            	MsgBean msgBean = (MsgBean) obj;
            	// Resets a resent bean: retry 0 gives it the full retry budget, and localTime
            	// starts the five-minute age limit and is the time confirmMsg matches on.
            	msgBean.setRetry(0);
            	msgBean.setSend(MessageState.SENDING);
            	msgBean.setLocalTime(System.currentTimeMillis());
            	log.d("message "+msgBean.getLocalId());
            }
            synchronized(mMsgQueue) {
                boolean ret = mMsgQueue.offer(obj);

                if (!ret) {
                    retval = false;
                    log.i("offer message into queue failed, size: "+mMsgQueue.size());
                } else {
                    retval = true;
                }
                // Wakes the sender blocked on an empty queue.
                mMsgQueue.notifyAll();
            }

        } else {
        	log.d("enque message failed. size: "+mMsgQueue.size());
            retval = false;
        }
        return retval;
    }



    /**
     * Matches a server reply against the first element after any leading heartbeats. It first
     * marks a heartbeat at the head as succeeded, then confirms that MsgBean if group id, local id
     * and local time all match. Returns the confirmed bean, or null.
     */
    public MsgBean confirmMsg(Object msg) {
        log.i("confirmMsg msgbean notify0");

    	MsgBean msgbean = null;
        int groupid1 = -1, groupid2;
        long localid1 = -1, localid2;
        long localtime1, localtime2;
        Object obj;
        int index = 0;

        // confirm heartbeat msg
        for(;;) {
            synchronized(mMsgQueue) {
                // Each get is bounds-checked under the lock, because the sender may remove the
                // head between iterations.
                obj = index < mMsgQueue.size() ? mMsgQueue.get(index) : null;
            }
            
            if (obj == null) {
                break;
            }
            
            if(obj instanceof HeartbeatMessage){
                HeartbeatMessage tmp  = (HeartbeatMessage)obj;
                // Only a heartbeat at index 0 is marked; heartbeats further back are skipped
                // unmarked.
                if (index == 0) {
                    synchronized(tmp) {
                        tmp.setSend(MessageState.SEND_SUCC);
                        tmp.notifyAll();
                    }
                }
            	// The head is not removed here; the scan moves on past it to the next element.
            	index++;
            	continue;
            }
            break;
            
        }

        // confirm chat msg
        
        if (obj == null){
            return msgbean;
        }
        
        
        if (obj instanceof MsgBean) {
            msgbean = ((MsgBean) obj);
            groupid1 = msgbean.getGroupId();
            localid1 = msgbean.getLocalId();
            localtime1 = msgbean.getLocalTime();
            if (msg instanceof MsgBean) {
                MsgBean msgbean1 = ((MsgBean) msg);
                groupid2 = msgbean1.getGroupId();
                localid2 = msgbean1.getLocalId();
                localtime2 = msgbean1.getLocalTime();
            } else {
                localid2 = -1;
                localtime2 = -1;
                // An ErrorMsg whose timestamp does not parse takes the stored bean's local time,
                // so only group id and local id then need to match.
                if (msg instanceof ErrorMsg) {
                    ErrorMsg msgbean1 = (ErrorMsg) msg;
                    groupid2 = msgbean1.getGroup_id();
                    localid2 = msgbean1.getMymsgid();
                    try {
                        String str = msgbean1.getTimestamp();
                        localtime2 = Long.valueOf(str);
                    } catch (Exception e) {
                        localtime2 = localtime1;
                    }
                } else {
                    groupid2 = -1;
                }
            }
            
            log.i("confirmMsg msgbean notify1 "+groupid1+" "+groupid2+","+localid1+" "+localid2+","+localtime1+" "+localtime2);
            // Example: a stored bean with group 3, local id 12 and time 500 and a reply MsgBean
            // with the same values becomes SEND_SUCC; an ErrorMsg with those values becomes
            // SEND_FAIL.
            if (groupid1 == groupid2 && localid1 == localid2 && localtime1 == localtime2) {
            	synchronized(obj) {

            		if(msg instanceof MsgBean) // send success
            			msgbean.setSend(MessageState.SEND_SUCC);
            		else if(msg instanceof ErrorMsg) // send fail
            			msgbean.setSend(MessageState.SEND_FAIL);
            		// notifyAll must be called while holding the bean's monitor, and it wakes the
            		// sender waiting on that bean.
            		msgbean.notifyAll();
            		log.i("confirmMsg msgbean notify2");
            	}
            } else {
            	msgbean = null;
            }
        }
        return msgbean;
    }
    
    /**
     * Marks the head heartbeat as succeeded. It stops once the head is already marked succeeded,
     * leaving its removal to the sender.
     */
    public void confirmHeartbeatMsg() {
    	while(true) {
	        Object obj = mMsgQueue.peek();
	        log.i("confirmHeartbeatMsg");
	        if (obj == null || !(obj instanceof HeartbeatMessage)) {
	            break;
	        }
	        
	        synchronized(obj) {
	        	HeartbeatMessage tmp  = (HeartbeatMessage) obj;
	        	// peek returns the same head on the next pass, so the loop runs at most twice: the
	        	// first pass marks it and the second sees SEND_SUCC and stops.
	        	if(tmp.getSend() == MessageState.SEND_SUCC) {
	        		obj.notifyAll();
	        		break;
	        	}
	        	tmp.setSend(MessageState.SEND_SUCC);
	        	tmp.notifyAll();
	        }
    	}
    }


    /**
     * Looks only at the head. It matches on group id, the given localid and the timestamp, not
     * local time; on a match it copies the server message id into the queued bean and marks it
     * sent.
     */
    public boolean hasOfflineMsg(MsgBean msgBean, long localid) {
    	Object obj;
    	boolean has = false;
     	synchronized(mMsgQueue) {
     		obj = mMsgQueue.peek();
     	}
		if (obj != null) {
			if(obj instanceof MsgBean) {
				MsgBean msgbean = (MsgBean)obj;
				if(msgbean.getGroupId() == msgBean.getGroupId() 
						&& localid == msgbean.getLocalId() 
						&& msgbean.getTimeStamp() == msgBean.getTimeStamp()) {
					log.d("exist local id :"+msgbean.getLocalId());
					synchronized(obj) {
						msgbean.setMsgId(msgBean.getMsgId());
						msgbean.setSend(MessageState.SEND_SUCC);
						msgbean.notifyAll();
					}
					has = true;
				}
			}
        }
		return has;
    }
    /**
     * Holds mMsgQueue while iterating, so it is excluded against offer, clear and the sender's
     * removals.
     */
    public synchronized MsgBean findSendQueueExistByMsgBean(MsgBean msgBean, int groupId) {
    	MsgBean ret = null;
    	synchronized(mMsgQueue) {
            Iterator<Object> itr = mMsgQueue.iterator();
            while(itr.hasNext()) {
            	Object obj = itr.next();
            	if(!(obj instanceof MsgBean)) {
            		continue;
            	}
            	MsgBean msgbean = (MsgBean)obj;
            	// Matches on the groupId argument rather than msgBean's own group, and returns the
            	// live queued element.
            	if (msgbean.getGroupId() == groupId
            			&& msgBean.getLocalId() == msgbean.getLocalId()) {
            		log.d("exist local id :"+msgbean.getLocalId());
            		ret = msgbean;
            		break;
            	}
            }
    	}
        return ret;
    }
    
}
