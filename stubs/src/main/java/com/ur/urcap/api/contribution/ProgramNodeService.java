// Stand-in for the URCap API of the teach-pendant host (not served by any registry): only what the project calls.
package com.ur.urcap.api.contribution;

import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.io.InputStream;

public interface ProgramNodeService {
    String getId();

    String getTitle();

    InputStream getHTML();

    boolean isDeprecated();

    boolean isChildrenAllowed();

    ProgramNodeContribution createNode(URCapAPI api, DataModel model);
}
