// Stand-in for the URCap API of the teach-pendant host (not served by any registry): only what the project calls.
package com.ur.urcap.api.ui.component;

public interface InputCheckBox {
    void setText(String text);

    void setSelected(boolean selected);

    boolean isSelected();

    void setEnabled(boolean enabled);

    void setVisible(boolean visible);
}
