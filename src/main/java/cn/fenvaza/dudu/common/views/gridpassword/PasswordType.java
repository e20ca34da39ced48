package cn.fenvaza.dudu.common.views.gridpassword;

/**
 * 输入框输入数字显示的模式
 */
public enum PasswordType {
    /**
     * 数字键盘
     */
    NUMBER,
    /**
     * 文本
     */
    TEXT,
    /**
     * 文本可见
     */
    TEXTVISIBLE,
    /**
     * web文本
     */
    TEXTWEB;
}
