package com.baidu.mobstat;

/**
 * Stand-in for the Baidu mobile statistics SDK's send strategies (see StatService).
 */
public enum SendStrategyEnum {
	APP_START, ONCE_A_DAY, SET_TIME_INTERVAL
}
