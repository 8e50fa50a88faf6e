// Stand-in for the outside sign-in library (com.zalbera.newlogin), which can't be had here:
// there is no sign-in service, so nobody is ever signed in.
package com.zalbera.newlogin;

import android.app.Activity;

public class Login {

    public Login() {
    }

    /**
     * Would sign a known user in on start-up. Here it signs nobody in and shows nothing.
     */
    public void autoCheck(Activity activity) {
    }
}
