// Stand-in for the ABC bank payment plug-in launcher (billing): plain, not installed, pays nothing; only the members this app calls.
package com.bankabc.plugin;

/**
 * The same plug-in (both packages serve the app's "ABCE" payment) under this package's name:
 * isInstalled and launch are com.bank.launcher.PluginLauncher's.
 */
public class PluginLauncher extends com.bank.launcher.PluginLauncher {
}
