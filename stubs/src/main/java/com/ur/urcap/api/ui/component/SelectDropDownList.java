// Stand-in for the URCap API of the teach-pendant host (not served by any registry): only what the project calls.
package com.ur.urcap.api.ui.component;

import java.util.List;

public interface SelectDropDownList {
    void setItems(List<?> items);

    void selectItem(Object item);

    void selectItemAtIndex(int index);

    Object getSelectedItem();

    int getSelectedIndex();

    void setEnabled(boolean enabled);

    boolean isEnabled();
}
