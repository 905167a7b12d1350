/*
 * Holds the Alipay plugin package file name as a shared constant.
 */
package me.quanerex.goddess.cost;

public class PartnerConfig {

    public static final String ALIPAY_PLUGIN_NAME = "Alipay_msp_2.5.2_0426.apk";
}
