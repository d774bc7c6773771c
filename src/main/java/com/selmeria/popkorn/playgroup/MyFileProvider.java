/*
 * Subclasses FileProvider unchanged, giving the app its own provider class name.
 */
package com.selmeria.popkorn.playgroup;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
