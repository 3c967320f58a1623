// Stand-in for the Egret engine's script bridge interface: a named callback the game script calls.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
