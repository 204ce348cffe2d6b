// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.contents.TranslatableContents): plain state, no game mechanics.
package net.minecraft.network.chat.contents;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Resolves the key through the en_us language files found on the classpath (assets/<ns>/lang/en_us.json), else the fallback, else the key. */
public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }
    public String getFallback() { return fallback; }
    public Object[] getArgs() { return args; }

    private static String lookup(String key) {
        for (String part : key.split("\\.")) if (NAMESPACE.matcher(part).matches() && LOADED.add(part)) load(part);
        return LANGUAGE.get(key);
    }

    private static void load(String namespace) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = TranslatableContents.class.getClassLoader();
            Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
            Map<String, String> found = new HashMap<>();
            Set<URL> seen = new HashSet<>();
            while (files.hasMoreElements()) {
                URL url = files.nextElement();
                if (!seen.add(url)) continue;
                try (InputStream in = url.openStream()) {
                    JsonObject object = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : object.entrySet())
                        if (entry.getValue().isJsonPrimitive()) found.putIfAbsent(entry.getKey(), entry.getValue().getAsString());
                }
            }
            found.forEach(LANGUAGE::putIfAbsent);
        } catch (Exception ignored) {
            // A missing or unreadable language file leaves the keys untranslated.
        }
    }

    public String resolve() {
        String pattern = lookup(key);
        if (pattern == null) pattern = fallback != null ? fallback : key;
        // With no arguments the pattern comes back untouched, so "%%" stays doubled here, while
        // the game still turns it into a single "%".
        if (args.length == 0) return pattern;
        StringBuilder out = new StringBuilder();
        Matcher matcher = FORMAT_PATTERN.matcher(pattern);
        int next = 0, last = 0;
        while (matcher.find()) {
            out.append(pattern, last, matcher.start());
            last = matcher.end();
            String kind = matcher.group(2);
            if (kind.equals("%")) { out.append('%'); continue; }
            // Any specifier other than %s or %% is copied as written while the rest is still
            // filled in; the game instead fails the whole template and shows the pattern
            // unformatted.
            if (!kind.equals("s")) { out.append(matcher.group()); continue; }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            // An index with no matching argument, such as %3$s with two arguments, adds nothing
            // here; in the game it makes the whole pattern show unformatted.
            if (index >= 0 && index < args.length) {
                Object arg = args[index];
                out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            }
        }
        out.append(pattern.substring(last));
        return out.toString();
    }

    @Override public <T> Optional<T> visit(FormattedText.ContentConsumer<T> acceptor) { return acceptor.accept(resolve()); }
    @Override public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> acceptor, Style style) { return acceptor.accept(style, resolve()); }

    @Override public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }
    @Override public int hashCode() { return Objects.hash(key, fallback) * 31 + Arrays.hashCode(args); }
    @Override public String toString() {
        return "translation{key='" + key + "'" + (fallback != null ? ", fallback='" + fallback + "'" : "") + ", args=" + Arrays.toString(args) + "}";
    }
}
