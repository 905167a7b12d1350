/*
 * Stand-in for the QQ open SDK (Tencent tauth): UiError, the error a QQ call reports to
 * IUiListener.onError. No call of the stand-in fails, so none is ever made.
 */
package com.tencent.tauth;

/**
 * The SDK's UiError carries errorCode, errorMessage and errorDetail; this one has none.
 */
public class UiError {
}
