package me.quanerex.goddess.observer;

import java.io.Serializable;

/**
 * all observers should inherit this interface 
 */
public interface Observer extends Serializable{
  /**
   * Receives the payload passed to notifyDataChanged; its type depends on the sender.
   */
  public void notifyChanged(Object data);
}
