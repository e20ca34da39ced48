package cn.fenvaza.dudu.common.views.gridpassword;

/**
 * A view to allow user to input password.
 *
 */
interface PasswordView {

    /**
     * Empties the entered password. The listener set below is typed on GridPasswordView, so
     * implementations are tied to that class.
     */
    void clearPassword();

    /**
     * 设置输入框键盘状态
     *
     * @param passwordType
     */

    void setPasswordType(PasswordType passwordType);

    /**
     * Get password String.
     */
    String getPassWord();

    /**
     * Set password.
     */
    void setPassword(String password);

    /**
     * Set password visibility.
     */
    void setPasswordVisibility(boolean visible);

    /**
     * Toggle password visibility.
     */
    void togglePasswordVisibility();

    /**
     * Set the password input listener.
     */
    void setOnPasswordChangedListener(
            GridPasswordView.OnPasswordChangedListener listener);
}
