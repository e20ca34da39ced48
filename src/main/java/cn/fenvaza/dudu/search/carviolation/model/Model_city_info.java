package cn.fenvaza.dudu.search.carviolation.model;

/**
 * 违章查询支持的城市及其查询条件：
 * classno/engineno/registno 为 -1 需要完整号码，0 不需要，n 需要后 n 位
 */
public class Model_city_info extends Model_base {
	private static final long serialVersionUID = 1L;

	public int city_id;
	public String city_name = "";
	public int classno;		// 车架号
	public int engineno;	// 发动机号
	public int registno;	// 证书编号
}
