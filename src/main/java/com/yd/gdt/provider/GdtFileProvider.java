/*
 * Empty subclass of the support library FileProvider that adds no behavior of its own.
 */
package com.yd.gdt.provider;

import android.support.v4.content.FileProvider;

public class GdtFileProvider extends FileProvider {
}
