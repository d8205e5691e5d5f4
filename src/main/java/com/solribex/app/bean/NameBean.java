/*
 * Holds a name and a public isall flag, both read and written directly.
 */
package com.solribex.app.bean;

public class NameBean {
    public boolean isall;

    public String name;

}
