// Stand-in for the URCap API of the teach-pendant host (not served by any registry): only what the project calls.
package com.ur.urcap.api.domain.userinteraction.keyboard;

import javax.swing.JComponent;

public interface KeyboardNumberInput<T extends Number> {
    void setInitialValue(T value);

    void show(JComponent component, KeyboardInputCallback<T> callback);
}
