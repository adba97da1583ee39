/* Stand-in for the GoodGames wallet SDK's coin payment callback. */
package com.tdp.callbackGG;

public interface CallbackGGCoinListener {
    void SuccessPaybyGoodGamesCoin(String response);

    void FailurePaybyGoodGamesCoin(String msgError);
}
