/*
 * Three states for a connected-internet tip: not shown, connected, not connected.
 */
package tech.dalretec.r1launcher.settings.network2

enum class ConnectedInternetTipsType {
    NoShow, Connected, NoConnected
}
