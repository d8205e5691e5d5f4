/*
 * Receives a BleDevice through disConnected, the only callback declared.
 */
package com.solribex.app.bean;

import com.clj.fastble.data.BleDevice;

public interface Observer {


    void disConnected( BleDevice bleDevice );

}
