// Stand-in for the URCap API of the teach-pendant host (not served by any registry): only what the project calls.
package com.ur.urcap.api.ui.component;

public final class InputEvent {
    public enum EventType { ON_CHANGE, ON_PRESSED, ON_RELEASED }

    private final EventType eventType;

    public InputEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
