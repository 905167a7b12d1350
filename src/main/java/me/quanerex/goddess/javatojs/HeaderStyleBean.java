/*
 * Bridge command bean holding header bgcolor, color and a float alpha.
 */
package me.quanerex.goddess.javatojs;

public class HeaderStyleBean extends WVJSBBean {
	public String bgcolor;
	public String color;
	public float alpha;
}
