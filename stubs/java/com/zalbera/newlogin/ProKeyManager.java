// Stand-in for the outside billing library's key check (com.zalbera.newlogin), which can't be had
// here: every user is unpaid unless a test itself says otherwise.
package com.zalbera.newlogin;

public class ProKeyManager {
    private static volatile boolean pro = false;

    private ProKeyManager() {
    }

    /**
     * Whether the user has paid. False unless a test has called setProForTest(true).
     */
    public static boolean isPro() {
        return pro;
    }

    /**
     * For tests only: nothing in the app calls this.
     */
    public static void setProForTest(boolean value) {
        pro = value;
    }
}
