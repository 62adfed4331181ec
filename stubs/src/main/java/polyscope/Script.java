// Stand-in for the teach-pendant host's script writer: collects the lines a contribution writes.
package polyscope;

import com.ur.urcap.api.domain.script.ScriptWriter;

final class Script implements ScriptWriter {
    private final StringBuilder text = new StringBuilder();

    @Override
    public void appendLine(String line) {
        text.append(line).append('\n');
    }

    @Override
    public void assign(String variable, String expression) {
        appendLine(variable + " = " + expression);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
