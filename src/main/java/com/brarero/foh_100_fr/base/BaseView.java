/*
 * Contract through which a view receives its presenter of type T.
 */
package com.brarero.foh_100_fr.base;

public interface BaseView<T> {

   void setPersenter(T persenter);

}
