/*
 * Declares only a private log tag in this package file.
 */
package tech.dalretec.r1launcher.settings.bluetooth.page

private const val TAG = "BluetoothSettingFragment"
