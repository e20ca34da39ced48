/*
 * Applies TitleInteface calls to a TitleBar's views. Setting up either right button or the left
 * button also makes it visible.
 */
package cn.fenvaza.dudu.example.parking.basic.activity;

import android.view.View;

import cn.fenvaza.dudu.example.parking.basic.activity.titlebar.TitleBar;

/**
 * TitleInteface on a TitleBar. Setting a button up also makes it visible.
 */
public class TitleImpl implements TitleInteface {

    private TitleBar titleBar;

    public TitleImpl(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void setTitleText(CharSequence resId) {
        // This overload takes the text itself; the int overload below takes a string resource id.
        titleBar.getTitleText().setText(resId);
    }

    @Override
    public void setTitleText(int resid) {
        titleBar.getTitleText().setText(resid);
    }

    @Override
    public void setRightButton(int resId, View.OnClickListener listener) {
        titleBar.getRightButtonFirst().setImageResource(resId);
        titleBar.getRightButtonFirst().setOnClickListener(listener);
        // The right image button starts hidden in TitleBar, so it is shown only after it is set up
        // here.
        titleBar.setRightButtonFirstVisible(true);
    }

    @Override
    public void setLeftButton(int resId, View.OnClickListener listener) {
        titleBar.getLeftButton().setImageResource(resId);
        titleBar.getLeftButton().setOnClickListener(listener);
        titleBar.setLeftButtonVisible(true);
    }

    @Override
    public void setTitleTextColorResource(int resid) {
        // resid names a color resource, resolved through the bar's resources.
        titleBar.getTitleText().setTextColor(titleBar.getResources().getColor(resid));
    }

    @Override
    public void setRightButtonSecondTextColor(int resid) {
        titleBar.getRightButtonSecond().setTextColor(titleBar.getResources().getColor(resid));
    }

    @Override
    public void setRightButtonSecond(int resId, View.OnClickListener listener) {
        // resId here is a string resource for the text button, not an image.
        titleBar.setRightButtonSecondText(resId);
        titleBar.getRightButtonSecond().setOnClickListener(listener);
        titleBar.setRightButtonSecondVisible(true);
    }

    @Override
    public void setTitleBgResource(int resId) {
        titleBar.setBackgroundResource(resId);
    }
}
