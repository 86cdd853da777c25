package stein.picstitch.preview.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Service that binds to the Android Market billing service and handles the
 * billing intents it is started with.
 */
public class BillingService extends Service implements ServiceConnection {
	
	/**
	 * Queue of requests waiting for a connection, run in order on connect. The map finds a sent
	 * request by ID when its response code arrives. Both are static and shared, with no locking.
	 */
	static LinkedList<PendingRequest> pendingRequests = new LinkedList<PendingRequest>();
	static HashMap<Long, PendingRequest> pendingByRequestId = new HashMap<Long, PendingRequest>();
	
	/**
	 * Null until connected and again after a disconnect.
	 */
	static com.market.billing.remote.MarketBillingInterface billingInterface;
	
	public final boolean bindMarketService() {
		try {
			// Setting the package limits the bind to the Market app. A denied bind throws
			// SecurityException and returns false.
			boolean bindResult = bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE);
			
			if (bindResult)
				return true;
			else 
				Log.e("BillingService", "Could not bind to service.");
		} catch (SecurityException e) {
			Log.e("BillingService", "Security exception: " + e);
		}	
		
		return false; 
	}
	
	/**
	 * Disconnects the connection to Market services.
	 */
	public final void unbind() {
		try {
			unbindService(this);
		} 
		
		// Thrown when the service is not bound
		catch(IllegalArgumentException e) { }
	}
	
	/** 
	 * Attaches the given context as the base context.
	 * 
	 * @param c context
	 */
	public final void setBaseContext(Context c) {
		// Exposes the protected attachBaseContext. ContextWrapper throws if a base context is
		// already set, so call this at most once.
		attachBaseContext(c);
	}
	
	/**
	 * Checks if in-app billing is supported.
	 * The result is received asynchronously.
	 */
	public final boolean checkBillingSupported() {
		return new CheckBillingSupportedRequest(this).execute();
	}
	
	/**
	 * Perform a purchase request
	 * 
	 * @param packageName package name to purchase
	 */
	public final boolean requestPurchase(String packageName) {
		return new RequestPurchaseRequest(this, packageName).execute();
	}
	
	/**
	 * Restores all transactions.
	 */
	public final boolean restoreTransactions() {
		return new RestoreTransactionsRequest(this).execute();
	}
	
	/**
	 * Clients cannot bind to this service. It is driven only by start intents.
	 */
	@Override
	public IBinder onBind(Intent i) { return null; }

	/**
	 * Sent when the service is actually bound to Android Market.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		BillingService.billingInterface = com.market.billing.remote.MarketBillingStub.asInterface(service);
        
        // Highest start ID among the requests that ran. It stays -1 when none ran, and then the
        // service is not stopped.
        int lastStartId = -1;
        PendingRequest pendingRequest;
        
        // Send the pending requests after connected to the service
        while( (pendingRequest = pendingRequests.peek()) != null ) {
        	// A failed request stays at the head of the queue and a rebind is tried, so it and the
        	// rest wait for the next connection.
        	if (pendingRequest.tryRun()) {
        		pendingRequests.remove();
        		if( lastStartId < pendingRequest.getStartId() ) {
        			lastStartId = pendingRequest.getStartId();
        		}
        	} else {
        		bindMarketService();
        		return;
        	}
        }
        
        if( lastStartId >= 0 ) {
        	// stopSelf(int) stops only if this is the most recent start ID, so newer start
        	// requests keep the service running.
        	stopSelf(lastStartId);
        }
	}
	
	/**
	 * Sent if the service is disconnected from Android Market.
	 */
	public void onServiceDisconnected(ComponentName name) {
		Log.w("BillingService", "Billing service disconnected");
		billingInterface = null;
	}
	
	private boolean confirmNotifications(int startId, String[] notificationId) {
		return new ConfirmNotificationsRequest(this, startId, notificationId).execute();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		String action = intent.getAction();
		
		// Handle request to confirm transactions
		if( "com.wikilibs.android_wiki2_library.CONFIRM_NOTIFICATION".equals(action) ) {
			String[] notifyIds = intent.getStringArrayExtra("notification_id");
			confirmNotifications(startId, notifyIds);
		}
		
		// Handle request for purchase information
		else if( "com.wikilibs.android_wiki2_library.GET_PURCHASE_INFORMATION".equals(action) ) {
			String notifyId = intent.getStringExtra("notification_id");
			// A missing extra gives an array holding one null.
			String[] notifyIds = new String[] { notifyId };
			new GetPurchaseInfoRequest(this, startId, notifyIds).execute();
		}
		
		// Handle purchase state change
		else if( "com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action) ) {
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");

			// Null means verification failed. Nothing is posted or confirmed.
			ArrayList<PurchaseData> purchases = PurchaseSignatureVerifier.verify(signedData, signature);

			if (purchases == null)
				return;

			ArrayList<String> notifyList = new ArrayList<String>();
			for( PurchaseData purchase : purchases ) {
				// Purchases without a notification ID are still posted but never confirmed.
				if( purchase.notificationId != null ) {
					notifyList.add(purchase.notificationId);
				}
				PurchaseState state = purchase.state;
				String productId = purchase.productId;
				String payload = purchase.payload;
				long orderDate = purchase.time;
				BillingObserverRegistry.postPurchaseState(state, productId, orderDate, purchase.orderId);
			}
			
			if( !notifyList.isEmpty() ) {
				String[] notifyIds = notifyList.toArray(new String[notifyList.size()]);
				confirmNotifications(startId, notifyIds);
			}
		}
		
		// Handle response code returned by the purchase request
		else if( "com.android.vending.billing.RESPONSE_CODE".equals(action) ) {
			// A missing request_id reads as -1.
			long requestId = intent.getLongExtra("request_id", -1);
			// A missing code defaults to RESULT_ERROR. fromCode maps the index back to the enum.
			int responseCodeIndex = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
			ResponseCode responseCode = ResponseCode.fromCode(responseCodeIndex);
			PendingRequest pendingRequest = pendingByRequestId.get(requestId);
			if( pendingRequest != null ) {
				pendingRequest.onResponseCode(responseCode);
			}
			// Removed even when no request matched, so each request ID is answered at most once.
			pendingByRequestId.remove(requestId);
		}
	}
}
