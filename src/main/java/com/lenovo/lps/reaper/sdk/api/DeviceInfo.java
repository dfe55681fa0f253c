/*
 * Keeps a snapshot of device and app identity strings, filled by copying from an AppIdentity
 * through resetAppInfo and from a DeviceIdentity through resetDeviceInfo. The per-field setters
 * are private, so those two methods and the public setDeviceIdAssignedByServer are the only ways
 * to change state from outside. toString prints every field on one bracketed line.
 */
package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.b.AppIdentity;
import com.lenovo.lps.reaper.sdk.b.DeviceIdentity;

public class DeviceInfo {
	
	private String deviceId;
	private String deviceIdType;
	private String osVersion;
	private String deviceModel;
	private String resolution;
	private String manufacture;
	private String imsi;

	private String applicationToken;
	/**
	 * Starts as "All" until resetAppInfo copies a channel in; a null channel from the config
	 * overwrites this default.
	 */
	private String channel = "All";
	private String deviceIdAssignedByServer;

	private void setApplicationToken(String applicationToken) {
		this.applicationToken = applicationToken;
	}

	private void setChannel(String channel) {
		this.channel = channel;
	}

	private void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	private void setDeviceIdType(String deviceIdType) {
		this.deviceIdType = deviceIdType;
	}

	private void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	private void setImsi(String imsi) {
		this.imsi = imsi;
	}

	private void setManufacture(String manufacture) {
		this.manufacture = manufacture;
	}

	private void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	private void setResolution(String resolution) {
		this.resolution = resolution;
	}

	/**
	 * Touches only the token and channel, which resetDeviceInfo never writes, so the two resets
	 * may run in either order.
	 */
	public void resetAppInfo(AppIdentity config) {
		setApplicationToken(config.getApplicationToken());
		setChannel(config.getChannel());
	}

	/**
	 * Overwrites all eight device fields, including the server-assigned id, with whatever the
	 * config returns, nulls included.
	 */
	public void resetDeviceInfo(DeviceIdentity config) {
		setDeviceId(config.getDeviceId());
		setDeviceIdType(config.getDeviceIdType());
		setOsVersion(config.getOsVersion());
		setDeviceModel(config.getDeviceModel());
		setResolution(config.getResolution());
		setManufacture(config.getManufacturer());
		setImsi(config.getImsi());
		setDeviceIdAssignedByServer(config.getDeviceIdAssignedByServer());
	}

	public void setDeviceIdAssignedByServer(String deviceIdAssignedByServer) {
		this.deviceIdAssignedByServer = deviceIdAssignedByServer;
	}

	@Override
	public String toString() {
		// The label printed is DeviceAndAppInfo, and null fields print as "null".
		return "DeviceAndAppInfo [deviceId=" + deviceId + ", deviceIdType="
				+ deviceIdType + ", osVersion=" + osVersion + ", deviceModel="
				+ deviceModel + ", resolution=" + resolution
				+ ", manufacture=" + manufacture + ", imsi=" + imsi
				+ ", applicationToken=" + applicationToken + ", channel="
				+ channel + ", deviceIdAssignedByServer="
				+ deviceIdAssignedByServer + "]";
	}
	
}
