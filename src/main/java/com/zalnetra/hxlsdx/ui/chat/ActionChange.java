/*
 * Adds and removes Action listeners, with each call passing the same instance.
 */
package com.zalnetra.hxlsdx.ui.chat;

public interface ActionChange {
    void addAction(Action action);

    void removeAction(Action action);
}
