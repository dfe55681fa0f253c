/*
 * Holds a snapshot of device hardware and identifier values copied from a LocalConfigManager.
 * Every field is null until init is called. Init then reads each value through the manager's
 * getters and stores it. The getters only return what was stored, and no setters change it
 * afterwards.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import com.lenovo.RPSFeedback.sdk.config.local.LocalConfigManager;
import com.lenovo.RPSFeedback.sdk.util.TLog;

public class HardEnvironment {
	private String deviceModel; // 设备型号
	private String manufacturer; // 制造商
	private String cpu_abi1;           //CPU
	private String cpu_abi2;
	private String storage;            //存储大小
	private String memory;        //RAM运存大小
	private String dpi;
	private String resolution;
	private String imei;               //IMEI
	private String imsi;               //IMSI
	private String mac;               //MAC
	private String sn;               //SN
	private String didType;            //设备ID类型
	private String did;            //设备ID

	public String getCpu_abi1() {
		return cpu_abi1;
	}

	public String getCpu_abi2() {
		return cpu_abi2;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getDid() {
		return did;
	}

	public String getDidType() {
		return didType;
	}

	public String getDpi() {
		return dpi;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public String getMac() {
		return mac;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getMemory() {
		return memory;
	}

	public String getResolution() {
		return resolution;
	}

	public String getSn() {
		return sn;
	}

	public String getStorage() {
		return storage;
	}

    /**
     * Copies the hardware values from the config manager in one pass, so calling it again
     * overwrites every field with fresh reads. The manager must be non-null.
     */
    public void init(LocalConfigManager localCfgMgr) {
    	TLog.d("HardEnvironment", "init()");

    	cpu_abi1 = localCfgMgr.getCPUABI1();
    	cpu_abi2 = localCfgMgr.getCPUABI2();
    	deviceModel = localCfgMgr.getDeviceModel();
		didType = localCfgMgr.getDeviceIdType();
    	did = localCfgMgr.getDeviceId();
    	dpi = localCfgMgr.getDPI();
    	imei = localCfgMgr.getIMEI();
    	imsi = localCfgMgr.getIMSI();
    	mac = localCfgMgr.getMAC();
    	manufacturer = localCfgMgr.getManufacture();
    	resolution = localCfgMgr.getResolution();
    	sn = localCfgMgr.getSN();

    	// Memory and storage are not read from the manager but set to empty strings, so after init
    	// their getters return "" rather than null.
    	memory = "";
    	storage = "";
    }

}
