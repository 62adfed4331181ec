// Stand-in for the URCap API of the teach-pendant host (not served by any registry): only what the project calls.
package com.ur.urcap.api.ui.component;

import java.awt.Image;

public interface LabelComponent {
    void setText(String text);

    String getText();

    void setImage(Image image);

    void setEnabled(boolean enabled);

    void setVisible(boolean visible);
}
