/*
 * Stand-in for the QQ open SDK (Tencent tauth): IUiListener, which hears how a QQ call ended.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
