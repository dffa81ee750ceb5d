/*
 * Callback that LocReceiver invokes with each location fix it receives.
 */
package com.evterel.component.loc;

import com.evterel.component.entity.EmLoc;

public interface LocObserver {

    void receiveLoc(EmLoc loc);
}
