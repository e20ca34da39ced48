/*
 * Contract for any object that can hand back a list of items of any type.
 */
package cn.fenvaza.dudu.common.interfaces;

import java.util.List;

public interface AbstructProvider {
	public List<?> getList();
}
