/*
 * Positions each child using two placers, one per axis, that compute the child's coordinate and
 * size from the inner area. Fixed placers either fill the area or shrink the child to its
 * preferred size, capped at the area, and align it to the start, center or end. Relative placers
 * put the child beside, above, below or between other components by reading those components'
 * rectangles when layout runs. Attribute values are turned into placers by table lookup or by name
 * lookup, and add gives each new child centered placement on both axes.
 */
package net.talbenix.ui.layout;

import java.util.HashMap;
import java.util.Map;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class AlignmentLayout extends Layout {
    /**
     * Holds one entry per child, filled by add and replaced by the setters.
     */
    private final Map<Component, HorizontalPlacer> horizontalMap = new HashMap<>();
    private final Map<Component, VerticalPlacer> verticalMap = new HashMap<>();
    /**
     * Lists the value keys for parent-align-horizontal; Map.get returns null for any other value,
     * and that null is stored as the child's placer.
     */
    private final Map<String, HorizontalPlacer> HORIZONTAL_PLACERS = Map.of(
            "fill", HORIZONTAL_FILL,
            "center", HORIZONTAL_CENTER,
            "left", HORIZONTAL_LEFT,
            "right", HORIZONTAL_RIGHT
    );
    /**
     * Lists the value keys for parent-align-vertical, which behave the same way as the horizontal
     * table.
     */
    private final Map<String, VerticalPlacer> VERTICAL_PLACERS = Map.of(
            "fill", VERTICAL_FILL,
            "center", VERTICAL_CENTER,
            "top", VERTICAL_TOP,
            "bottom", VERTICAL_BOTTOM
    );

    public AlignmentLayout(DisplayInfo display) {
        super(display);
    }

    @Override
    public void add(Component c) {
        // Defaults are stored before the child joins the list, because layout reads both maps for
        // every listed child.
        horizontalMap.put(c, HORIZONTAL_CENTER);
        verticalMap.put(c, VERTICAL_CENTER);
        super.add(c);
    }

    @Override
    public void remove(Component c) {
        super.remove(c);
        horizontalMap.remove(c);
        verticalMap.remove(c);
    }

    public void setHorizontalAlign(Component c, HorizontalPlacer align) {
        horizontalMap.put(c, align);
    }

    public void setVerticalAlign(Component c, VerticalPlacer align) {
        verticalMap.put(c, align);
    }

    @Override
    public void setChildAttribute(Component child, String name, String value) {
        switch (name) {
            case "parent-align-horizontal":
                setHorizontalAlign(child, HORIZONTAL_PLACERS.get(value));
                return;
            case "parent-align-vertical":
                setVerticalAlign(child, VERTICAL_PLACERS.get(value));
                return;
            case "parent-to-right-of":
                // The target is found by name in this layout and its descendants at the moment the
                // attribute is set, so it must already be present.
                setHorizontalAlign(child, toRightOf(getComponentByName(value)));
                return;
            case "parent-to-left-of":
                setHorizontalAlign(child, toLeftOf(getComponentByName(value)));
                return;
            case "parent-above":
                setVerticalAlign(child, above(getComponentByName(value)));
                return;
            case "parent-below":
                setVerticalAlign(child, below(getComponentByName(value)));
                return;
            case "parent-between-horizontal":
                // The two names are split on a bare comma and not trimmed, so "a, b" looks up "
                // b".
                setHorizontalAlign(child, horizontalBetween(getComponentByName(value.split(",")[0]), getComponentByName(value.split(",")[1])));
                return;
            case "parent-between-vertical":
                setVerticalAlign(child, verticalBetween(getComponentByName(value.split(",")[0]), getComponentByName(value.split(",")[1])));
                return;
        }
        super.setChildAttribute(child, name, value);
    }

    @Override
    protected void layout(int x, int y, int width, int height) {
        forEach(c -> {
            // Both placers receive the same inner area; each axis is computed on its own.
            HorizontalPlacer hp = horizontalMap.get(c);
            VerticalPlacer vp = verticalMap.get(c);
            // Relative placers read their target's rectangle as it was last set; because children
            // are laid out in list order, a target earlier in the list already has this pass's
            // rectangle, while a later one still has its previous one.
            c.setRect(
                    hp.getX(x, y, width, height, c), vp.getY(x, y, width, height, c),
                    hp.getWidth(x, y, width, height, c), vp.getHeight(x, y, width, height, c)
            );
        });
    }

    /**
     * x is the smaller of the two right edges and width is the larger left edge minus that; e.g. a
     * at (0,w50) and b at (100,w40) give x 50 and width 50, exactly the gap between them.
     */
    public static HorizontalPlacer horizontalBetween(Component a, Component b) {
        return new HorizontalPlacer() {
            @Override
            public int getX(int x, int y, int width, int height, Component c) {
                return Math.min(a.getRect().getX() + a.getRect().getWidth(), b.getRect().getX() + b.getRect().getWidth());
            }

            @Override
            public int getWidth(int x, int y, int width, int height, Component c) {
                return Math.max(a.getRect().getX(), b.getRect().getX())
                        - Math.min(a.getRect().getX() + a.getRect().getWidth(), b.getRect().getX() + b.getRect().getWidth());
            }
        };
    }

    /**
     * Works like horizontalBetween on the vertical axis: y is the smaller bottom edge and height
     * is the larger top edge minus it.
     */
    public static VerticalPlacer verticalBetween(Component a, Component b) {
        return new VerticalPlacer() {
            @Override
            public int getY(int x, int y, int width, int height, Component c) {
                return Math.min(a.getRect().getY() + a.getRect().getHeight(), b.getRect().getY() + b.getRect().getHeight());
            }

            @Override
            public int getHeight(int x, int y, int width, int height, Component c) {
                return Math.max(a.getRect().getY(), b.getRect().getY())
                        - Math.min(a.getRect().getY() + a.getRect().getHeight(), b.getRect().getY() + b.getRect().getHeight());
            }
        };
    }

    /**
     * The child's right edge meets the target's left edge; its width is its preferred width capped
     * at the space from the inner left edge; e.g. inner x 0, target at 100: preferred 40 gives x
     * 60 and width 40, while preferred 150 gives x 0 and width 100.
     */
    public static HorizontalPlacer toLeftOf(Component target) {
        return new HorizontalPlacer() {
            @Override
            public int getX(int x, int y, int width, int height, Component c) {
                return target.getRect().getX() - getWidth(x, y, width, height, c);
            }

            @Override
            public int getWidth(int x, int y, int width, int height, Component c) {
                return Math.min(target.getRect().getX() - x, c.getPreferredWidth(width, height));
            }
        };
    }

    /**
     * The child starts at the target's right edge; its width is capped at the room left to the
     * inner right edge; e.g. inner (0,w300) with target (50,w100) gives x 150, and a preferred
     * width of 200 is cut to 150.
     */
    public static HorizontalPlacer toRightOf(Component target) {
        return new HorizontalPlacer() {
            @Override
            public int getX(int x, int y, int width, int height, Component c) {
                return target.getRect().getX() + target.getRect().getWidth();
            }

            @Override
            public int getWidth(int x, int y, int width, int height, Component c) {
                return Math.min(x + width - getX(x, y, width, height, c), c.getPreferredWidth(width, height));
            }
        };
    }

    /**
     * The child's bottom edge meets the target's top edge; its height is its preferred height
     * capped at the space from the inner top.
     */
    public static VerticalPlacer above(Component target) {
        return new VerticalPlacer() {
            @Override
            public int getY(int x, int y, int width, int height, Component c) {
                return target.getRect().getY() - getHeight(x, y, width, height, c);
            }

            @Override
            public int getHeight(int x, int y, int width, int height, Component c) {
                return Math.min(target.getRect().getY() - y, c.getPreferredHeight(width, height));
            }
        };
    }

    /**
     * The child starts at the target's bottom edge; its height is capped at the room left to the
     * inner bottom.
     */
    public static VerticalPlacer below(Component target) {
        return new VerticalPlacer() {
            @Override
            public int getY(int x, int y, int width, int height, Component c) {
                return target.getRect().getY() + target.getRect().getHeight();
            }

            @Override
            public int getHeight(int x, int y, int width, int height, Component c) {
                return Math.min(y + height - getY(x, y, width, height, c), c.getPreferredHeight(width, height));
            }
        };
    }

    /**
     * Ignores the preferred width and takes the whole inner width.
     */
    public static final HorizontalPlacer HORIZONTAL_FILL = new HorizontalPlacer() {
        @Override
        public int getX(int x, int y, int width, int height, Component c) {
            return x;
        }

        @Override
        public int getWidth(int x, int y, int width, int height, Component c) {
            return width;
        }
    };

    /**
     * Integer division puts the odd pixel on the right; e.g. width 101 and preferred width 50 give
     * an offset of 25 and width 50.
     */
    public static final HorizontalPlacer HORIZONTAL_CENTER = new HorizontalPlacer() {
        @Override
        public int getX(int x, int y, int width, int height, Component c) {
            int cw = Math.min(width, c.getPreferredWidth(width, height));
            return x + (width - cw) / 2;
        }

        @Override
        public int getWidth(int x, int y, int width, int height, Component c) {
            int cw = Math.min(width, c.getPreferredWidth(width, height));
            return cw;
        }
    };

    /**
     * Left-aligned, with the width capped at the inner width.
     */
    public static final HorizontalPlacer HORIZONTAL_LEFT = new HorizontalPlacer() {
        @Override
        public int getX(int x, int y, int width, int height, Component c) {
            return x;
        }

        @Override
        public int getWidth(int x, int y, int width, int height, Component c) {
            int cw = Math.min(width, c.getPreferredWidth(width, height));
            return cw;
        }
    };

    /**
     * e.g. x 0, width 200 and preferred width 80 give x 120; a preferred width over 200 gives x 0
     * and width 200.
     */
    public static final HorizontalPlacer HORIZONTAL_RIGHT = new HorizontalPlacer() {
        @Override
        public int getX(int x, int y, int width, int height, Component c) {
            int cw = Math.min(width, c.getPreferredWidth(width, height));
            return x + width - cw;
        }

        @Override
        public int getWidth(int x, int y, int width, int height, Component c) {
            int cw = Math.min(width, c.getPreferredWidth(width, height));
            return cw;
        }
    };

    /**
     * Ignores the preferred height and takes the whole inner height.
     */
    public static final VerticalPlacer VERTICAL_FILL = new VerticalPlacer() {
        @Override
        public int getY(int x, int y, int width, int height, Component c) {
            return y;
        }

        @Override
        public int getHeight(int x, int y, int width, int height, Component c) {
            return height;
        }
    };

    /**
     * As with the horizontal center, an odd leftover pixel goes below the child.
     */
    public static final VerticalPlacer VERTICAL_CENTER = new VerticalPlacer() {
        @Override
        public int getY(int x, int y, int width, int height, Component c) {
            int ch = Math.min(height, c.getPreferredHeight(width, height));
            return y + (height - ch) / 2;
        }

        @Override
        public int getHeight(int x, int y, int width, int height, Component c) {
            int ch = Math.min(height, c.getPreferredHeight(width, height));
            return ch;
        }
    };

    /**
     * Top-aligned, with the height capped at the inner height.
     */
    public static final VerticalPlacer VERTICAL_TOP = new VerticalPlacer() {
        @Override
        public int getY(int x, int y, int width, int height, Component c) {
            return y;
        }

        @Override
        public int getHeight(int x, int y, int width, int height, Component c) {
            int ch = Math.min(height, c.getPreferredHeight(width, height));
            return ch;
        }
    };

    /**
     * The bottom edge sits on the inner bottom; the height is capped so the top never rises above
     * the inner top.
     */
    public static final VerticalPlacer VERTICAL_BOTTOM = new VerticalPlacer() {
        @Override
        public int getY(int x, int y, int width, int height, Component c) {
            int ch = Math.min(height, c.getPreferredHeight(width, height));
            return y + height - ch;
        }

        @Override
        public int getHeight(int x, int y, int width, int height, Component c) {
            int ch = Math.min(height, c.getPreferredHeight(width, height));
            return ch;
        }
    };

    /**
     * layout calls getX and getWidth separately with the same arguments, so each recomputes what
     * it needs; the aligning placers therefore ask for the preferred width twice per child.
     */
    private interface HorizontalPlacer {
        int getX(int x, int y, int width, int height, Component c);
        int getWidth(int x, int y, int width, int height, Component c);
    }

    /**
     * Vertical counterpart of HorizontalPlacer, called the same way.
     */
    private interface VerticalPlacer {
        int getY(int x, int y, int width, int height, Component c);
        int getHeight(int x, int y, int width, int height, Component c);
    }
}
