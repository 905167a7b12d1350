/*
 * Stand-in for the QQ open SDK (Tencent connect): QQToken, the app's QQ credentials that QQAuth
 * hands to QQShare. Nobody is signed in here, and nothing reads it, so it carries nothing.
 */
package com.tencent.connect.auth;

public class QQToken {

	QQToken() {
	}
}
