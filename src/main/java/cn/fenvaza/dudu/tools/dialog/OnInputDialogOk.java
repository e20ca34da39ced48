/*
 * Callback with one method, which both input dialogs call with the trimmed field text when OK is
 * pressed.
 */
package cn.fenvaza.dudu.tools.dialog;

public interface OnInputDialogOk {
	void setOnInputDialogOk(String t);
}
