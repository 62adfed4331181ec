// Stand-in for the teach-pendant host's API objects: one object answers every API call the project makes.
package polyscope;

import com.ur.urcap.api.contribution.toolbar.ToolbarConfiguration;
import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import com.ur.urcap.api.domain.APIProvider;
import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.InstallationAPIProvider;
import com.ur.urcap.api.domain.Localization;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.ProgramAPIProvider;
import com.ur.urcap.api.domain.SoftwareVersion;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.SystemSettings;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.UserInteraction;
import com.ur.urcap.api.domain.VariableModel;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

final class Api implements URCapAPI, SystemAPI, APIProvider, SoftwareVersion, SystemSettings, Localization,
        InstallationAPIProvider, InstallationAPI, ProgramAPIProvider, ProgramAPI, UndoRedoManager, UserInteraction,
        VariableModel, KeyboardInputFactory, ToolbarContext, ToolbarConfiguration {

    private final int major;
    private final int minor;
    Object installationNode;
    final List<Object> variables = new ArrayList<>();
    int toolbarHeight;

    Api(String version) {
        String[] parts = version.split("\\.");
        major = Integer.parseInt(parts[0]);
        minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
    }

    @Override
    public <T> T getInstallationNode(Class<T> installationNodeType) {
        return installationNodeType.cast(installationNode);
    }

    @Override
    public InstallationAPIProvider getInstallationAPIProvider() {
        return this;
    }

    @Override
    public InstallationAPI getInstallationAPI() {
        return this;
    }

    @Override
    public ProgramAPIProvider getProgramAPIProvider() {
        return this;
    }

    @Override
    public ProgramAPI getProgramAPI() {
        return this;
    }

    @Override
    public UndoRedoManager getUndoRedoManager() {
        return this;
    }

    /**
     * Runs the changes at once and records nothing, so no undo step exists, whereas the URCap
     * API's manager also records them for undo.
     */
    @Override
    public void recordChanges(UndoableChanges changes) {
        changes.executeChanges();
    }

    @Override
    public UserInteraction getUserInteraction() {
        return this;
    }

    @Override
    public KeyboardInputFactory getKeyboardInputFactory() {
        return this;
    }

    @Override
    public KeyboardNumberInput<Integer> createPositiveIntegerKeypadInput() {
        return new Keypad();
    }

    @Override
    public SoftwareVersion getSoftwareVersion() {
        return this;
    }

    @Override
    public int getMajorVersion() {
        return major;
    }

    @Override
    public int getMinorVersion() {
        return minor;
    }

    @Override
    public VariableModel getVariableModel() {
        return this;
    }

    @Override
    public Collection<Object> getAll() {
        return new ArrayList<>(variables);
    }

    @Override
    public SystemSettings getSystemSettings() {
        return this;
    }

    @Override
    public Localization getLocalization() {
        return this;
    }

    /**
     * Always English here, whatever the settings, whereas the URCap API reports the pendant's
     * configured language.
     */
    @Override
    public Locale getLocale() {
        return Locale.ENGLISH;
    }

    @Override
    public APIProvider getAPIProvider() {
        return this;
    }

    @Override
    public SystemAPI getSystemAPI() {
        return this;
    }

    @Override
    public void setToolbarHeight(int height) {
        toolbarHeight = height;
    }
}
