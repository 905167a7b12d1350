/*
 * Declares a registry that adds or removes Observer instances with an ObserverFilter and announces
 * changed data with a filter.
 */
package me.quanerex.goddess.observer;

public interface IObserver {
  public void registerObserver(Observer observer , ObserverFilter filter) ;
  public void registerSingleObserver(Observer o , ObserverFilter filter);
  public void unregisterObserver(Observer observer);
  public void unregisterAllObserver();
  public void notifyDataChanged(Object data ,ObserverFilter filter);
}
