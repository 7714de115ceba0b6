package com.ge.dspmicro.service.deviceconfig;

/**
 * Paths and parameter names for the device configuration REST endpoints.
 *
 */
public interface IDeviceConfigRest {
	/**
	 * Endpoint paths under PATH; DEVICE_ID and FILE are parameter names.
	 */
	public String PATH = "/device/config";
	public String DEVICES_PATH = "/devices";
	public String FILES_PATH = "/files";
	public String DEVICE_ID = "deviceid";
	public String FILE = "file";
}
