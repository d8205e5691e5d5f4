/*
 * Empty class that declares no fields or methods.
 */
package com.solribex.app.Base;

public class LoginOut {
}
