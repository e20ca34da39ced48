/*
 * Holds one total mileage figure and keeps one shared instance that any caller can read or update
 * through getInstance.
 */
package cn.fenvaza.dudu.common.model;

public class ModelDashboardMileage {

	public double total_mile;

	public ModelDashboardMileage(){

	}

	public ModelDashboardMileage(double total_mile) {
		super();
		this.total_mile = total_mile;
	}

	public double getTotal_mile() {
		return total_mile;
	}

	public void setTotal_mile(double total_mile) {
		this.total_mile = total_mile;
	}
	//-------------------------------------单例----------------------------------------
	private static ModelDashboardMileage dashboardMileage = new ModelDashboardMileage();
	public static ModelDashboardMileage getInstance(){
		return dashboardMileage;
	}
}
