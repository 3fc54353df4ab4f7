package com.mivorio.dev616791.app658798;

import android.support.v4.content.FileProvider;

/** The app's own FileProvider, declared in the manifest under package + ".provider". */
public class FileProviderWrapper extends FileProvider {
}
