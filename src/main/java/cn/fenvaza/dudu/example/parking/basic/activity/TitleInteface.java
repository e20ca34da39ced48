/*
 * Title bar operations a screen can call: set the title text from a string or a resource id, its
 * color and the bar background, and set a resource and click listener for the left button and the
 * two right buttons.
 */
package cn.fenvaza.dudu.example.parking.basic.activity;

import android.view.View;

public interface TitleInteface {

    void setTitleText(CharSequence resId);

    void setTitleText(int resid);

    void setRightButton(int resId, View.OnClickListener listener);

    void setLeftButton(int resId, View.OnClickListener listener);

    void setTitleTextColorResource(int resid);

    void setRightButtonSecondTextColor(int resid);

    void setRightButtonSecond(int resId, View.OnClickListener listener);

    void setTitleBgResource(int resId);
}
