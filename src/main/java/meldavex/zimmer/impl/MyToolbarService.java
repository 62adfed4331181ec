/*
 * Supplies a toolbar. It gives an icon loaded from the bundle's classpath and a fixed height, and
 * for each toolbar it builds a MyToolbarContribution from the platform context and a new Style.
 */
package meldavex.zimmer.impl;

import com.ur.urcap.api.contribution.toolbar.ToolbarConfiguration;
import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;
import com.ur.urcap.api.domain.URCapAPIFacade;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MyToolbarService implements SwingToolbarService {

    @Override
    public Icon getIcon() {

        // Loaded again on each call from the bundle resources, and the name must match the packed
        // file's case.
        return new ImageIcon(this.getClass().getResource("/icons/zimmerLogo.PNG"));
    }

    @Override
    public void configureContribution(ToolbarConfiguration configuration) {
        configuration.setToolbarHeight(585);
    }

    @Override
    public SwingToolbarContribution createToolbar(ToolbarContext context) {

        // The fetched installation node is not used further; the assignment fails if the
        // registered node has a different class.
        urcapInstallationNodeContribution installationNode = URCapAPIFacade.getURCapAPI().getInstallationNode(urcapInstallationNodeContribution.class);

        // Each toolbar gets its own Style, although every Style returns the same fixed values.
        Style style = new Style();

        return new MyToolbarContribution(context,style);
    }
}
