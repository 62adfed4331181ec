/*
 * Provides the MeldaVex installation node. Each contribution is built with the shared
 * Z_DaemonService and with the platform's API and data model. The HTML view is chosen by the
 * software's major version.
 */
package meldavex.zimmer.impl;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.InstallationNodeService;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.URCapAPIFacade;
import com.ur.urcap.api.domain.data.DataModel;

import java.io.InputStream;

public class urcapInstallationNodeService implements InstallationNodeService {

    private final Z_DaemonService z_DaemonService;

    public urcapInstallationNodeService(SensorDriverDaemonService daemonService, Z_DaemonService z_DaemonService
    ) {
        this.z_DaemonService = z_DaemonService;
    }

// create the class with our user interface
    // the GUI is defined within the html; callback functions and data bindings defined within the java-class
    @Override
    public InstallationNodeContribution createInstallationNode(URCapAPI api, DataModel model) {
        // A new contribution for each call, all backed by the one daemon service passed in at
        // construction.
        return new urcapInstallationNodeContribution(z_DaemonService, model, api);
    }

    @Override
    public String getTitle() {
        return "MeldaVex";
    }

    @Override
    public InputStream getHTML() {

        // Major version 5 gets installation2.html, and any other version, such as 3, gets
        // installation.html. getResourceAsStream returns null if that resource is missing.
        if (URCapAPIFacade.getSystemAPI().getSoftwareVersion().getMajorVersion() == 5) {

            return getClass().getResourceAsStream("/views/installation2.html");

        } else {
            return getClass().getResourceAsStream("/views/installation.html");
        }
    }
}
