/*
 * Empty marker interface: implementing it adds a type but no methods.
 */
package com.mivatro.chatlib.interfaces;

public interface MvpView {
}
