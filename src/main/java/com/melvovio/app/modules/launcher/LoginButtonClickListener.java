/*
 * Click listener that forwards every click to the Login given at construction by calling its
 * openActivateAccount.
 */
package com.melvovio.app.modules.launcher;

import android.view.View;

class LoginButtonClickListener implements View.OnClickListener {
    final Login login;
    
    LoginButtonClickListener(final Login loginArg) {
        super();
        this.login = loginArg;
    }
    
    @Override
    public void onClick(View v) {
        login.openActivateAccount();
    }
}
