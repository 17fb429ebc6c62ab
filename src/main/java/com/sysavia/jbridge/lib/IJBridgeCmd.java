package com.sysavia.jbridge.lib;

/**
 * Implemented by each class marked with {@code @JBridgeApt}; IJBridgeUtil registers one instance of it.
 */
public interface IJBridgeCmd {

}
