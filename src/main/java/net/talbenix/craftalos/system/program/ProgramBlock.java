/*
 * Models one block of a visual program editor: a horizontal row of words and input slots built
 * from a label template, where each slot holds either a typed string or a nested ProgramBlock.
 * Parallel lists indexed by slot position (containers, type letters, labels, strings, validation
 * rules, nested blocks) carry the shared state. Subclasses produce source text through getCode,
 * and getOptionValue gives them each slot's code text. pickBlock, dropBlock, nextSlot and
 * firstSlot walk nested blocks recursively for dragging and keyboard focus.
 */
package net.talbenix.craftalos.system.program;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.talbenix.craftalos.system.program.block.NumBlock;
import net.talbenix.glui.ui.Background;
import net.talbenix.glui.ui.Label;
import net.talbenix.glui.ui.TriangleBackground;
import net.talbenix.glui.ui.UIColor;
import net.talbenix.ui.core.ClickListener;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.layout.CenterLayout;
import net.talbenix.ui.layout.HorizontalLinearLayout;

public abstract class ProgramBlock {

    /**
     * Colouring treats only OK as valid, but getOptionValue rejects only L_ERROR, so F_ERROR text
     * still goes into the code.
     */
    public static enum InputState {
        OK, L_ERROR, F_ERROR
    }

    public static final UIColor
            COLOR_MOVE = UIColor.BLUE, COLOR_EVENT = UIColor.YELLOW, COLOR_CTRL = UIColor.BRIGHT_YELLOW,
            COLOR_GET = UIColor.GREEN_BLUE, COLOR_CALC = UIColor.GREEN,
            COLOR_VAR = UIColor.ORANGE, COLOR_ARY = UIColor.RED_ORANGE, COLOR_FUN = UIColor.PINK,
            COLOR_OTHER = UIColor.GRAY,
            COLOR_INPUT = UIColor.DARK_GRAY, COLOR_INPUT_ERROR = UIColor.DARK_RED,
            COLOR_INPUT_ACTIVE = UIColor.DARK_BLUE;
    private static final int FONT_SIZE = 20, INDENT_WIDTH = 32,
            LABEL_PADDING_H = 5, LABEL_PADDING_V = 2, LABEL_MARGIN_H = 2;
    /**
     * The rules need whole-string matches: "_x1" is a valid ident and "1x" is not; "-1.5e3" is a
     * valid float and ".5" is not; "-3" fails the integer rule because no sign is allowed.
     */
    protected static final Function<String, InputState>
            CHECK_ALL = s -> s.matches(".+") ? InputState.OK : InputState.L_ERROR,
            CHECK_IDENT = s -> s.matches("_?[a-zA-Z][a-zA-Z_0-9]*") ? InputState.OK : InputState.L_ERROR,
            CHECK_FLOAT = s -> s.matches("[+-]?\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?") ? InputState.OK : InputState.L_ERROR,
            CHECK_INTEGER = s -> s.matches("\\d+") ? InputState.OK : InputState.L_ERROR;

    private final DisplayInfo display;
    private final Layout layout;
    private final List<Layout> slots = new ArrayList<>();
    private final List<Character> slotTypes = new ArrayList<>();
    private final List<Label> slotLabels = new ArrayList<>();
    /**
     * setLabel does not clear strings or blocks, so slot values survive a relabel by position.
     */
    private final List<String> strings = new ArrayList<>();
    private final List<Function<String, InputState>> rules = new ArrayList<>();
    private final List<ProgramBlock> blocks = new ArrayList<>();
    private final boolean hasValue, isExpr;
    private int indent;

    public ProgramBlock(DisplayInfo display, UIColor color, String label, boolean hasValue, boolean isExpr) {
        this.display = display;
        this.hasValue = hasValue;
        this.isExpr = isExpr;
        layout = new HorizontalLinearLayout(display, 0);
        layout.setPadding(4);
        // Blocks with a value get a triangle background and extra right padding; the others get a
        // plain rectangle.
        if (hasValue) {
            layout.setBackground(new TriangleBackground(display, color, 0.25, UIColor.DARK_GRAY, 1));
            layout.setPaddingRight(10);
        } else {
            layout.setBackground(new Background(display, color, UIColor.DARK_GRAY, 1));
        }
        layout.setMinWidth(64);
        layout.setClickListener(new ClickListener());
        setLabel(label);
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
        layout.setMarginLeft(getIndent() * INDENT_WIDTH);
    }

    public int getNextIndent() {
        return getIndent();
    }

    public void setTopMargin(boolean zero) {
        layout.setMarginTop(0);
    }

    protected void setLabel(String label) {
        layout.clear();
        slots.clear();
        slotTypes.clear();
        slotLabels.clear();
        rules.clear();
        // Words are split on single spaces. A word starting with "$" is a slot written as
        // "$<width><type>": "$3n" gives a minimum width of 3*10*scale, type n, default "0" and the
        // integer rule.
        for (String s: label.split(" ")) {
            Label lb = new Label(display, FONT_SIZE, s);
            lb.setPaddingLeft(LABEL_PADDING_H);
            lb.setPaddingRight(LABEL_PADDING_H);
            lb.setPaddingTop(LABEL_PADDING_V);
            lb.setPaddingBottom(LABEL_PADDING_V);
            if (s.startsWith("$")) {
                lb.setMarginLeft(LABEL_MARGIN_H);
                lb.setMarginRight(LABEL_MARGIN_H);
                final CenterLayout slot = new CenterLayout(display);
                layout.add(slot);
                slots.add(slot);
                slotTypes.add(s.charAt(s.length() - 1));
                slotLabels.add(lb);
                // A slot word needs digits between "$" and the type letter, or parseInt throws.
                lb.setMinWidth((int) (Integer.parseInt(s.substring(1, s.length() - 1)) * 10 * display.getScale()));
                lb.setClickListener(new ClickListener());
                switch (s.charAt(s.length() - 1)) {
                    // A 'd' slot only adds the triangle corner and otherwise sets up exactly like
                    // 'n'.
                    case 'd':       //数字・変数（選択）
                        lb.setCorner(Label.Corner.TRIANGLE, 5);
                        // falls through to the integer setup
                    case 'n':       //数字
                        // A default is appended only for a slot index not seen before, so earlier
                        // values are kept.
                        if (strings.size() < slots.size()) strings.add("0");
                        lb.setAlign(Label.Align.CENTER);
                        rules.add(CHECK_INTEGER);
                        break;
                    case 'f':       //実数
                        if (strings.size() < slots.size()) strings.add("0.0");
                        lb.setAlign(Label.Align.CENTER);
                        lb.setCorner(Label.Corner.TRIANGLE, 5);
                        rules.add(CHECK_FLOAT);
                        break;
                    case 's':       //変数・ラベルの名前
                        if (strings.size() < slots.size()) strings.add("");
                        rules.add(CHECK_IDENT);
                        break;
                    // Any other letter gets an empty default and accepts any non-empty text, and
                    // the letter is still kept in slotTypes for getOptionValue's placeholder
                    // switch.
                    default:
                        System.err.println("unknown format : " + s.charAt(s.length() - 1));
                        if (strings.size() < slots.size()) strings.add("");
                        rules.add(CHECK_ALL);
                        break;
                }
            } else {
                lb.clearBackground();
                layout.add(new CenterLayout(display, lb));
            }
        }
        while (slots.size() > blocks.size()) blocks.add(null);
        for (int i = 0; i < slots.size(); i++) {
            if (blocks.get(i) != null) setValue(i, blocks.get(i));
            else setValue(i, strings.get(i));
        }
    }

    public final void setValue(int i, ProgramBlock value) {
        // A NumBlock is unwrapped into its first slot's string rather than nested. value must not
        // be null.
        if (value instanceof NumBlock) {
            setValue(i, value.getValue(0)); // 数値ブロックを使う必要が無くなった
        } else {
            blocks.set(i, value);
            slots.get(i).clear();
            slots.get(i).add(value.getComponent());
        }
    }

    public final void setValue(int i, String value) {
        // A null string is ignored. Otherwise any nested block in the slot is dropped and the
        // label is recoloured by the slot's rule.
        if (value != null) {
            blocks.set(i, null);
            strings.set(i, value);
            slots.get(i).clear();
            slots.get(i).add(slotLabels.get(i));
            slotLabels.get(i).setText(value);
            if (rules.get(i).apply(value) == InputState.OK) {
                slotLabels.get(i).setBackground(COLOR_INPUT.code());
            } else {
                slotLabels.get(i).setBackground(COLOR_INPUT_ERROR.code());
            }
        }
    }

    public final String getValue(int i) {
        // A nested block is always parenthesized here, unlike in getOptionValue.
        if (blocks.get(i) != null) {
            //requireParentheses() == true なブロックについては単に括弧をつければ OK
            return "(" + blocks.get(i).getCode() + ")";
        } else {
            return strings.get(i);
        }
    }

    Label getLabel(int slot) {
        return slotLabels.get(slot);
    }

    /*
     * コードに埋め込むための値を取得する。
     */
    protected final String getOptionValue(int i) {
        // String values that fail with L_ERROR become placeholders, for example an empty 's' slot
        // gives "_" and a malformed 'f' slot gives "$".
        if (blocks.get(i) != null) {
            //コードベースではブロックの中で requireParentheses() == true なブロックのみ括弧をつける
            if (blocks.get(i).requireParentheses())
                return "(" + blocks.get(i).getCode() + ")";
            else
                return blocks.get(i).getCode();
        } else if (rules.get(i).apply(strings.get(i)) != InputState.L_ERROR) {
            return strings.get(i);
        } else {
            switch (slotTypes.get(i)) {
                case 'd':       //変数（選択）
                case 'f':       //実数
                case 'm':       //当面は動かさない
                    return "$";
                default:
                    return "_";
            }
        }
    }

    /*
    コードにこのブロックを埋め込む時、括弧をつけなければならないかを判定する。
    基本的に、数値を入れるならつける、文字列なら付けないで判定する。
     */
    protected boolean requireParentheses() {
        // The default of true makes every nested block parenthesized unless a subclass returns
        // false.
        return true;
    }

    public void check() {
        // String slots are revalidated through setValue, which recolours their labels, and nested
        // blocks check themselves recursively.
        for (int i = 0; i < slots.size(); i++) {
            if (blocks.get(i) == null)
                setValue(i, strings.get(i));
            else blocks.get(i).check();
        }
    }

    public final void setValueChecker(int i, Function<String, InputState> rule) {
        rules.set(i, rule);
    }

    public int getLabelIndex(Component c) {
        return slotLabels.indexOf(c);   //ラベルの場合しか対応しない
    }

    public void setActiveInput(int i, boolean active) {
        // The error colour takes precedence over the active colour.
        if (rules.get(i).apply(getValue(i)) == InputState.OK) {
            if (active)
                slotLabels.get(i).setBackground(COLOR_INPUT_ACTIVE.code());
            else
                slotLabels.get(i).setBackground(COLOR_INPUT.code());
        } else {
            slotLabels.get(i).setBackground(COLOR_INPUT_ERROR.code());
        }
    }

    public void setCheckState(int i, InputState state) {
        // Both L_ERROR and F_ERROR show the error colour.
        if (state == InputState.OK) {
            slotLabels.get(i).setBackground(COLOR_INPUT.code());
        } else {
            slotLabels.get(i).setBackground(COLOR_INPUT_ERROR.code());
        }
    }


    public boolean hasValue() {
        return hasValue;
    }

    private boolean isExpr() {
        return isExpr;
    }

    /**
     * By default a block is not top-level and may appear inside a function.
     */
    public boolean isTopLevel() { return false; }

    public boolean isInFunction() { return true; }

    /*
     * 程序块执行削除时的处理
     */
    public void onRemoved() {}

    public Component getComponent() {
        return layout;
    }


    /**
     * Searches depth-first. It returns the nested block whose component is c, detaching it when
     * remove is set and restoring that slot's last string, returns this when c is one of its own
     * string-slot labels, and otherwise returns null.
     */
    public final ProgramBlock pickBlock(Component c, boolean remove) {
        for (int i = 0; i < slots.size(); i++) {
            if (blocks.get(i) != null) {
                if (blocks.get(i).getComponent() == c) {
                    ProgramBlock rtn = blocks.get(i);
                    if (remove) setValue(i, strings.get(i));
                    return rtn;
                } else {
                    ProgramBlock rtn = blocks.get(i).pickBlock(c, remove);
                    if (rtn != null) return rtn;
                }
            } else if (slotLabels.get(i) == c) {
                return this;
            }
        }
        return null;
    }

    public final boolean dropBlock(ProgramBlock block, int x, int y, boolean drop) {
        // Hit-tests the point inside this block. With drop false it only reports whether a drop
        // would land.
        Component c = getComponent().getClickedComponent(x, y);
        if (c == null || c == getComponent()) return false;
        for (int i = 0; i < slots.size(); i++)
            if (slotLabels.get(i) == c && (slotTypes.get(i) == 'f' || slotTypes.get(i) == 'd')) {
                if (drop) setValue(i, block);
                return true;
            }
        for (ProgramBlock child: blocks) {
            if (child != null && child.dropBlock(block, x, y, drop)) return true;
        }
        return false;
    }

    public final BlockTextInput nextSlot(Label c) {
        // Finds the slot after label c in left-to-right, depth-first order, descending into the
        // nested block that contains c.
        for (int i = 0; i < slots.size(); i++) {
            if (blocks.get(i) != null) {
                ProgramBlock pb = blocks.get(i).pickBlock(c, false);
                if (pb != null) {
                    BlockTextInput rtn = blocks.get(i).nextSlot(c);
                    if (rtn != null) return rtn;
                    // When c was the last slot inside the nested block, the search moves on to
                    // this block's next slot.
                    return firstSlot(i + 1);
                }
            } else if (slotLabels.get(i) == c) return firstSlot(i + 1);
        }
        return null;
    }

    /**
     * Returns the first string slot at index i or later, descending into nested blocks, or null
     * past the end. Creating the BlockTextInput already highlights that slot as active.
     */
    public BlockTextInput firstSlot(int i) {
        if (i >= slots.size()) {
            return null;
        } else if (blocks.get(i) != null) {
            BlockTextInput rtn = blocks.get(i).firstSlot(0);
            if (rtn != null) return rtn;
            else return firstSlot(i + 1);
        } else return new BlockTextInput(this, slotLabels.get(i));
    }

    /**
     * 将该积木块转化为代码用的字符串。
     */
    public abstract String getCode();

    /**
     * 将该积木块转化为一个句子，即末尾追加;。
     */
    public final String getCodeAsSentence() {
        // Appends ";" only for blocks built with isExpr true.
        return getCode() + (isExpr() ? ";" : "");
    }

}
