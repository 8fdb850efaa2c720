/*
 * Lazily created singleton observable that broadcasts contact changes; the overload taking a
 * ProfileInterface first stores it in InitBusiness.contactProxy, then notifies observers without
 * an argument.
 */
package com.mivatro.chatlib.event;

import com.mivatro.chatlib.business.InitBusiness;
import com.mivatro.chatlib.business.ProfileInterface;

import java.util.Observable;

public class ContactEvent extends Observable {

    private static ContactEvent contactEvent;

    private ContactEvent() {}

    public static ContactEvent contactEvent() {
        if (contactEvent == null) {
            contactEvent = new ContactEvent();
        }
        return  contactEvent;
    }

    /**
     * setChanged is needed, or notifyObservers sends nothing.
     */
    public void update() {
        setChanged();
        notifyObservers();
    }

    public void update(ProfileInterface contactProxy) {
        InitBusiness.contactProxy = contactProxy;
        setChanged();
        notifyObservers();
    }
}
