/*
 * Wraps the remote "pvr_manager" binder service behind one shared instance, turning each public
 * method into a single AIDL call. A RemoteException, or a missing service, becomes a log line plus
 * a default result: false, an empty string, -1, a two-element array, or nothing. getInstance must
 * run before anything else, because it looks up the binder, builds the instance and attaches the
 * service interface later if the first lookup failed. The static binder and the instance are
 * shared by all callers. Callbacks are wrapped in a binder stub so the service can call them from
 * its own process.
 */
package com.prilevik;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class PvrManagerInternal {

    /**
     * Created once per instance and passed as the last argument of setSystemFeatures,
     * addSystemService and getSystemFeatures, so the service always receives the same binder
     * object from this instance.
     */
    private final Binder token;

    /**
     * Set at construction. While it is null, every method below only logs and returns its default,
     * and each getInstance call sets it again from the binder it looks up.
     */
    private IPvrManagerService service;

    /**
     * Holds the Context given to the first getInstance call; Contexts passed to later calls are
     * not stored.
     */
    private Context context = null;

    /*
     * singleton instance
     */
    private static PvrManagerInternal instance = null;

    /** the Binder to the PVRManagerService */
    private static IBinder serviceBinder = null;

    /**
     * Synchronized on the class, so the lookup, creation and reattachment below run for one caller
     * at a time; it is the only way to obtain an instance.
     */
    public static synchronized PvrManagerInternal getInstance(Context context) {

        // The lookup is repeated on each call while it returns null. A binder found after the
        // instance exists is handed to it below.
        if (serviceBinder == null) {
            // A null result leaves serviceBinder null, so the next call looks the service up
            // again.
            serviceBinder = ServiceManager.getService("pvr_manager");
        }

        if (instance == null) {
            // Only the first call's Context reaches the constructor, which converts whatever
            // serviceBinder holds at that moment, possibly null.
            instance = new PvrManagerInternal(context);
        } else if (instance.service == null) {
            // If serviceBinder is still null here, asInterface returns null and service stays null
            // until a later call finds the binder.
            instance.service = IPvrManagerService.Stub.asInterface(serviceBinder);
        }

        return instance;
    }

    /**
     * Same setup as the Context constructor, except that no Context is stored.
     */
    private PvrManagerInternal() {

        token = new Binder();
        service = IPvrManagerService.Stub.asInterface(serviceBinder);
        if (service == null) {
            Log.e("PvrManagerInternal",
                    "Could not instantiate PvrManagerService when construct PvrManagerInternal.");
        } else {
            Log.i("PvrManagerInternal", "PvrManagerInternal");
        }
    }

    /*
     * Constructor which obtains the service interface from the Service-Binder
     * @param cx the context
     */
    private PvrManagerInternal(Context cx) {

        context = cx;
        token = new Binder();
        // Stub.asInterface returns null only for a null binder, so service is null exactly when no
        // binder was found.
        service = IPvrManagerService.Stub.asInterface(serviceBinder);
        if (service == null) {
            Log.e("PvrManagerInternal",
                    "Could not instantiate PvrManagerService when construct PvrManagerInternal.");
        } else {
            Log.i("PvrManagerInternal", "PvrManagerInternal");
        }
    }

    public boolean setSystemFeatures(int feature, String prop) {

        boolean result = false;
        if (service != null) {
            try {
                // A failed call returns false, the same as a missing service, so callers cannot
                // tell a false answer from the service apart from a failure.
                result = service.setSystemFeatures(feature, prop, token);
            } catch (RemoteException e) {
                Log.e("PvrManagerInternal", "Exception occured when setSystemFeatures : " + e.toString());
                result = false;
            }
        } else {

            Log.e("PvrManagerInternal",
                    "PvrManagerService dont instantiate properly,please check it.");
        }

        return result;
    }


    public boolean addSystemService(String serviceName, IBinder application) {

        boolean result = false;
        if (service != null) {
            try {
                // Hands the caller's binder to the service under serviceName, together with this
                // instance's token; false covers a refusal, a failed call and a missing service
                // alike.
                result = service.addSystemService(serviceName, application, token);
            } catch (RemoteException e) {
                Log.e("PvrManagerInternal", "Exception occured when addSystemService : "+ e.toString());
                result = false;
            }
        } else {

            Log.e("PvrManagerInternal",
                    "PvrManagerService dont instantiate properly,please check it.");
        }

        return result;
    }


    public String getSystemFeatures(int feature) {
        String result = "";
        if (service != null) {
            try {
                // An empty string stands for both a failed call and a missing service; a string
                // returned by the service is passed on unchanged.
                result = service.getSystemFeatures(feature, token);
            } catch (RemoteException e) {
                Log.e("PvrManagerInternal", "Exception occured when getSystemFeatures : " + e.toString());
                result = "";
            }
        } else {

            Log.e("PvrManagerInternal",
                    "PvrManagerService dont instantiate properly,please check it.");
        }

        return result;
    }

    /**
     * Wraps a local PvrCallback in a binder stub so the remote service can call it. Calls coming
     * from another process arrive on a binder thread of this process, so the callback cannot
     * assume it runs on the main thread.
     */
    private class CallbackForwarder extends IPvrCallback.Stub {

        private PvrCallback callback;

        CallbackForwarder(PvrCallback cb) {

            callback = cb;
        }

        @Override
        public void onEventChanged(Bundle mPvrInfoMap) {

            // cb is not checked when the forwarder is built; with a null cb, every event the
            // service delivers throws a NullPointerException inside this stub.
            callback.onEventChanged(mPvrInfoMap);
        }
    }

    public void addPvrCallback(String handleName, PvrCallback cb, int type) {

        if (service == null) {
            Log.e("PvrManagerInternal", "addPvrCallBack PvrManagerService dont instantiate properly,please check it.");
        } else {
            try {
                // Each call builds a new forwarder, so registering the same cb twice gives the
                // service two distinct binders; removal goes by handleName, not by the callback
                // object.
                CallbackForwarder forwarder = new CallbackForwarder(cb);
                service.addPvrCallback(handleName, forwarder, type);
            } catch (RemoteException e) {
                Log.e("PvrManagerInternal", "addPvrCallBack : " + e.toString());
            }
        }

    }
    /**
     * remove Pvr Callback
     * 
     * @param handleName
     */
    public void removePvrCallback(String handleName) {

        if (service == null) {
            Log.e("PvrManagerInternal", "removePvrCallBack PvrManagerService dont instantiate properly,please check it.");
        } else {
            try {
                service.removePvrCallback(handleName);
            } catch (RemoteException e) {
                Log.e("PvrManagerInternal", "Exception occured when removePvrCallBack : " + e.toString());
            }
        }

    }
    /**
     * sendPvrMessage
     * 
     * @param targetService
     * @param message
     * @param eventType
     */
    public void sendPvrMessage(String targetService, String message, int eventType) {

        if (service == null) {
            Log.e("PvrManagerInternal", "sendPvrMessage PvrManagerService dont instantiate properly,please check it.");
        } else {
            try {
                service.sendPvrMessage(targetService, message, eventType);
            } catch (RemoteException e) {
                Log.e("PvrManagerInternal", "Exception occured when sendPvrMessage : " + e.toString());
            }
        }

    }

    /**
     * addPvrCallback
     * 
     * @param cb
     */
    public void addPvrCallback(PvrCallback cb) {
        if (service == null) {
            Log.e("PvrManagerInternal", "addPvrCallBack PvrManagerService dont instantiate properly,please check it.");
        } else {
            try {
                CallbackForwarder forwarder = new CallbackForwarder(cb);
                // Registers through addPvrCallbacks, a different service method from the named
                // overload above; the matching removal is removePvrCallback(int), which passes a
                // driverType rather than the callback.
                service.addPvrCallbacks(forwarder);
            } catch (RemoteException e) {
                Log.e("PvrManagerInternal", "PvrManagerInternal addPvrCallBack Exception!", e);
            }
        }
    }

    /**
     * removePvrCallback
     * 
     * @param driverType
     */
    public void removePvrCallback(int driverType) {
        if (service == null) {
            Log.e("PvrManagerInternal", "removePvrCallBack PvrManagerService dont instantiate properly,please check it.");
        } else {
            try {
                service.removePvrCallbacks(driverType);
            } catch (RemoteException e) {
                Log.e("PvrManagerInternal","Exception occured when removePvrCallBack!", e);
            }
        }
    }
    
    /**
     * sendPvrMessage
     * 
     * @param targetService
     * @param message
     */
    public void sendPvrMessage(String targetService, String message) {
        if (service == null) {
            Log.e("PvrManagerInternal", "sendPvrMessage PvrManagerService dont instantiate properly,please check it.");
        } else {
            try {
                // Uses sendPvrMessages, a different service method from the one the three-argument
                // overload calls with its eventType.
                service.sendPvrMessages(targetService, message);
            } catch (RemoteException e) {
                Log.e("PvrManagerInternal", "Exception occured when sendPvrMessage", e);
            }
        }
    }

    /**
     * Update user settings.
     * 
     * @param settings
     */
    public void updateUserSettings(String settings) {
        updateUserSettings(settings, true);
    }

    /**
     * Update user settings.
     * 
     * @param settings is user settings
     * @param force
     */
    public void updateUserSettings(String settings, boolean force) {
    
        if (service == null) {
            Log.e("PvrManagerInternal", "updateUserSettings PvrManagerService dont instantiate properly,please check it.");
        } else {
            try {
                service.updateUserSettings(settings, force);
            } catch (RemoteException e) {
                Log.e("PvrManagerInternal", "Exception occured when updateUserSettings : " + e.toString());
            }
        }
    }


    /**
     * Update the distribution channel.
     * 
     * @param distributionChannel
     * @param isTest
     */
    public void updateDistributionChannel(String distributionChannel, boolean isTest) {
        if (service == null) {
            Log.e("PvrManagerInternal", "updateDistributionChannel PvrManagerService dont instantiate properly,please check it.");
        } else {
            try {
                service.updateDistributionChannel(distributionChannel, isTest);
            } catch (RemoteException e) {
                Log.e("PvrManagerInternal", "Exception occured when updateDistributionChannel.", e);
            }
        }
    }

    /**
     * get Screen brightness level
     */
    public int[] getScreenbBrightnessLevel() {
        if (service != null) {
            int[] levleInfo = null;
            try {
                // On success the service's array is returned as it arrives; after a
                // RemoteException, or with no service, the caller gets a new two-element array
                // holding {0, 0}.
                levleInfo = service.getScreenBrightnessLevel();
    
            } catch (RemoteException e) {
                Log.e("PvrManagerInternal", "Exception occured when getScreenbBrightnessLevel : " + e.toString());
                levleInfo = new int[2];
            }
            return levleInfo;
    
        } else {
            Log.e("PvrManagerInternal", "getScreenbBrightnessLevel PvrManagerService dont instantiate properly,please check it.");
            return new int[2];
        }
    }

    /**
     * set Screen brightness level
     */
	public void setCurrentScreenBrightnessLevel(final int defaultLevel, final int autoOrManual) {
		if (service == null) {
			Log.e("PvrManagerInternal","setCurrentScreenBrightnessLevel PvrManagerService dont instantiate properly,please check it.");
		} else {
			try {
				service.setCurrentScreenBrightnessLevel(defaultLevel,autoOrManual);
			} catch (RemoteException e) {
				Log.e("PvrManagerInternal","Exception occured when setCurrentScreenBrightnessLevel : "+e.toString());
			}
		}
	}

	/**
	 * Set Led Status
	 */
	public int setLedStatus(int ledStatus,int aRcolor, int aGcolor, int aBcolor, int aBritness){
	    int result = -1;
	    if (service != null) {
			// Unlike the methods above it, this catches every Exception, not only RemoteException,
			// so no error from the call reaches the caller.
			try {
				// The service's own result is returned; -1 stays when the service is missing or
				// the call throws.
				result = service.setLedStatus(ledStatus, aRcolor, aGcolor, aBcolor, aBritness);
			} catch (Exception e) {
				Log.e("PvrManagerInternal", "Exception occured when setLedStatus : " + e.toString());
			}
	    } else {
	        Log.e("PvrManagerInternal", "setLedStatus PvrManagerService dont instantiate properly,please check it.");
	    }
		return result;
	}

	/**
	 * Get Headstrap Connect Status
	 */
	public int getHeadstrapStatus() {
	    int result = -1;
	    if (service != null) {
			// A -1 result covers a missing service and any exception from the call, as well as any
			// -1 the service itself returns.
			try {
				result = service.getHeadstrapStatus();
			} catch (Exception e) {
				Log.e("PvrManagerInternal",
				    "Exception occured when getScreenbBrightnessLevel : " + e.toString());
			}
	    } else {
			Log.e("PvrManagerInternal",
                "getHeadstrapStatus PvrManagerService dont instantiate properly,please check it.");
        }
		return result;
	}
}
