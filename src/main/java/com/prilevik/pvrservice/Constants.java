package com.prilevik.pvrservice;

/**
 * 常量
 */
	
public class Constants {
	/** 不支持PVR模式. */
	public static final int PVR_VRMODE_UNSUPPORTED = 0;

	/** 开始PVR模式. */
	public static final int PVR_VRMODE_STARTING = 1;

	/** PVR模式已开始. */
	public static final int PVR_VRMODE_STARTED = 2;

	/** 停止PVR模式. */
	public static final int PVR_VRMODE_STOPPING = 3;

	/** PVR模式已停止. */
	public static final int PVR_VRMODE_STOPPED = 4;
	
	/** 绑定remote service. */
	public static final int MESSAGE_REMOTE_SERVICE_BOUND = 1;
}
