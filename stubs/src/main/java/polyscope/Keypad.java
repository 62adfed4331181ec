// Stand-in for the teach-pendant host's keypad: a Swing input dialog that hands the number typed to onOk.
package polyscope;

import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

final class Keypad implements KeyboardNumberInput<Integer> {
    private Integer initialValue;

    @Override
    public void setInitialValue(Integer value) {
        initialValue = value;
    }

    @Override
    public void show(JComponent component, KeyboardInputCallback<Integer> callback) {
        String typed = JOptionPane.showInputDialog(component, "Keypad", initialValue);
        // Only unsigned digits reach onOk here, and a minus sign drops the input, while
        // PolyScope's integer keypad also takes negative numbers.
        if (typed != null && typed.trim().matches("\\d+")) {
            callback.onOk(Integer.valueOf(typed.trim()));
        }
    }
}
