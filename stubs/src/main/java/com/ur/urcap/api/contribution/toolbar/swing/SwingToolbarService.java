// Stand-in for the URCap API of the teach-pendant host (not served by any registry): only what the project calls.
package com.ur.urcap.api.contribution.toolbar.swing;

import com.ur.urcap.api.contribution.toolbar.ToolbarConfiguration;
import com.ur.urcap.api.contribution.toolbar.ToolbarContext;

import javax.swing.Icon;

public interface SwingToolbarService {
    Icon getIcon();

    void configureContribution(ToolbarConfiguration configuration);

    SwingToolbarContribution createToolbar(ToolbarContext context);
}
