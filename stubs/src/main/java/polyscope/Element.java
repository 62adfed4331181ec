// Stand-in for the teach-pendant host's view components: one element of an HTML view, of the kind its tag gives.
package polyscope;

import com.ur.urcap.api.ui.component.DivComponent;
import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.InputCheckBox;
import com.ur.urcap.api.ui.component.InputTextField;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.api.ui.component.SelectDropDownList;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Holds state only and draws nothing: setText, setImage, setVisible and setEnabled just store
 * values that describe() reports, whereas the URCap API's components change what the screen shows.
 */
final class Element implements InputButton, InputTextField, InputCheckBox, LabelComponent, SelectDropDownList, DivComponent {
    private static final String[] COLOUR_NAMES = {"white", "grey", "green", "yellow", "red", "black"};
    private static final int[] COLOURS = {0xffffff, 0x808080, 0x00c000, 0xffd700, 0xdc0000, 0x000000};

    final String id;
    final String kind;
    private volatile String text;
    private volatile Image image;
    private volatile boolean visible = true;
    private volatile boolean enabled = true;
    private volatile boolean selected;
    private List<Object> items = new ArrayList<>();
    private int selectedIndex = -1;

    Element(String id, String kind, String text) {
        this.id = id;
        this.kind = kind;
        this.text = text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setImage(Image image) {
        this.image = image;
    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /** Keeps the selected item when the new items hold it, else selects the first. */
    @Override
    public synchronized void setItems(List<?> newItems) {
        Object previous = getSelectedItem();
        items = new ArrayList<Object>(newItems);
        selectedIndex = indexOf(previous);
        if (selectedIndex < 0 && !items.isEmpty()) {
            selectedIndex = 0;
        }
    }

    @Override
    public synchronized void selectItem(Object item) {
        selectItemAtIndex(indexOf(item));
    }

    @Override
    public synchronized void selectItemAtIndex(int index) {
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
        }
    }

    @Override
    public synchronized Object getSelectedItem() {
        return selectedIndex < 0 ? null : items.get(selectedIndex);
    }

    @Override
    public synchronized int getSelectedIndex() {
        return selectedIndex;
    }

    synchronized int indexOf(Object item) {
        for (int i = 0; i < items.size(); i++) {
            if (String.valueOf(items.get(i)).equals(String.valueOf(item))) {
                return i;
            }
        }
        return -1;
    }

    /** One line: id, kind, text, items and selection, visible, enabled, image colour. */
    synchronized String describe() {
        StringBuilder line = new StringBuilder(id).append(' ').append(kind);
        if (text != null) {
            line.append(" text=\"").append(text).append('"');
        }
        if (kind.equals("select")) {
            line.append(" items=").append(items).append(" selected=\"").append(getSelectedItem()).append('"');
        }
        if (kind.equals("checkbox")) {
            line.append(selected ? " checked" : " unchecked");
        }
        line.append(visible ? " visible" : " hidden").append(enabled ? " enabled" : " disabled");
        if (kind.equals("button") || kind.equals("label")) {
            line.append(" image=").append(colourOf(image));
        }
        return line.toString();
    }

    /** The name of the listed colour nearest to the centre pixel, or none. */
    static String colourOf(Image image) {
        if (image == null) {
            return "none";
        }
        ImageIcon loaded = new ImageIcon(image);
        int width = loaded.getIconWidth();
        int height = loaded.getIconHeight();
        if (width <= 0 || height <= 0) {
            return "none";
        }
        BufferedImage pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = pixels.getGraphics();
        graphics.drawImage(loaded.getImage(), 0, 0, null);
        graphics.dispose();
        int rgb = pixels.getRGB(width / 2, height / 2);
        String nearest = null;
        long best = Long.MAX_VALUE;
        for (int i = 0; i < COLOURS.length; i++) {
            long distance = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                long difference = ((rgb >> shift) & 0xff) - ((COLOURS[i] >> shift) & 0xff);
                distance += difference * difference;
            }
            if (distance < best) {
                best = distance;
                nearest = COLOUR_NAMES[i];
            }
        }
        return nearest;
    }
}
