// Stand-in for the store's in-app billing service interface (the AIDL interface the app's
// billing/BillingService talks to once bound). See MarketBillingStub for what it answers.
package com.market.billing.remote;

import android.os.Bundle;
import android.os.RemoteException;

public interface MarketBillingInterface {
    Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
