// Stands in for Fabric's Kit: a library that Fabric starts with the app.
package io.fabric.sdk.android;

public abstract class Kit {
}
