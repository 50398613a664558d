package com.prilevik;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

/**
 * Process-wide facade over PvrManagerInternal. Every method catches any Exception from the
 * delegate and only logs it, so callers never see a throw. Failure shows only as the default
 * return value (false, "", -1 or a two-element zero array), or not at all for void methods.
 */
public class PvrManager
{
	/**
	* Property ID for the application's VR mode change (SurfaceView)
	*/
	public static final int SURFACEVIEW_VRMODE_CHANGE = 0;
	/**
	* Property ID for the application's view orientation change
	*/
	public static final int SURFACEVIEW_ORIENTATION_CHANGE = 1;
	
	/**
	* Property ID for the world background change
	*/
	public static final int SF_WORLD_BACKGROUND_CHANGE = 2;
	
	/**
	* Property ID for the crosshair visibility change
	*/
	public static final int SF_CROSSHAIR_VISABLE_CHANGE = 3;
	
	/**
	* Property ID for the lock screen state change
	*/
	public static final int SF_LOCKSCREEN_STATE_CHANGE = 4;

    /**
    * Show vr toast when this state is set.
    */
	public static final int PVR_VRTOAST_ACTION_SHOW = 5;
    /**
     * Set controller mode.
     */
    public static final int PVR_CTLMODE_CHANGE = 6;
	
    /**
     * Values for PVR controller status show
     */
    public static final int PVR_CONTROLLER_STATUS_SHOW = 10;
    public static final int PVR_CONTROLLER_STATUS_HIDE = 11;
    /**
     * Values for controller battery warning
     */
    public static final int PVR_CONTROLLER_BATTERYWARNING_SHOW = 12;
    public static final int PVR_CONTROLLER_BATTERYWARNING_HIDE = 13;
    /**
     * Values for controller connect & disconnect
     */
    public static final int PVR_CONTROLLER_LEFT_CONNECT = 14;
    /**
     * Values are declared out of numeric order. By value, connects are 14 (left) and 15 (right),
     * and disconnects are 16 (left) and 17 (right).
     */
    public static final int PVR_CONTROLLER_LEFT_DISCONNECT = 16;
    public static final int PVR_CONTROLLER_RIGHT_CONNECT = 15;
    public static final int PVR_CONTROLLER_RIGHT_DISCONNECT = 17;
    public static final int PVR_CONTROLLER_ALL_DISCONNECT = 18;
    public static final int PVR_CONTROLLER_ALL_UNPAIR = 19;
    /**
     * Kill foreground activity's package process
     */
    public static final int PVR_KILL_PACKAGE = 30;
    
	/**
	* Minimum level of screen brightness
	*/
	public static final int VR_BRIGHTNESS_LEVEL_MIN = 1;

	/** Maximum level of screen brightness */
	public static final int VR_BRIGHTNESS_LEVEL_MAX = 100;

	/**
	 * 1000, 1001 and -100 all lie outside VR_BRIGHTNESS_LEVEL_MIN..VR_BRIGHTNESS_LEVEL_MAX
	 * (1..100), so none of them can collide with an absolute level.
	 */
	public static final int VR_BRIGHTNESS_LEVEL_DOWN = 1000;

	public static final int VR_BRIGHTNESS_LEVEL_UP = 1001;

	public static final int VR_BRIGHTNESS_LEVEL_SCREEN_OFF = -100;
	
    /** operate all led light */
    public final static int ALL_LED = 0;
    /** operate operator led light */
    public final static int OPERATOR_LED = 1;
    /** operate diagnostic led light */
    public final static int DIAGNOSTIC_LED = 2;
	/**
	 * Shared by all callers. It stays null until the first getInstance call; every call sets it
	 * to PvrManagerInternal's singleton.
	 */
	private static PvrManagerInternal internalManager = null;

    /**
	 * Callback type with all the event list
	 */
	public static final int PVR_CALLBACK_TYPE_ALL = 0;
	
	/**
	 * Callback type with BOX event list
	 */
	public static final int PVR_CALLBACK_TYPE_BOX = 1;
	
	/**
	 * Callback type with HMD event list
	 */
	public static final int PVR_CALLBACK_TYPE_HMD = 2;
	
	/**
	 * Feature ID for setting system properties
	 */
	public static final int SET_SYSTEM_PROP = 100;
	/**
	 * singleton instance
	 */
	private static PvrManager instance = null;

    /**
     * Returns singleton instance of this PvrManager class
     * @return singleton instance
     */
	public static synchronized PvrManager getInstance(Context context) {

		// Every call asks PvrManagerInternal, which hands its shared delegate the service once it
		// is registered; only the first caller's Context reaches it. The method is synchronized,
		// so concurrent first calls create a single instance.
		internalManager = PvrManagerInternal.getInstance(context);

		if (instance == null) {
			instance = new PvrManager();
		}

		return instance;
	}

	/**
	 * Default constructor
	 */
	private PvrManager() {

	}

	/**
	 * setSystemFeatures
	 * @param feature
	 * @param prop
	 */
	public boolean setSystemFeatures(int feature, String prop) {

		// false covers a missing delegate, a thrown exception and a request the delegate itself
		// rejected, and callers cannot tell these apart.
		boolean result = false;
		if (internalManager != null) {
			try {
				result = internalManager.setSystemFeatures(feature, prop);
			} catch (Exception e) {
				Log.e("PvrManager", "Exception occured when setSystemFeatures : " + e.toString());
				result = false;
			}
		} else {

			Log.e("PvrManager", "setSystemFeatures could not get pvrManagerInternal.");
		}

		return result;
	}

	/**
	 * getSystemFeatures
	 */
	public String getSystemFeatures(int feature)
	{
		// "" is returned on failure, which cannot be told apart from a feature whose value really
		// is empty.
		String result = "";
		if (internalManager != null) {
			try {
				result = internalManager.getSystemFeatures(feature);
			} catch (Exception e) {
				Log.e("PvrManager", "Exception occured when getSystemFeatures : " + e.toString());
				result = "";
			}
		} else {

			Log.e("PvrManager", "getSystemFeatures could not get pvrManagerInternal.");
		}
		
		return result;
	}
	/**
	 * addSystemService
	 */
	public boolean addSystemService(String serviceName, IBinder service)
	{

		boolean result = false;
		if (internalManager != null) {
			try {
				result = internalManager.addSystemService(serviceName, service);
			} catch (Exception e) {
				Log.e("PvrManager", "Exception occured when addSystemService : " + e.toString());
				result = false;
			}
		} else {

			Log.e("PvrManager", "addSystemService could not get pvrManagerInternal.");
		}

		return result;
	}
	
	/**
	 * Add PVRCallback
	 * @param handleName
	 * @param cb
	 * @param type
	 */
	public void addPvrCallback(String handleName, PvrCallback cb, int type) {

		if (internalManager == null) {
			Log.e("PvrManager", "addPvrCallBack could not get pvrManagerInternal");
		} else {
			try {
				internalManager.addPvrCallback(handleName, cb, type);
			} catch (Exception e) {
				Log.e("PvrManager", "Exception occured when addPvrCallBack : " + e.toString());
			}
		}

	}
	
	/**
	 * remove PvrCallback
	 * @param handleName
	 */
	public void removePvrCallback(String handleName) {
		if (internalManager == null) {
			Log.e("PvrManager", "removePvrCallBack could not get pvrManagerInternal");
		} else {
			try {
			    internalManager.removePvrCallback(handleName);
			} catch (Exception e) {
				Log.e("PvrManager", "Exception occured when removePvrCallBack : " + e.toString());
			}
		}

	}

	/**
	 * Send message to TargetService
	 * @param targetService
	 * @param message
	 * @param eventType
	 *            (PVR_CALLBACK_TYPE:ALL,BOX,HMD)
	 */
	public void sendPvrMessage(String targetService, String message, int eventType) {
		if (internalManager == null) {
			Log.e("PvrManager", "sendPvrMessage could not pvrManagerInternal");
		} else {
			try {
				internalManager.sendPvrMessage(targetService, message, eventType);
			} catch (Exception e) {
				Log.e("PvrManager", "Exception occured when sendPvrMessage : " + e.toString());
			}
		}

	}
    /**
	 * addPvrCallback
	 * @param cb
	 */
	public void addPvrCallback(PvrCallback cb) {
		if (internalManager == null) {
			Log.e("PvrManager", "addPvrCallBack could not get pvrManagerInternal");
		} else {
			try {
				internalManager.addPvrCallback(cb);
			} catch (Exception e) {
				// Unlike the overloads that log e.toString(), this passes the throwable itself, so
				// the stack trace is kept in the log.
				Log.e("PvrManager", "Exception occured when addPvrCallBack!", e);
			}
		}
	}

	/**
	 * removePvrCallback
	 * @param driverType
	 */
	public void removePvrCallback(int driverType) {
		if (internalManager == null) {
			Log.e("PvrManager", "removePvrCallBack could not get pvrManagerInternal");

		} else {
			try {
				internalManager.removePvrCallback(driverType);
			} catch (Exception e) {
				Log.e("PvrManager", "Exception occured when removePvrCallBack!", e);
			}
		}
	}

    /**
	 * Send message to TargetService
	 * @param targetService
	 * @param message
	 */
	public void sendPvrMessage(String targetService, String message) {
		if (internalManager == null) {
			Log.e("PvrManager", "sendPvrMessage could not pvrManagerInternal");
		} else {
			try {
				internalManager.sendPvrMessage(targetService, message);
			} catch (Exception e) {
				Log.e("PvrManager", "Exception occured when sendPvrMessage", e);
			}
		}
	}

    /**
	 * Update user settings.
	 * @param settings
	 */
	public void updateUserSettings(String settings) {
		// Shorthand that always forces the update.
		updateUserSettings(settings, true);
	}

    /**
	 * Update user settings.
	 * @param settings
	 *            is user settings
	 * @param force
	 */
	public void updateUserSettings(String settings, boolean force) {
		if (internalManager == null) {
			Log.e("PvrManager", "updateUserSettings could not pvrManagerInternal");
		} else {
			try {
				internalManager.updateUserSettings(settings, force);
			} catch (Exception e) {
				Log.e("PvrManager", "Exception occured when updateUserSettings : " + e.toString());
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
		if (internalManager == null) {
			Log.e("PvrManager", "updateDistributionChannel pvrManagerInternal is null");
		} else {
			try {
				internalManager.updateDistributionChannel(distributionChannel, isTest);
			} catch (Exception e) {
				Log.e("PvrManager", "Exception occured when updateDistributionChannel.", e);
			}
		}
	}


	/**
	 * get Screen brightness level
	 */
	public int[] getScreenbBrightnessLevel() {
		// Whatever the delegate returns is passed through unchanged; only the failure paths
		// substitute a value.
		if (internalManager != null) {
			int[] levleInfo = null;
			try {
				levleInfo = internalManager.getScreenbBrightnessLevel();
			} catch (Exception e) {
				Log.e("PvrManager", "Exception occured when getScreenbBrightnessLevel : " + e.toString());
				// The fallback is {0, 0}; both entries lie below VR_BRIGHTNESS_LEVEL_MIN.
				levleInfo = new int[2];
			}
			return levleInfo;
		} else {
			Log.e("PvrManager", "getScreenbBrightnessLevel could not get pvrManagerInternal.");
			return new int[2];
		}
	}

	/**
	 * set Screen brightness level
	 */
	public void setCurrentScreenBrightnessLevel(final int defaultLevel, int autoOrManual) {
		if (internalManager == null)
			Log.e("PvrManager", "setCurrentScreenBrightnessLevel could not get pvrManagerInternal.");
		else {
			try {
				internalManager.setCurrentScreenBrightnessLevel(defaultLevel, autoOrManual);
			} catch (Exception e) {
				Log.e("PvrManager", "Exception occured when setCurrentScreenBrightnessLevel : " + e.toString());
			}
		}

	}

	/**
	 * Set Led Status
	 */
	public int setLedStatus(int ledStatus,int aRcolor, int aGcolor, int aBcolor, int aBritness){
	    if(internalManager != null) {
			try {
				// The delegate's result is returned directly. The -1 below is reached only when
				// the delegate is missing or threw.
				return internalManager.setLedStatus(ledStatus, aRcolor, aGcolor, aBcolor, aBritness);
			} catch (Exception e) {
				Log.e("PvrManager", "Exception occured when setLedStatus : " + e.toString());
			}
	    } else {
			Log.e("PvrManager", "setLedStatus could not get pvrManagerInternal.");
		}
	    return -1;
	}

	/**
	 * Get Headstrap Connect Status
	 */
	public int getHeadstrapStatus() {
	    if(internalManager != null) {
			try {
				return internalManager.getHeadstrapStatus();
			} catch (Exception e) {
				Log.e("PvrManager", "Exception occured when getScreenbBrightnessLevel : " + e.toString());
			}
	    } else {
			Log.e("PvrManager", "getHeadstrapStatus could not get pvrManagerInternal.");
		}
	    return -1;
	}
}
