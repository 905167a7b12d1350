/*
 * Key under which observers are registered and notified; two filters match when their action
 * strings are equal, and a null action matches only null.
 */
package me.quanerex.goddess.observer;

/**
 * 观察者过滤器：以一个动作字符串区分消息，动作相同的两个过滤器视为相等，
 * 通知只送达以相等过滤器注册的观察者。
 */
public class ObserverFilter {
	private String action;

	public ObserverFilter(String action) {
		this.action = action;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ObserverFilter)) {
			return false;
		}
		ObserverFilter other = (ObserverFilter) o;
		return action == null ? other.action == null : action.equals(other.action);
	}

	@Override
	public int hashCode() {
		// The hash follows the action so that it agrees with equals.
		return action == null ? 0 : action.hashCode();
	}
}
