// Stand-in for the teach-pendant host's data model: a typed get returns the stored value only when it is of that type.
package polyscope;

import com.ur.urcap.api.domain.data.DataModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Model implements DataModel {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    @Override
    public void set(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void set(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void set(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void set(String key, String[] value) {
        values.put(key, value.clone());
    }

    @Override
    public int get(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    @Override
    public boolean get(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @Override
    public String get(String key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    @Override
    public String[] get(String key, String[] defaultValue) {
        Object value = values.get(key);
        return value instanceof String[] ? ((String[]) value).clone() : defaultValue;
    }

    @Override
    public boolean isSet(String key) {
        return values.containsKey(key);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
