/*
 * One trip summary: start and end times, addresses and coordinates, plus averages, totals, a beat
 * percentage and a condition index with its description. Each field has a plain getter and setter,
 * and toString prints every field in declaration order on one line. Nothing is validated or
 * defaulted, so text fields start null and coordinates start at 0.0.
 */
package cn.fenvaza.dudu.common.model;

public class Model_myTrip {
	/**
	 * Like every text field here, id is null until set, and toString prints it as the word null.
	 */
	public String id;
	
	public String date; //行程日期
	
	public String start_time; //开始时间
	
	public String start_address; //开始地址
	
	/**
	 * Coordinates are doubles, so an unset point reads 0.0 in both the getters and toString.
	 */
	public double start_lon; //开始点经度
	
	public double start_lat; //开始点纬度
	
	public String end_time; //结束时间
	
	public String end_address; //结束地址
	
	public double end_lon; //结束点经度
	
	public double end_lat; //结束点纬度
	
	/**
	 * Speed, time, mileage, fuel and cost figures are kept as text exactly as given; any
	 * arithmetic needs parsing first.
	 */
	public String average_speed; //平均车速
	
	public String cost_time; //累计耗时
	
	public String total_mile; //累计里程
	
	public String oil_consumption; //总耗油
	
	public String total_cost; //总花费
	
	/**
	 * Also text, with no range enforced here.
	 */
	public String beat_percent; //击败天数百分比
	
	public String car_condition_index; //车况指数
	
	public String car_condition_desc; //车况描述

	/**
	 * Accessors neither copy nor check values; a null passed to a setter is stored and later
	 * returned as is.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getStart_address() {
		return start_address;
	}

	public void setStart_address(String start_address) {
		this.start_address = start_address;
	}

	public double getStart_lon() {
		return start_lon;
	}

	public void setStart_lon(double start_lon) {
		this.start_lon = start_lon;
	}

	public double getStart_lat() {
		return start_lat;
	}

	public void setStart_lat(double start_lat) {
		this.start_lat = start_lat;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getEnd_address() {
		return end_address;
	}

	public void setEnd_address(String end_address) {
		this.end_address = end_address;
	}

	public double getEnd_lon() {
		return end_lon;
	}

	public void setEnd_lon(double end_lon) {
		this.end_lon = end_lon;
	}

	public double getEnd_lat() {
		return end_lat;
	}

	public void setEnd_lat(double end_lat) {
		this.end_lat = end_lat;
	}

	public String getAverage_speed() {
		return average_speed;
	}

	public void setAverage_speed(String average_speed) {
		this.average_speed = average_speed;
	}

	public String getCost_time() {
		return cost_time;
	}

	public void setCost_time(String cost_time) {
		this.cost_time = cost_time;
	}

	public String getTotal_mile() {
		return total_mile;
	}

	public void setTotal_mile(String total_mile) {
		this.total_mile = total_mile;
	}

	public String getOil_consumption() {
		return oil_consumption;
	}

	public void setOil_consumption(String oil_consumption) {
		this.oil_consumption = oil_consumption;
	}

	public String getTotal_cost() {
		return total_cost;
	}

	public void setTotal_cost(String total_cost) {
		this.total_cost = total_cost;
	}

	public String getBeat_percent() {
		return beat_percent;
	}

	public void setBeat_percent(String beat_percent) {
		this.beat_percent = beat_percent;
	}

	public String getCar_condition_index() {
		return car_condition_index;
	}

	public void setCar_condition_index(String car_condition_index) {
		this.car_condition_index = car_condition_index;
	}

	public String getCar_condition_desc() {
		return car_condition_desc;
	}

	public void setCar_condition_desc(String car_condition_desc) {
		this.car_condition_desc = car_condition_desc;
	}

	@Override
	public String toString() {
		// Joins the values by string concatenation; for example, with only id set to "7", the
		// output begins "Model_myTrip [id=7, date=null, start_time=null" and each coordinate shows
		// 0.0.
		return "Model_myTrip [id=" + id + ", date=" + date + ", start_time="
				+ start_time + ", start_address=" + start_address
				+ ", start_lon=" + start_lon + ", start_lat=" + start_lat
				+ ", end_time=" + end_time + ", end_address=" + end_address
				+ ", end_lon=" + end_lon + ", end_lat=" + end_lat
				+ ", average_speed=" + average_speed + ", cost_time="
				+ cost_time + ", total_mile=" + total_mile
				+ ", oil_consumption=" + oil_consumption + ", total_cost="
				+ total_cost + ", beat_percent=" + beat_percent
				+ ", car_condition_index=" + car_condition_index
				+ ", car_condition_desc=" + car_condition_desc + "]";
	}
	
	
	
}
