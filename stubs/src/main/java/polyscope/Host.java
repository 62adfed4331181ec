// Stand-in for the teach-pendant host (PolyScope's part, nothing more): runs a URCap bundle in Apache Felix,
// starts its daemons, makes its installation node and program nodes, binds their HTML views, shows the
// toolbar in a window and takes typed commands on standard input, one a line.
package polyscope;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.InstallationNodeService;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeService;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;
import com.ur.urcap.api.domain.URCapAPIFacade;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

public final class Host {
    private static final String API_PACKAGES = "com.ur.urcap.api.contribution,com.ur.urcap.api.contribution.toolbar,"
            + "com.ur.urcap.api.contribution.toolbar.swing,com.ur.urcap.api.domain,com.ur.urcap.api.domain.data,"
            + "com.ur.urcap.api.domain.script,com.ur.urcap.api.domain.undoredo,"
            + "com.ur.urcap.api.domain.userinteraction.keyboard,com.ur.urcap.api.ui.annotation,com.ur.urcap.api.ui.component";

    private final PrintStream out;
    private final Api api = new Api(System.getProperty("polyscope.version", "5.11"));
    private final File stubs = new File(System.getProperty("polyscope.stubs", "stubs"));
    private Felix felix;
    private Controller controller;
    private InstallationNodeService installationService;
    private ProgramNodeService programService;
    private SwingToolbarService toolbarService;
    private final List<DaemonService> daemonServices = new ArrayList<>();
    private final List<Daemon> daemons = new ArrayList<>();
    private InstallationNodeContribution installation;
    private View installationView;
    private final List<ProgramNodeContribution> programs = new ArrayList<>();
    private final List<View> programViews = new ArrayList<>();
    private View openView;
    private SwingToolbarContribution toolbar;
    private JFrame toolbarFrame;

    public Host(PrintStream out) {
        this.out = out;
        URCapAPIFacade.install(api, api);
    }

    /** java -jar stubs/target/host.jar BUNDLE.jar; -Dpolyscope.version=3.15 for a CB3 pendant. */
    public static void main(String[] args) throws Exception {
        Host host = new Host(System.out);
        host.start(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && host.command(line); ) {
            System.out.flush();
        }
        host.quit();
        System.exit(0);
    }

    /** Runs the bundle jar that mvn package made. */
    public void start(File bundle) throws Exception {
        launch().installBundle(bundle.toURI().toString()).start();
        ready();
    }

    /** Starts an activator from the class path on Felix's system bundle context, as tests do. */
    public void start(BundleActivator activator) throws Exception {
        activator.start(launch());
        ready();
    }

    private BundleContext launch() throws Exception {
        out.println("software version " + api.getMajorVersion() + "." + api.getMinorVersion());
        controller = new Controller(out);
        Map<String, Object> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, API_PACKAGES);
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        felix = new Felix(config);
        felix.start();
        final BundleContext context = felix.getBundleContext();
        context.addServiceListener(event -> {
            if (event.getType() == ServiceEvent.REGISTERED) {
                register(context, event.getServiceReference());
            }
        });
        return context;
    }

    private void register(BundleContext context, ServiceReference<?> reference) {
        Object service = context.getService(reference);
        // Only the newest InstallationNodeService and ProgramNodeService are kept, and a later
        // registration replaces an earlier one. PolyScope lets one URCap register several program
        // node services and offers a node type for each of them.
        if (service instanceof InstallationNodeService) {
            installationService = (InstallationNodeService) service;
            out.println("registered InstallationNodeService, title \"" + installationService.getTitle() + "\"");
        } else if (service instanceof ProgramNodeService) {
            programService = (ProgramNodeService) service;
            out.println("registered ProgramNodeService, id \"" + programService.getId() + "\", title \""
                    + programService.getTitle() + "\"");
        } else if (service instanceof DaemonService) {
            daemonServices.add((DaemonService) service);
            out.println("registered DaemonService " + service.getClass().getSimpleName() + ", executable "
                    + ((DaemonService) service).getExecutable());
        } else if (service instanceof SwingToolbarService) {
            toolbarService = (SwingToolbarService) service;
            out.println("registered SwingToolbarService " + service.getClass().getSimpleName());
        }
    }

    /** Inits the daemons, then makes the installation node. */
    private void ready() {
        for (DaemonService service : daemonServices) {
            Daemon daemon = new Daemon(stubs, out);
            daemons.add(daemon);
            service.init(daemon);
        }
        // The installation node always gets a fresh, empty Model, so no saved values come back
        // into it. PolyScope hands a node the data model that was stored with the installation or
        // program it loads.
        installation = installationService.createInstallationNode(api, new Model());
        api.installationNode = installation;
        out.println("installation node made");
        for (Daemon daemon : daemons) {
            out.println("daemon " + daemon.name() + ": " + daemon.getState());
        }
    }

    /** Runs one typed command; false after quit. */
    public boolean command(String line) {
        String[] words = line.trim().split("\\s+", 3);
        String rest = words.length > 2 ? words[2] : "";
        try {
            switch (words[0]) {
                case "":
                    break;
                case "open":
                    open(words[1], rest);
                    break;
                case "new":
                    // Each program node also starts from an empty Model, never from the data of a
                    // saved program, unlike PolyScope when it opens a program that holds such
                    // nodes.
                    programs.add(programService.createNode(api, new Model()));
                    programViews.add(null);
                    out.println("program node " + programs.size() + " made");
                    break;
                case "close":
                    close();
                    break;
                case "click":
                    view().click(words[1]);
                    break;
                case "type":
                    view().type(words[1], rest);
                    break;
                case "select":
                    view().select(words[1], rest);
                    break;
                case "show":
                    String[] ids = line.trim().split("\\s+");
                    view().show(Arrays.copyOfRange(ids, 1, ids.length));
                    break;
                case "var":
                    api.variables.add(words[1]);
                    out.println("variable " + words[1] + " added");
                    break;
                case "titles":
                    for (int i = 0; i < programs.size(); i++) {
                        out.println("program node " + (i + 1) + ": \"" + programs.get(i).getTitle() + "\" defined="
                                + programs.get(i).isDefined());
                    }
                    break;
                case "script":
                    Script script = new Script();
                    installation.generateScript(script);
                    out.print("installation script:\n" + script);
                    for (int i = 0; i < programs.size(); i++) {
                        script = new Script();
                        programs.get(i).generateScript(script);
                        out.print("program node " + (i + 1) + " script:\n" + script);
                    }
                    break;
                case "wait":
                    Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                    break;
                case "quit":
                    return false;
                default:
                    out.println("unknown command: " + line);
            }
        } catch (Exception e) {
            out.println(line + ": " + e);
        }
        return true;
    }

    private void open(String what, String number) throws Exception {
        close();
        if (what.equals("installation")) {
            if (installationView == null) {
                installationView = new View(installationService.getHTML(), installation, out);
            }
            openView = installationView;
            installation.openView();
        } else if (what.equals("program")) {
            int index = Integer.parseInt(number) - 1;
            if (programViews.get(index) == null) {
                programViews.set(index, new View(programService.getHTML(), programs.get(index), out));
            }
            openView = programViews.get(index);
            programs.get(index).openView();
        } else if (what.equals("toolbar")) {
            if (toolbarService == null) {
                out.println("no toolbar on software version " + api.getMajorVersion());
                return;
            }
            openToolbar();
        } else {
            out.println("open installation, open program N or open toolbar");
            return;
        }
        out.println("opened " + what + (number.isEmpty() ? "" : " " + number));
    }

    private void openToolbar() {
        if (toolbar == null) {
            toolbarService.configureContribution(api);
            toolbar = toolbarService.createToolbar(api);
            toolbarFrame = new JFrame("Toolbar");
            JPanel panel = new JPanel();
            toolbar.buildUI(panel);
            toolbarFrame.setContentPane(panel);
            Icon icon = toolbarService.getIcon();
            if (icon instanceof ImageIcon) {
                toolbarFrame.setIconImage(((ImageIcon) icon).getImage());
            }
            toolbarFrame.setSize(560, api.toolbarHeight + 40);
            out.println("toolbar: icon " + icon.getIconWidth() + "x" + icon.getIconHeight() + ", height " + api.toolbarHeight);
        }
        toolbarFrame.setVisible(true);
        toolbar.openView();
    }

    private void close() {
        if (openView != null) {
            if (openView.node instanceof InstallationNodeContribution) {
                ((InstallationNodeContribution) openView.node).closeView();
            } else {
                ((ProgramNodeContribution) openView.node).closeView();
            }
            openView = null;
        }
        if (toolbarFrame != null && toolbarFrame.isVisible()) {
            toolbar.closeView();
            toolbarFrame.setVisible(false);
        }
    }

    private View view() {
        if (openView == null) {
            throw new IllegalStateException("no view is open");
        }
        return openView;
    }

    /** The installation node; for tests. */
    public InstallationNodeContribution installation() {
        return installation;
    }

    /** The toolbar's window, once opened; for tests. */
    public JFrame toolbarFrame() {
        return toolbarFrame;
    }

    /** The runner of the daemon whose file is daemon/NAME; for tests. */
    public DaemonContribution daemon(String file) {
        for (Daemon daemon : daemons) {
            if (daemon.name().equals(file)) {
                return daemon;
            }
        }
        throw new IllegalArgumentException("no daemon " + file);
    }

    /** Closes the views, stops the daemons and Felix. */
    public void quit() throws Exception {
        try {
            close();
        } finally {
            if (toolbarFrame != null) {
                toolbarFrame.dispose();
            }
            for (Daemon daemon : daemons) {
                daemon.stop();
            }
            felix.stop();
            felix.waitForStop(10000);
            controller.close();
            out.println("quit");
        }
    }
}
