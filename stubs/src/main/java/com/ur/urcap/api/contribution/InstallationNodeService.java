// Stand-in for the URCap API of the teach-pendant host (not served by any registry): only what the project calls.
package com.ur.urcap.api.contribution;

import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.io.InputStream;

public interface InstallationNodeService {
    InstallationNodeContribution createInstallationNode(URCapAPI api, DataModel model);

    String getTitle();

    InputStream getHTML();
}
