// Stand-in for Minecraft's MutableComponent (not served by any registry): literal or translated text with style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class MutableComponent implements Component {
    /** The literal text, or null for a translated one. */
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    /** Replaces the style of this component; siblings keep their own. */
    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style merged = style.applyTo(parent);
        // The key is decomposed again on every visit, whereas the game's translatable contents
        // cache their parts until the language changes.
        List<Object> parts = text != null ? List.of(text) : Translations.decompose(key, args);
        for (Object part : parts) {
            Optional<T> answer = part instanceof Component component
                    ? component.visit(consumer, merged)
                    : part.toString().isEmpty() ? Optional.empty() : consumer.accept(merged, part.toString());
            if (answer.isPresent()) {
                return answer;
            }
        }
        for (Component sibling : siblings) {
            Optional<T> answer = sibling.visit(consumer, merged);
            if (answer.isPresent()) {
                return answer;
            }
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        String contents = text != null ? "literal{" + text + "}"
                : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        return contents + "[style=" + style + ", siblings=" + siblings + "]";
    }
}
