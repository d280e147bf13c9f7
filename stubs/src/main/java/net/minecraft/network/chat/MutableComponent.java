// Stand-in for Minecraft 1.20.1's MutableComponent: only the members this project calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Text that is either literal or a translation key with arguments, plus a style and appended siblings. */
public class MutableComponent implements Component {
    private final String text;
    private final String translationKey;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    /**
     * The style is stored, but nothing here returns it, while the game's component gives it back
     * through getStyle.
     */
    private Style style = Style.EMPTY;

    private MutableComponent(String text, String translationKey, Object[] args) {
        this.text = text;
        this.translationKey = translationKey;
        this.args = args;
    }

    public static MutableComponent literal(String text) {
        return new MutableComponent(String.valueOf(text), null, null);
    }

    public static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args);
    }

    private String contentsText() {
        if (translationKey == null) {
            return text;
        }
        return Language.format(Language.getInstance().getOrDefault(translationKey), args);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contentsText());
        for (Component sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    private MutableComponent withStyle(Style newStyle) {
        this.style = newStyle;
        return this;
    }

    // append
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    // withStyle(UnaryOperator<Style>)
    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        return withStyle(op.apply(style));
    }

    // withStyle(ChatFormatting)
    public MutableComponent m_130940_(ChatFormatting format) {
        return withStyle(style.applyFormat(format));
    }

    // withStyle(ChatFormatting...)
    public MutableComponent m_130944_(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting format : formats) {
            s = s.applyFormat(format);
        }
        return withStyle(s);
    }

    @Override
    public String toString() {
        return translationKey == null ? "literal{" + text + "}" + siblings : "translation{key='" + translationKey + "'}" + siblings;
    }
}
