package cn.fenvaza.dudu.common.model;

/**
 * 消息列表的一条消息（AdaptMsgList 只按位置画行，不读取其成员）
 */
public class ModelMessage {
}
