/*
 * Base activity that places every subclass screen in a shared layout, with a title bar on top and
 * a content container below. onCreate sets that layout, looks up both views and hides the bar if
 * initTitleBar() returns false. It then applies an optional background, inflates the subclass
 * layout from setContentContainer() into the container at full size, and finally calls
 * setInject(). Title-bar calls are either forwarded to a TitleImpl built around the bar or made on
 * the bar directly.
 */
package cn.fenvaza.dudu.example.parking.basic.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvaza.dudu.example.parking.basic.activity.titlebar.TitleBar;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.view.annotation.ViewInject;

public abstract class TitleBaseActivity extends BaseActivity implements TitleInteface {

    /**
     * initView() assigns both annotated fields with findViewById.
     */
    @ViewInject(R.id.title_bar_layout)
    private TitleBar titleBar;

    @ViewInject(R.id.content_container)
    private LinearLayout llContentContainer;

    private TitleInteface titleInteface;

    /**
     * A listener that subclasses can pass to setLeftButton so the title button acts like the
     * system back key.
     */
    public View.OnClickListener backOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            onBackPressed();
        }
    };

    /**
     * Drawable id of the back icon; it is public so subclasses can pass it together with
     * backOnClick.
     */
    public int backResource = R.drawable.img_title_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        // initView() must run first, because it sets the content view and finds
        // llContentContainer, which the next lines use.
        initView();

        // setContentContainerBg() is called twice; its default of -1 leaves the container
        // background unchanged.
        if (setContentContainerBg() != -1) {
            llContentContainer.setBackgroundResource(setContentContainerBg());
        }

        // The layout is inflated with a null parent, so the root layout params in the subclass XML
        // are dropped and replaced by the MATCH_PARENT sizes passed to addView.
        final View view = inflater.inflate(setContentContainer(), null);

        llContentContainer.addView(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Runs last, so subclasses can find their own views in the inflated content.
        setInject();

    }

    private void initView() {
        setContentView(R.layout.content_container);
        titleBar = (TitleBar) findViewById(R.id.title_bar_layout);
        llContentContainer = (LinearLayout) findViewById(R.id.content_container);
        // Each TitleInteface method of this activity delegates to this object.
        titleInteface = new TitleImpl(titleBar);

        // initTitleBar() runs during onCreate, before the subclass content is inflated; returning
        // false hides the bar.
        if (!initTitleBar())
            titleBar.hide();
    }

    public abstract int setContentContainer();

    public abstract boolean initTitleBar();

    public abstract void setInject();

    @Override
    public void setTitleText(CharSequence resId) {
        titleInteface.setTitleText(resId);
    }

    @Override
    public void setTitleText(int resid) {
        titleInteface.setTitleText(resid);
    }

    @Override
    public void setRightButton(int resId, View.OnClickListener listener) {
        titleInteface.setRightButton(resId, listener);
    }

    @Override
    public void setLeftButton(int resId, View.OnClickListener listener) {
        titleInteface.setLeftButton(resId, listener);
    }

    /**
     * Unlike the TitleInteface methods, this method and the similar ones below call the TitleBar
     * directly.
     */
    public void setLeftButtonVisible(boolean flag) {
        titleBar.setLeftButtonVisible(flag);
    }

    public void setLeftSubtTitleListener(View.OnClickListener listener) {
        titleBar.setLeftSubtTitleListener(listener);
    }

    public void setLeftSubTitle(CharSequence text) {
        titleBar.setLeftSubTitle(text);
    }

    public void setLeftSubtTitleVisible(boolean flag) {
        titleBar.setLeftSubtTitleVisible(flag);
    }

    /**
     * 内容区域背景资源，返回-1表示不设置
     */
    public int setContentContainerBg() {
        return -1;
    }

    @Override
    public void setTitleTextColorResource(int resid) {
        titleInteface.setTitleTextColorResource(resid);
    }

    public void setRightButtonFirstVisible(boolean flag) {
        titleBar.setRightButtonFirstVisible(flag);
    }

    public void setRightButtonSecondText(int resId) {
        titleBar.setRightButtonSecondText(resId);
    }

    public void setRightButtonSecondVisible(boolean flag) {
        titleBar.setRightButtonSecondVisible(flag);
    }

    @Override
    public void setRightButtonSecondTextColor(int resId) {
        titleInteface.setRightButtonSecondTextColor(resId);
    }

    public TextView getRightButtonSecond() {
        return titleBar.getRightButtonSecond();
    }

    @Override
    public void setRightButtonSecond(int resId, View.OnClickListener listener) {
        titleInteface.setRightButtonSecond(resId, listener);
    }

    @Override
    public void setTitleBgResource(int resId) {
        titleInteface.setTitleBgResource(resId);
    }
}
