// Stand-in for Fabric: the base of the kits Fabric.with starts. Crash reporting is not rebuilt.
package io.fabric.sdk.android;

public abstract class Kit {
}
