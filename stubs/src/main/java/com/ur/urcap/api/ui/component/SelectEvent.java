// Stand-in for the URCap API of the teach-pendant host (not served by any registry): only what the project calls.
package com.ur.urcap.api.ui.component;

public final class SelectEvent {
    public enum EventType { ON_SELECT }

    private final EventType event;

    public SelectEvent(EventType event) {
        this.event = event;
    }

    public EventType getEvent() {
        return event;
    }
}
