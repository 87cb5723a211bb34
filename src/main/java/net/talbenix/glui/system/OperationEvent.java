/*
 * Models keyboard and mouse input as named key constants plus a compact pressed/released bitset
 * over them. KeyCode ties each constant to an integer code. KeyState keeps one bit per constant,
 * indexed by the constant's ordinal, and can be cleared, copied, updated by constant or by raw
 * code, queried, and streamed as a fixed run of longs. Because bits follow declaration order,
 * inserting or reordering constants changes the meaning of stored or streamed states.
 */
package net.talbenix.glui.system;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.talbenix.glui.amount.FastSerializable;

/**
 * Represents a combination of keys.
 */
public class OperationEvent {
    /**
     * Represents an operation of a key.
     */
    public static enum Action {
        PRESS(), RELEASE();
    }
    
    public static enum KeyCode {
        KEY_0(48),
        KEY_1(49),
        KEY_2(50),
        KEY_3(51),
        KEY_4(52),
        KEY_5(53),
        KEY_6(54),
        KEY_7(55),
        KEY_8(56),
        KEY_9(57),
        KEY_A(65),
        KEY_B(66),
        KEY_C(67),
        KEY_D(68),
        KEY_E(69),
        KEY_F(70),
        KEY_G(71),
        KEY_H(72),
        KEY_I(73),
        KEY_J(74),
        KEY_K(75),
        KEY_L(76),
        KEY_M(77),
        KEY_N(78),
        KEY_O(79),
        KEY_P(80),
        KEY_Q(81),
        KEY_R(82),
        KEY_S(83),
        KEY_T(84),
        KEY_U(85),
        KEY_V(86),
        KEY_W(87),
        KEY_X(88),
        KEY_Y(89),
        KEY_Z(90),
        KEY_MINUS(45),
        KEY_PERIOD(46),
        KEY_COMMA(44),
        KEY_SPACE(32),
        KEY_SLASH(47),

        KEY_LEFT_SHIFT(340),
        KEY_RIGHT_SHIFT(344),
        KEY_ENTER(257),
        KEY_ESCAPE(256),
        KEY_UP(265),
        KEY_DOWN(264),
        KEY_LEFT(263),
        KEY_RIGHT(262),
        KEY_LEFT_CONTROL(341),
        KEY_RIGHT_CONTROL(345),
        KEY_BACKSPACE(259),
        KEY_TAB(258),
        KEY_DELETE(261),
        
        KEY_F1(290),
        KEY_F2(291),
        KEY_F3(292),
        KEY_F4(293),
        KEY_F5(294),
        KEY_F6(295),
        KEY_F7(296),
        KEY_F8(297),
        KEY_F9(298),
        KEY_F10(299),
        KEY_F11(300),
        KEY_F12(301),
        
        MOUSE_LEFT(0),
        MOUSE_RIGHT(1),
        MOUSE_MIDDLE(2),
        MOUSE_4(3),
        MOUSE_5(4);
        
        private final int code;

        KeyCode(int value) {
            code = value;
        }
        
        public boolean checkCode(int value) {
            return code == value;
        }
        
        /**
         * Looks up by position in declaration order, not by code, so toKeyCode(0) is KEY_0 while
         * MOUSE_LEFT, whose code is 0, sits at ordinal 66; out-of-range input gives null.
         */
        public static KeyCode toKeyCode(int ordinal) {
            return (ordinal < 0 || ordinal >= values().length) ? null : values()[ordinal];
        }
        
        public int getCode() {
            return code;
        }
        
        /**
         * Strips only a leading "KEY_", so KEY_F1 becomes "F1" while MOUSE_LEFT stays whole.
         */
        public String getShortName() {
            return name().startsWith("KEY_") ? name().substring(4) : name();
        }
    }
    
    public static class KeyState implements FastSerializable {
        /**
         * One bit per constant, rounded up to whole longs: the 71 constants need (70 / 64) + 1 = 2
         * longs.
         */
        private final long[] state = new long[(KeyCode.values().length - 1) / 64 + 1];
        
        public KeyState() {}
        
        /**
         * Turns off all the keys.
         */
        public void reset() {
            for (int i = 0; i < state.length; i++) {
                state[i] = 0;
            }
        }
        
        /**
         * Sets the key state from another {@code KeyState}. The source {@code KeyState} will not be changed.
         * @param ks
         */
        public void set(KeyState ks) {
            // Both arrays have the same length because it comes from the same constant count; a
            // null source throws NullPointerException.
            for (int i = 0; i < state.length; i++) {
                this.state[i] = ks.state[i];
            }
        }
        
        /**
         * Scans every constant for a matching code; a code that no constant carries leaves the
         * state unchanged.
         */
        public void setKey(final int code, final boolean pressed) {
            for (KeyCode key : KeyCode.values()) {
                if (key.checkCode(code)) {
                    setKey(key, pressed);
                }
            }
        }
        
        /**
         * Marks {@code key} as if it is pressed or not.
         * @param key
         * @param pressed
         */
        public void setKey(final KeyCode key, final boolean pressed) {
            if (pressed) {
                // Word index is ordinal / 64 and bit is ordinal % 64, e.g. KEY_F11 at ordinal 64
                // sets bit 0 of state[1].
                state[key.ordinal() / 64] |= 1L << (key.ordinal() % 64);
            } else {
                state[key.ordinal() / 64] &= ~(1L << (key.ordinal() % 64));
            }
        }
        
        public boolean isPressed(KeyCode key) {
            return (state[key.ordinal() / 64] & (1L << (key.ordinal() % 64))) != 0;
        }

        @Override
        public void read(ObjectInputStream s) throws IOException {
            // Reads exactly state.length longs, the same count write emits, so both ends must
            // share the same KeyCode list.
            for (int i = 0; i < state.length; i++) {
                state[i] = s.readLong();
            }
        }

        @Override
        public void write(ObjectOutputStream s) throws IOException {
            for (int i = 0; i < state.length; i++) {
                s.writeLong(state[i]);
            }
        }
    }
}
