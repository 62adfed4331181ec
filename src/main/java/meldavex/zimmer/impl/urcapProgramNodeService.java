/*
 * Declares the Z_Gripper program node. It is a leaf node that allows no children and is not
 * deprecated, its HTML view is chosen by the software's major version, and each node created gets
 * a new urcapProgramNodeContribution.
 */
package meldavex.zimmer.impl;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeService;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.URCapAPIFacade;
import com.ur.urcap.api.domain.data.DataModel;

import java.io.InputStream;

public class urcapProgramNodeService implements ProgramNodeService {

    @Override
    public String getId() {
        return "MeldavexNode";
    }

    @Override
    public String getTitle() {
        return "Z_Gripper";
    }

    @Override
    public InputStream getHTML() {

        // Major version 5 uses programnode5e.html, and every other version uses programnode.html.
        if (URCapAPIFacade.getSystemAPI().getSoftwareVersion().getMajorVersion() == 5) {

            return getClass().getResourceAsStream("/views/programnode5e.html");

        } else {

            return getClass().getResourceAsStream("/views/programnode.html");
        }
    }

    @Override
    public boolean isDeprecated() {
        return false;
    }

    @Override
    public boolean isChildrenAllowed() {
        return false;
    }

    @Override
    public ProgramNodeContribution createNode(URCapAPI api, DataModel model) {
        // Each node receives its own data model, so settings are kept per node instance.
        return new urcapProgramNodeContribution(api, model);
    }
}
