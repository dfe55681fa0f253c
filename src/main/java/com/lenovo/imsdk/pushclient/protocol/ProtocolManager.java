/*
 * Lazily created singleton that builds a ProtocolConfig for every ProtocolEnum constant. It
 * indexes each config both by constant and by numeric id, and the encoder and decoder look configs
 * up through it.
 */
package com.lenovo.imsdk.pushclient.protocol;

import java.util.concurrent.ConcurrentHashMap;

public class ProtocolManager {

    private ConcurrentHashMap<ProtocolEnum, ProtocolConfig> mProtoMap;
    /**
     * Keyed by the id parsed in ProtocolConfig. When two configs share an id, the one registered
     * later replaces the earlier.
     */
    private ConcurrentHashMap<Integer, ProtocolConfig> mIdMap;

    private static ProtocolManager sInstance;

    private ProtocolManager() {
        mProtoMap = new ConcurrentHashMap<ProtocolEnum, ProtocolConfig>();
        mIdMap = new ConcurrentHashMap<Integer, ProtocolConfig>();
    }

    public static ProtocolConfig getProtocolConfig(ProtocolEnum p) {
        return getInstance().mProtoMap.get(p);
    }

    public static ProtocolConfig getProtocolConfig(int id) {
        return getInstance().mIdMap.get(id);
    }

    /**
     * Expects a two-character prefix before the hex digits, so "0x10" finds id 16. A string
     * shorter than two characters, or non-hex digits, throws.
     */
    public static ProtocolConfig getProtocolConfig(String id) {
        return getInstance().mIdMap.get(Integer.parseInt(id.substring(2), 16));
    }

    private static ProtocolManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProtocolManager();
            sInstance.init();
        }
        return sInstance;
    }

    private void init() {
        for (ProtocolEnum e : ProtocolEnum.values()) {

            ProtocolConfig config = new ProtocolConfig(e);
            mProtoMap.put(e, config);
            mIdMap.put(config.getProtoId(), config);
        }
    }

}
