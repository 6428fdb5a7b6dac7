// Stand-in for Minecraft's MutableComponent: literal or translatable text with style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /** Literal text, or null for a translatable component. */
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting color;
    private final EnumSet<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);

    private MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args.clone());
    }

    /** append(Component): add a sibling shown after this text. */
    public MutableComponent m_7220_(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    /** append(String) */
    public MutableComponent m_130946_(String text) {
        return m_7220_(literal(text));
    }

    /** withStyle(ChatFormatting): a colour replaces the colour, a format flag is added. */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        if (formatting.m_126664_()) {
            this.color = formatting;
        } else if (formatting.m_126661_()) {
            this.formats.add(formatting);
        }
        return this;
    }

    /** withStyle(ChatFormatting...) */
    public MutableComponent m_130944_(ChatFormatting... formattings) {
        for (ChatFormatting formatting : formattings) {
            m_130940_(formatting);
        }
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(ownText());
        for (Component sibling : this.siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /**
     * Text of this component alone. There is no language data, so a translatable component
     * uses its key as the pattern, filling %s and %n$s with the arguments (%% is a percent sign).
     * A pattern that refers to a missing argument or is malformed gives the bare key.
     */
    private String ownText() {
        if (this.literal != null) {
            return this.literal;
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < this.key.length()) {
            char c = this.key.charAt(i);
            if (c != '%') {
                out.append(c);
                i++;
                continue;
            }
            if (i + 1 >= this.key.length()) {
                return this.key;
            }
            char d = this.key.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i += 2;
            } else if (d == 's') {
                if (next >= this.args.length) {
                    return this.key;
                }
                out.append(argText(this.args[next++]));
                i += 2;
            } else {
                int dollar = this.key.indexOf("$s", i + 1);
                if (dollar < 0) {
                    return this.key;
                }
                int index;
                try {
                    index = Integer.parseInt(this.key.substring(i + 1, dollar)) - 1;
                } catch (NumberFormatException e) {
                    return this.key;
                }
                if (index < 0 || index >= this.args.length) {
                    return this.key;
                }
                out.append(argText(this.args[index]));
                i = dollar + 2;
            }
        }
        return out.toString();
    }

    private static String argText(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public String toString() {
        return (this.literal != null ? "literal{" + this.literal + "}" : "translation{key='" + this.key + "'}")
                + "[color=" + (this.color == null ? "none" : this.color.name()) + ", formats=" + this.formats + ", siblings=" + this.siblings + "]";
    }
}
