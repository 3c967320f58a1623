// Stand-in for the IronSource ad SDK's ad placement.
package com.ironsource.mediationsdk.model;

public class Placement {
    public final String name;

    public Placement(String name) {
        this.name = name;
    }
}
