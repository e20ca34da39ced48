package cn.fenvaza.dudu.common.protocol;

/**
 * 协议基类：Network 取 getUrl() 和 packageProtocol() 的 JSON 发送，应答（失败时为 null）交给 parseProtocol
 */
public abstract class ProtocolBase {

	// 请求地址
	public abstract String getUrl();

	// 请求的 JSON 正文
	public abstract String packageProtocol();

	// 解析应答，strResponse 为 null 表示网络请求失败
	public abstract boolean parseProtocol(String strResponse);
}
