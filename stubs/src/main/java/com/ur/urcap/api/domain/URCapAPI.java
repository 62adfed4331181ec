// Stand-in for the URCap API of the teach-pendant host (not served by any registry): only what the project calls.
package com.ur.urcap.api.domain;

public interface URCapAPI {
    <T> T getInstallationNode(Class<T> installationNodeType);

    InstallationAPIProvider getInstallationAPIProvider();

    ProgramAPIProvider getProgramAPIProvider();

    UserInteraction getUserInteraction();

    SoftwareVersion getSoftwareVersion();

    VariableModel getVariableModel();
}
