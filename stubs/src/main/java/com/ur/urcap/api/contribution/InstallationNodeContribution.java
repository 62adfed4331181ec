// Stand-in for the URCap API of the teach-pendant host (not served by any registry): only what the project calls.
package com.ur.urcap.api.contribution;

import com.ur.urcap.api.domain.script.ScriptWriter;

public interface InstallationNodeContribution {
    void openView();

    void closeView();

    void generateScript(ScriptWriter writer);
}
