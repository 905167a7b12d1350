/*
 * Process-wide publish/subscribe hub. Callers register an Observer under an ObserverFilter, and
 * notifyDataChanged passes a data object to every Observer registered under an equal filter.
 * Registrations live in one list guarded by its own lock, so any thread may register, unregister
 * or notify. Delivery always runs on the main thread, and the receivers are chosen when delivery
 * runs, not when notify is called.
 */
package me.quanerex.goddess.observer;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * 全局消息分发：观察者按过滤器注册，notifyDataChanged 把数据交给以相等过滤器注册的观察者。
 * TCP 接收线程也会发通知，而观察者大多操作界面，所以通知总在主线程送达：
 * 主线程上的调用直接送达，其它线程的调用投递到主线程。
 */
public class MessageObserver implements IObserver {

	/**
	 * Built eagerly; the private constructor leaves getInstance as the only way to reach the hub.
	 */
	private static MessageObserver instance = new MessageObserver();

	/**
	 * 一个观察者可以用多个过滤器注册，每次注册占一项。
	 */
	private ArrayList<Entry> entries = new ArrayList<Entry>();

	private static class Entry {
		Observer observer;
		ObserverFilter filter;

		Entry(Observer observer, ObserverFilter filter) {
			this.observer = observer;
			this.filter = filter;
		}
	}

	private MessageObserver() {

	}

	public static MessageObserver getInstance() {
		return instance;
	}

	@Override
	public void registerObserver(Observer observer, ObserverFilter filter) {
		synchronized (entries) {
			for (Entry e : entries) {
				// The same observer instance with an equal filter counts as a duplicate and is
				// ignored, so registering twice doesn't cause double delivery.
				if (e.observer == observer && e.filter.equals(filter)) {
					return;
				}
			}
			entries.add(new Entry(observer, filter));
		}
	}

	/**
	 * 该过滤器只保留这一个观察者，之前以它注册的观察者都被替换。
	 */
	@Override
	public void registerSingleObserver(Observer o, ObserverFilter filter) {
		synchronized (entries) {
			// Walks backwards so that removing an entry doesn't shift the entries still to be
			// checked.
			for (int i = entries.size() - 1; i >= 0; i--) {
				if (entries.get(i).filter.equals(filter)) {
					entries.remove(i);
				}
			}
			entries.add(new Entry(o, filter));
		}
	}

	/**
	 * 移除该观察者的全部注册。
	 */
	@Override
	public void unregisterObserver(Observer observer) {
		synchronized (entries) {
			for (int i = entries.size() - 1; i >= 0; i--) {
				if (entries.get(i).observer == observer) {
					entries.remove(i);
				}
			}
		}
	}

	@Override
	public void unregisterAllObserver() {
		synchronized (entries) {
			entries.clear();
		}
	}

	@Override
	public void notifyDataChanged(final Object data, final ObserverFilter filter) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(data, filter);
		} else {
			// A posted call runs later, so data sent from a background thread arrives after the
			// current main-thread work, in the order it was posted.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					deliver(data, filter);
				}
			});
		}
	}

	/**
	 * 送达时才取匹配的观察者，已注销的观察者不会再收到；先复制再回调，回调里可以注册或注销。
	 */
	private void deliver(Object data, ObserverFilter filter) {
		ArrayList<Observer> targets = new ArrayList<Observer>();
		synchronized (entries) {
			for (Entry e : entries) {
				if (e.filter.equals(filter)) {
					targets.add(e.observer);
				}
			}
		}
		for (Observer o : targets) {
			o.notifyChanged(data);
		}
	}
}
