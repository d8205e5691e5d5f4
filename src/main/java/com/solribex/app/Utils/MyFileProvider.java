/*
 * Subclasses FileProvider without changes, inheriting all its file-sharing behaviour.
 */
package com.solribex.app.Utils;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
