/*
 * Callbacks an owner of the score dial implements: score refresh, tap.
 */
package cn.fenvaza.dudu.common.views;

public interface CircleProgressBarDelegate {
    public void refreshScore(int perSec);
    public void onClickCircle();
}
