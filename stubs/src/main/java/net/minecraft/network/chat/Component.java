// A stand-in for Minecraft's net.minecraft.network.chat.Component, written for this mod's tests; not Minecraft itself.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/** Text: a literal or a translation key with its arguments, a style, and appended siblings. */
public class Component {
    private static Map<String, String> lang;
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private Component(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public static Component literal(String s) { return new Component(s, null, new Object[0]); }
    public static Component empty() { return literal(""); }
    public static Component translatable(String key, Object... args) { return new Component(null, key, args); }
    /**
     * A keybind here is only a translatable of its name, not text resolved to the bound key.
     */
    public static Component keybind(String name) { return translatable(name); }

    public String getKey() { return key; }
    public Style getStyle() { return style; }

    public Component copy() {
        Component c = new Component(text, key, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }
    public Component append(Component c) { siblings.add(c); return this; }
    public Component append(String s) { return append(literal(s)); }
    public Component withStyle(UnaryOperator<Style> f) { style = f.apply(style); return this; }
    public Component withStyle(ChatFormatting... formats) { for (ChatFormatting f : formats) style = style.applyFormat(f); return this; }

    /** The text with the translation applied (from the mod's lang file when it is on the classpath). */
    public String getString() {
        StringBuilder b = new StringBuilder(text != null ? text : format());
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    private String format() {
        String pattern = lang().get(key);
        if (pattern == null || args.length == 0) return pattern == null ? key : pattern;
        Object[] a = new Object[args.length];
        for (int i = 0; i < a.length; i++) a[i] = args[i] instanceof Component c ? c.getString() : args[i];
        // Java's String.format accepts any specifier such as %d, while Minecraft's translations
        // recognize only %s, the %1$s form and %%.
        try { return String.format(Locale.ROOT, pattern, a); } catch (java.util.IllegalFormatException e) { return pattern; }
    }

    private static synchronized Map<String, String> lang() {
        if (lang == null) {
            lang = new HashMap<>();
            // Only this mod's en_us.json is read, once, instead of the game's selected language
            // with every resource pack.
            try (InputStream in = Component.class.getResourceAsStream("/assets/arsenal_of_weapons/lang/en_us.json")) {
                if (in != null) {
                    JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    o.entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
                }
            } catch (Exception e) { throw new IllegalStateException("bad lang file", e); }
        }
        return lang;
    }

    @Override public boolean equals(Object o) {
        return o instanceof Component c && java.util.Objects.equals(text, c.text) && java.util.Objects.equals(key, c.key)
                && java.util.Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }
    @Override public int hashCode() { return java.util.Objects.hash(text, key, siblings); }
    @Override public String toString() { return getString(); }
}
