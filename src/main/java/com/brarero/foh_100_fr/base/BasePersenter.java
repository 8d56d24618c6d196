/*
 * Presenter contract with two lifecycle hooks, start and detach, defined by each implementer.
 */
package com.brarero.foh_100_fr.base;

public interface BasePersenter {

  void detach();

  void start();

}
