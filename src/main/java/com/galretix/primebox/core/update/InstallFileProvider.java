package com.galretix.primebox.core.update;

import androidx.core.content.FileProvider;

/**
 * Serves ProxyStorage.INSTALL_AUTHORITY with its own paths (install_paths.xml) beside the share
 * image's FileProvider: one provider class serves one authority.
 */
public class InstallFileProvider extends FileProvider {
}
