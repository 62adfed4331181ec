// Stand-in for the teach-pendant host's HTML view binding: an Element for each element with an id in the
// view, set into the contribution's annotated fields; events go to its annotated methods.
package polyscope;

import com.ur.urcap.api.ui.annotation.Div;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.annotation.Select;
import com.ur.urcap.api.ui.component.DivComponent;
import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.InputCheckBox;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.api.ui.component.SelectDropDownList;
import com.ur.urcap.api.ui.component.SelectEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class View {
    /**
     * Only input, select, label and div tags are found, only double-quoted attributes are read,
     * and a label's text ends at its first inner tag, unlike the HTML parsing in PolyScope.
     */
    private static final Pattern TAG = Pattern.compile("<(input|select|label|div)\\b([^>]*)>([^<]*)", Pattern.CASE_INSENSITIVE);

    final Object node;
    private final Map<String, Element> elements = new LinkedHashMap<>();
    private final PrintStream out;

    View(InputStream html, Object node, PrintStream out) throws IOException, IllegalAccessException {
        this.node = node;
        this.out = out;
        Matcher tag = TAG.matcher(read(html));
        while (tag.find()) {
            String id = attribute(tag.group(2), "id");
            if (id != null) {
                String kind = tag.group(1).toLowerCase();
                String text = kind.equals("label") ? tag.group(3).trim() : attribute(tag.group(2), "value");
                if (kind.equals("input")) {
                    String type = attribute(tag.group(2), "type");
                    kind = "button".equals(type) || "checkbox".equals(type) ? type : "text";
                    text = text == null && kind.equals("text") ? "" : text;
                }
                elements.put(id, new Element(id, kind, text));
            }
        }
        bind();
    }

    private void bind() throws IllegalAccessException {
        for (Class<?> type = node.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                String id = idOf(field);
                if (id == null) {
                    continue;
                }
                Element element = elements.get(id);
                if (element == null) {
                    out.println("view lacks id " + id);
                    continue;
                }
                String wanted = kindOf(field.getType());
                if (!wanted.equals(element.kind)) {
                    out.println("view has " + id + " as " + element.kind + ", the field wants " + wanted);
                }
                field.setAccessible(true);
                field.set(node, element);
            }
        }
    }

    void click(String id) {
        Element element = element(id);
        if (element.kind.equals("checkbox")) {
            element.setSelected(!element.isSelected());
            fire(id, new InputEvent(InputEvent.EventType.ON_CHANGE));
        } else if (element.kind.equals("button")) {
            fire(id, new InputEvent(InputEvent.EventType.ON_PRESSED));
            fire(id, new InputEvent(InputEvent.EventType.ON_RELEASED));
            fire(id, new InputEvent(InputEvent.EventType.ON_CHANGE));
        } else {
            out.println(id + " is a " + element.kind + ", not clickable");
        }
    }

    void type(String id, String text) {
        element(id).setText(text);
        fire(id, new InputEvent(InputEvent.EventType.ON_CHANGE));
    }

    void select(String id, String item) {
        Element element = element(id);
        int index = element.indexOf(item);
        if (index < 0) {
            out.println(id + " has no item " + item);
            return;
        }
        element.selectItemAtIndex(index);
        fire(id, new SelectEvent(SelectEvent.EventType.ON_SELECT));
    }

    void show(String... ids) {
        Collection<String> wanted = ids.length == 0 ? elements.keySet() : Arrays.asList(ids);
        for (String id : wanted) {
            out.println(element(id).describe());
        }
    }

    Element element(String id) {
        Element element = elements.get(id);
        if (element == null) {
            throw new IllegalArgumentException("the view has no element " + id);
        }
        return element;
    }

    private void fire(String id, Object event) {
        for (Method method : node.getClass().getMethods()) {
            if (id.equals(idOf(method)) && method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(node, event);
                } catch (InvocationTargetException e) {
                    out.println("handler " + method.getName() + " threw " + e.getCause());
                } catch (IllegalAccessException e) {
                    out.println("handler " + method.getName() + " not callable: " + e);
                }
            }
        }
    }

    private static String idOf(AnnotatedElement member) {
        if (member.isAnnotationPresent(Input.class)) {
            return member.getAnnotation(Input.class).id();
        } else if (member.isAnnotationPresent(Label.class)) {
            return member.getAnnotation(Label.class).id();
        } else if (member.isAnnotationPresent(Select.class)) {
            return member.getAnnotation(Select.class).id();
        } else if (member.isAnnotationPresent(Div.class)) {
            return member.getAnnotation(Div.class).id();
        }
        return null;
    }

    private static String kindOf(Class<?> type) {
        if (type == InputButton.class) {
            return "button";
        } else if (type == InputCheckBox.class) {
            return "checkbox";
        } else if (type == LabelComponent.class) {
            return "label";
        } else if (type == SelectDropDownList.class) {
            return "select";
        } else if (type == DivComponent.class) {
            return "div";
        }
        return "text";
    }

    private static String attribute(String attributes, String name) {
        Matcher value = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(attributes);
        return value.find() ? value.group(1) : null;
    }

    private static String read(InputStream html) throws IOException {
        if (html == null) {
            throw new IOException("the service gave no view");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = html.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, count);
        }
        html.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
