/*
 * Interface exposing one call entry that receives a command name, plus a WVJSB constant.
 */
package me.quanerex.goddess.javatojs;

public interface WebViewJavascriptBridge {
	String WVJSB = "WVJSB";
	
	/**
	 *  只能接受来自JS接口中的命令传递
	 *  增强版JS接口中的方法我们Native只能回调一次，这个是JS方法,不能乱动
	 *  所以应该将这个方法暴露给JS，把JS的命令名称传过来
	 */
	void call(String cmd);
}
