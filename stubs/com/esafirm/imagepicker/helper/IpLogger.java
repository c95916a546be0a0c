// Stand-in for the image picker's logger switch; the stand-in picker logs nothing.
package com.esafirm.imagepicker.helper;

public class IpLogger {

    private static final IpLogger INSTANCE = new IpLogger();

    public boolean isEnable;

    public static IpLogger getInstance() {
        return INSTANCE;
    }
}
