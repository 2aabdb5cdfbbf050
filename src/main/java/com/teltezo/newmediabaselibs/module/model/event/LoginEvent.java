package com.teltezo.newmediabaselibs.module.model.event;

/**
 * Event posted (sticky) when the login state changes; login is true after a successful login.
 */
public class LoginEvent {
    private boolean login;

    /**
     * Without an argument, login starts false, the same as a logged-out state.
     */
    public LoginEvent() {
    }

    public LoginEvent(boolean login) {
        this.login = login;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}
