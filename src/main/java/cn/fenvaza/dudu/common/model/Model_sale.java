package cn.fenvaza.dudu.common.model;

/**
 * 售后服务的一条信息（Protocol_getAutoAfterSale 只声明其列表，不读取其成员）
 */
public class Model_sale {
}
