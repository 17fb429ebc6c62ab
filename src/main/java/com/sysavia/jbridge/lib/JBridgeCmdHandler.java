package com.sysavia.jbridge.lib;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the commands that IJBridgeUtil.init() registers, each under its cmd name.
 */
public class JBridgeCmdHandler {

    private static final JBridgeCmdHandler sInstance = new JBridgeCmdHandler();

    //key 为cmd名,value为该cmd的实例
    private Map<String, IJBridgeCmd> mMap = new HashMap<>();

    public static JBridgeCmdHandler getInstance() {
        return sInstance;
    }

    public void registerCmd(String cmd, IJBridgeCmd jBridgeCmd) {
        mMap.put(cmd, jBridgeCmd);
    }

    /**
     * The command registered under this name, or null.
     */
    public IJBridgeCmd getCmd(String cmd) {
        return mMap.get(cmd);
    }

}
