package cn.fenvaza.dudu.common.model;

/**
 * 系统类Model
 *
 */
public class Model_location {

	public Model_location() {

	}

	public double lon;            // 经度
	public double lat;            // 纬度
	/**
	 * Speed and bearing are ints, so a double cast into them drops its fraction.
	 */
	public int speed;             // 速度
	public int bearing;           // 角度
	public String time;           // 时间
	public String address;        // 地址
	public String city;           // 城市
	public String province;       // 省份
}
