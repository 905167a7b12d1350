package me.quanerex.goddess.bean.http;

/**
 * 找回密码的 返回话的response
 */
public class FindPasswordResponse
		extends HttpBaseResponse
{
}
