package com.solribex.app.bean;

import com.clj.fastble.data.BleDevice;

public interface Observer {


    /**
     * Receives a BleDevice, even though the parameter is named exception.
     */
    void disConnected( BleDevice exception );

}
