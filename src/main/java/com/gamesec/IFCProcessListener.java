/*
 * Receives a pre-action pass result, then a main action's outcome with extra info.
 */
package com.gamesec;

import java.util.HashMap;

public interface IFCProcessListener {

    void onFCProcessOrNotPreAction(long preAction, boolean isPass);

    void onFCProcessOrNotOnAction(long preAction, DataCollector.WUA_RESPONSE_FCMainAction mainAction, long postAction, HashMap extraInfo);
}
