/*
 * Creates an XMLRPCInterface for the local host and the two daemon services at bundle start. It
 * then registers the installation node service, the program node service and both daemons with the
 * OSGi context, and adds a toolbar when the software's major version is 5. The same
 * Z_DaemonService instance goes to the installation node service and to the daemon registration,
 * so installation nodes use the daemon the platform manages. stop does no cleanup.
 */
package meldavex.zimmer.impl;

import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.InstallationNodeService;
import com.ur.urcap.api.contribution.ProgramNodeService;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;
import com.ur.urcap.api.domain.URCapAPIFacade;
import com.ur.urcap.api.domain.data.DataModel;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    private DataModel model;


    // this function is run at system startup
    @Override
    public void start(BundleContext context) throws Exception {

        // Built on loopback port 41414 before any service is registered; the reference is not
        // kept.
        new XMLRPCInterface("127.0.0.1", 41414);

        Z_DaemonService z_DaemonService = new Z_DaemonService();
        SensorDriverDaemonService daemonService = new SensorDriverDaemonService();

        urcapInstallationNodeService urcapInstallationNodeService = new urcapInstallationNodeService(daemonService, z_DaemonService);

        // check Version
        if (URCapAPIFacade.getSystemAPI().getSoftwareVersion().getMajorVersion() == 5) {
            context.registerService(SwingToolbarService.class, new MyToolbarService(), null);
        }

        context.registerService(InstallationNodeService.class, urcapInstallationNodeService, null);
        context.registerService(ProgramNodeService.class, new urcapProgramNodeService(), null);

        context.registerService(DaemonService.class, z_DaemonService, null);
        context.registerService(DaemonService.class, daemonService, null);


    }

    // this function is run at system shutdown
    @Override
    public void stop(BundleContext context) throws Exception {

    }
}
