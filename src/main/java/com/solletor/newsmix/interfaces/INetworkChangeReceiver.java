package com.solletor.newsmix.interfaces;

/**
 * Network change receiver class.
 */

public interface INetworkChangeReceiver {
    /**
     * Takes no arguments; implementers must read network state themselves.
     */
    void onNetworkChangeReceived();
}
