/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.solribex.app.bean;

public class RefreshBean {

}
