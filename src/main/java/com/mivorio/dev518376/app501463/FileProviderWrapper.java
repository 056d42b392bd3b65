/*
 * Subclasses FileProvider unchanged, which gives it a separate class name.
 */
package com.mivorio.dev518376.app501463;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider
{

}
