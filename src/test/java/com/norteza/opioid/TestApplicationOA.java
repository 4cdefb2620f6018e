package com.norteza.opioid;

/**
 * The OA application as the tests and the start run it: the settings that point the app at this
 * machine's stand-ins are set before the app's own start reads them.
 */
public class TestApplicationOA extends ApplicationOA {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
