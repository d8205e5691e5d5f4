/*
 * Declares how observers are added and removed, and a notify method that takes a BleDevice.
 */
package com.solribex.app.bean;

import com.clj.fastble.data.BleDevice;

public interface Observable {
    /**
     * 添加观察者，有消息就可以通知到该观察者。
     */
    public void addObserver(Observer observer);

    /**
     * 移除某一个观察者，将不再通知该观察者。
     */
    public void deleteObserver(Observer observer);

    /**
     * 当某件事情触发时，调用这个方法，并将消息传递到该方法中。
     */
    public void notifyObserver(BleDevice bleDevice);
}
