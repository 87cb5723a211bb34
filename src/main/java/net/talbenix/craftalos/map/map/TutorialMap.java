/*
 * Builds the static geometry of a tutorial course: a green street strip with fifteen small stages
 * set beside it, each stage 3 cells wide and 5 deep on a 72-unit grid. make() has the private
 * stage builders create each stage in its own local cell coordinates. It then shifts each stage
 * into place with move() and collects everything, street included, in one ModelGroup wrapped as a
 * WorldObject. The stage builders share a few helpers. makeBlockMatrix lays out a grid of yellow
 * columns, the makeBlock overloads turn cell coordinates into positioned boxes, and
 * makeTextA/makeTextB add two lines of text to a separate deco group. Most positions are multiples
 * of BLOCK_SIZE.
 */
package net.talbenix.craftalos.map.map;

import net.talbenix.craftalos.game.ColorEnum;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.map.MapBuilder;
import net.talbenix.craftalos.phisics.WorldObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.model.model.TextGroup;

public class TutorialMap implements MapBuilder {
    /**
     * Edge length of one grid cell in world units; cell counts passed to move and makeBlock are
     * multiplied by it, so a block of height 1 stands 72 units tall.
     */
    private static final int BLOCK_SIZE = 72;
    /**
     * Returned by getFirstPlace: x is one cell (72), y is 76, four units above the 72-unit top of
     * the street slab, and z 0 lies inside the street's z range of −72 to 144.
     */
    private static final Vector FIRST_PLACE = new MutVector().set(BLOCK_SIZE, BLOCK_SIZE + 4, 0);

    @Override
    public Vector getFirstPlace() {
        return FIRST_PLACE;
    }

    @Override
    public WorldObject make() {
        ModelGroup base = new ModelGroup();

        ModelGroup street = new ModelGroup();
        // Street slab 20 by 3 cells and 1 cell high; makeBlock puts its minimum corner at the
        // origin, and the move below shifts it to cover x −1..19, z −1..2 cells.
        BoxShape box = makeBlock(0, 0, 20, 3, 1, ColorEnum.MAP_GREEN.getRgba());
        move(box, -1, -1);
        street.addModels(box);
        box = makeBlock(0, 0, 20, 3, 1, ColorEnum.MAP_GREEN.getRgba());
        // Second slab of the same size, shifted 21 cells left to cover x −21..−1, so the two form
        // one strip from −21 to 19 with no gap.
        move(box, -20 - 1, -1);
        street.addModels(box);
        base.addModels(street);

        {
            ModelGroup stage;

            // First row of stages sits at z 2..7, starting where the street ends; stages are 3
            // cells wide and placed every 4 cells, leaving one empty cell between neighbours.
            stage = stage01();
            move(stage, 0, 2);
            base.addModels(stage);
            stage = stage02();
            move(stage, 4, 2);
            base.addModels(stage);
            stage = stage03();
            move(stage, 8, 2);
            base.addModels(stage);
            stage = stage04();
            move(stage, 12, 2);
            base.addModels(stage);
            stage = stage05();
            move(stage, 16, 2);
            base.addModels(stage);

            // Second row at z −6..−1, ending where the street begins, so these stages use
            // makeTextB, whose text gets a half turn to the opposite corner.
            stage = stage06();
            move(stage, 0, -6);
            base.addModels(stage);
            stage = stage07();
            move(stage, 4, -6);
            base.addModels(stage);
            stage = stage08();
            move(stage, 8, -6);
            base.addModels(stage);
            stage = stage09();
            move(stage, 12, -6);
            base.addModels(stage);
            stage = stage10();
            move(stage, 16, -6);
            base.addModels(stage);


            // Third row runs left of the origin; stage11 covers x −5..−2, two cells from stage01,
            // and stage15 at −21..−18 lines up with the street's left end.
            stage = stage11();
            move(stage, -5, 2);
            base.addModels(stage);
            stage = stage12();
            move(stage, -9, 2);
            base.addModels(stage);
            stage = stage13();
            move(stage, -13, 2);
            base.addModels(stage);
            stage = stage14();
            move(stage, -17, 2);
            base.addModels(stage);
            stage = stage15();
            move(stage, -21, 2);
            base.addModels(stage);
        }


        return new WorldObject(base);
    }

    /**
     * Flat 1-high floor over rows z 0..3, plus three light-blue cells in the far row z 4, which
     * the matrix's first row leaves empty.
     */
    private static ModelGroup stage01() {
        ModelGroup base = new ModelGroup();

        // The text goes into this separate group, built with the flags true and false, while
        // blocks are added to base directly.
        ModelGroup deco = new ModelGroup(true, false);
        base.addModels(deco);
        makeTextA(deco, new String[]{"ステーシ゛01 ススむ", "コ゛ールまて゛ススもう"});

        makeBlockMatrix(base, new double[][]{
                {0, 0, 0},
                {1, 1, 1},
                {1, 1, 1},
                {1, 1, 1},
                {1, 1, 1}
        });

        base.addModels(makeBlock(0, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(1, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(2, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        return base;
    }

    /**
     * One-cell-wide path: column x 0 in rows z 0..1, the full row z 2, then column x 2 in row z 3,
     * ending at the light-blue cell (2, 4).
     */
    private static ModelGroup stage02() {
        ModelGroup base = new ModelGroup();

        ModelGroup deco = new ModelGroup(true, false);
        base.addModels(deco);
        makeTextA(deco, new String[]{"ステーシ゛02 マか゛る", "マか゛つたミチをススもう"});

        makeBlockMatrix(base, new double[][]{
                {0, 0, 0},
                {0, 0, 1},
                {1, 1, 1},
                {1, 0, 0},
                {1, 0, 0}
        });

        base.addModels(makeBlock(2, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        return base;
    }

    /**
     * Rows z 0 and z 2 are floor at heights 1 and 1.25; the empty rows z 1 and z 3 get sloped
     * blocks so the surface rises and then falls again.
     */
    private static ModelGroup stage03() {
        ModelGroup base = new ModelGroup();

        ModelGroup deco = new ModelGroup(true, false);
        base.addModels(deco);
        makeTextA(deco, new String[]{"ステーシ゛03 ノホ゛る", "オカをコえよう"});

        makeBlockMatrix(base, new double[][]{
                {0, 0, 0},
                {0, 0, 0},
                {1.25, 1.25, 1.25},
                {0, 0, 0},
                {1, 1, 1}
        });

        // Corner heights in the order the sloped makeBlock reads them: (−x,+z), (+x,+z), (−x,−z),
        // (+x,−z). Here the near edge at z 1 is 1 and the far edge at z 2 is 1.25, meeting the
        // rows on either side.
        double[] height = new double[]{1.25, 1.25, 1, 1};
        base.addModels(makeBlock(0, 1, 1, 1, height, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(1, 1, 1, 1, height, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(2, 1, 1, 1, height, ColorEnum.MAP_YELLOW.getRgba()));

        // Reverse slope for row z 3: 1.25 at its near edge z 3, down to 1 at z 4, level with the
        // light-blue row.
        double[] height2 = new double[]{1, 1, 1.25, 1.25};
        base.addModels(makeBlock(0, 3, 1, 1, height2, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(1, 3, 1, 1, height2, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(2, 3, 1, 1, height2, ColorEnum.MAP_YELLOW.getRgba()));

        base.addModels(makeBlock(0, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(1, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(2, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        return base;
    }

    /**
     * Same full floor as stage01, but the far row z 4 is blue instead of light blue.
     */
    private static ModelGroup stage04() {
        ModelGroup base = new ModelGroup();

        ModelGroup deco = new ModelGroup(true, false);
        base.addModels(deco);
        makeTextA(deco, new String[]{"ステーシ゛04 ウコ゛かす", "モノをオクまて゛ウコ゛かそう"});

        makeBlockMatrix(base, new double[][]{
                {0, 0, 0},
                {1, 1, 1},
                {1, 1, 1},
                {1, 1, 1},
                {1, 1, 1}
        });

        base.addModels(makeBlock(0, 4, 1, ColorEnum.MAP_BLUE.getRgba()));
        base.addModels(makeBlock(1, 4, 1, ColorEnum.MAP_BLUE.getRgba()));
        base.addModels(makeBlock(2, 4, 1, ColorEnum.MAP_BLUE.getRgba()));
        return base;
    }

    /**
     * Full floor except cell (2, 4), which gets a blue block 1.25 cells high, standing 18 units
     * above the floor around it.
     */
    private static ModelGroup stage05() {
        ModelGroup base = new ModelGroup();

        ModelGroup deco = new ModelGroup(true, false);
        base.addModels(deco);
        makeTextA(deco, new String[]{"ステーシ゛05 ノせる", "モノをノせよう"});

        makeBlockMatrix(base, new double[][]{
                {1, 1, 0},
                {1, 1, 1},
                {1, 1, 1},
                {1, 1, 1},
                {1, 1, 1}
        });

        base.addModels(makeBlock(2, 4, 1.25, ColorEnum.MAP_BLUE.getRgba()));
        return base;
    }

    private static ModelGroup stage06() {
        ModelGroup base = new ModelGroup();

        ModelGroup deco = new ModelGroup(true, false);
        base.addModels(deco);
        makeTextB(deco, new String[]{"ステーシ゛06 ツむ", "モノをツもう"});

        makeBlockMatrix(base, new double[][]{
                {1, 1, 1},
                {1, 1, 1},
                {1, 1, 1},
                {1, 1, 1},
                {1, 1, 1}
        });

        // 55/40 = 1.375 with width 0.25 centres this 18-unit square at 1.5 cells on both axes,
        // inside cell (1, 1); height 1.001 lifts its top 0.072 units above the floor so the two
        // top faces are not coplanar. It goes into deco, the group holding the text, not base.
        deco.addModels(makeBlock(55d / 40d, 55d / 40d, 0.25, 0.25, 1 + 0.001, ColorEnum.MAP_BLUE.getRgba()));
        return base;
    }

    private static ModelGroup stage07() {
        ModelGroup base = new ModelGroup();

        ModelGroup deco = new ModelGroup(true, false);
        base.addModels(deco);
        makeTextB(deco, new String[]{"ステーシ゛07 ワタる", "ホソいミチをワタろう"});

        // 23/16 = 1.4375 with width 0.125 gives a 9-unit strip centred on x 1.5; four 1-cell
        // pieces run it from z 1 to z 5, with the light-blue cell (1, 0) at its near end.
        base.addModels(makeBlock(23d / 16d, 1, 0.125, 1, 1, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(23d / 16d, 2, 0.125, 1, 1, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(23d / 16d, 3, 0.125, 1, 1, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(23d / 16d, 4, 0.125, 1, 1, ColorEnum.MAP_YELLOW.getRgba()));

        base.addModels(makeBlock(1, 0, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        return base;
    }

    private static ModelGroup stage08() {
        ModelGroup base = new ModelGroup();

        ModelGroup deco = new ModelGroup(true, false);
        base.addModels(deco);
        makeTextB(deco, new String[]{"ステーシ゛08 ワタる2", "マか゛つたホソいミチをワタろう"});

        // Path pieces 0.125 cells (9 units) wide, joined end to end: x 2.5 from z 1 to 2.4375, a
        // crossbar at z 2.4375..2.5625 from x 0.4375 to 2.5625, then x 0.5 from 2.5625 to 4 and on
        // to 5. Each piece starts exactly where the previous one ends, and the crossbar covers
        // both strips' widths.
        base.addModels(makeBlock(39d / 16d, 1, 0.125, 23d / 16d, 1, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(7d / 16d, 39d / 16d, 17d / 8d, 0.125, 1, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(7d / 16d, 41d / 16d, 0.125, 23d / 16d, 1, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(7d / 16d, 4, 0.125, 1, 1, ColorEnum.MAP_YELLOW.getRgba()));

        // This light-blue cell lies under the start of the x 2.5 strip.
        base.addModels(makeBlock(2, 0, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        return base;
    }

    private static ModelGroup stage09() {
        ModelGroup base = new ModelGroup();

        ModelGroup deco = new ModelGroup(true, false);
        base.addModels(deco);
        makeTextB(deco, new String[]{"ステーシ゛09 コえる", "カヘ゛をコえよう"});

        // Rows z 2 and z 0 are left empty here and filled by the blocks below.
        makeBlockMatrix(base, new double[][]{
                {1, 1, 1},
                {1, 1, 1},
                {0, 0, 0},
                {1, 1, 1},
                {0, 0, 0}
        });

        // Back half of row z 2 (z 2.5..3) at floor height 1.
        base.addModels(makeBlock(0, 2.5, 1, 0.5, 1, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(1, 2.5, 1, 0.5, 1, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(2, 2.5, 1, 0.5, 1, ColorEnum.MAP_YELLOW.getRgba()));

        // Front half (z 2..2.5) is 1.5 cells high, a wall 36 units above the floor on both sides.
        base.addModels(makeBlock(0, 2, 1, 0.5, 1.5, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(1, 2, 1, 0.5, 1.5, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(2, 2, 1, 0.5, 1.5, ColorEnum.MAP_YELLOW.getRgba()));

        base.addModels(makeBlock(0, 0, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(1, 0, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(2, 0, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        return base;
    }

    /**
     * Same layout as stage09 except the front half of row z 2 stays empty, leaving a half-cell gap
     * between row z 1 and the strip at z 2.5.
     */
    private static ModelGroup stage10() {
        ModelGroup base = new ModelGroup();

        ModelGroup deco = new ModelGroup(true, false);
        base.addModels(deco);
        makeTextB(deco, new String[]{"ステーシ゛10 コえる2", "タニをコえよう"});

        makeBlockMatrix(base, new double[][]{
                {1, 1, 1},
                {1, 1, 1},
                {0, 0, 0},
                {1, 1, 1},
                {0, 0, 0}
        });

        base.addModels(makeBlock(0, 2.5, 1, 0.5, 1, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(1, 2.5, 1, 0.5, 1, ColorEnum.MAP_YELLOW.getRgba()));
        base.addModels(makeBlock(2, 2.5, 1, 0.5, 1, ColorEnum.MAP_YELLOW.getRgba()));

        base.addModels(makeBlock(0, 0, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(1, 0, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(2, 0, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        return base;
    }

    private static ModelGroup stage11() {
        ModelGroup base = new ModelGroup();

        ModelGroup deco = new ModelGroup(true, false);
        base.addModels(deco);
        makeTextA(deco, new String[]{"ステーシ゛11 ノホ゛る", "タカいカヘ゛をノホ゛ろう"});

        // Rows z 2..3 are 3 cells high behind a 1-high floor at z 0..1; the light-blue row at z 4
        // is also height 3.
        makeBlockMatrix(base, new double[][]{
                {0, 0, 0},
                {3, 3, 3},
                {3, 3, 3},
                {1, 1, 1},
                {1, 1, 1}
        });

        // 6 × 4 = 24 orange rods of 2 × 2 × 20 units, each tilted π/12 (15°) about the x axis
        // through the origin before it is moved into place. Row i sits at height 1.25 + i/3 cells
        // (90 to 210 units). Columns are 2/3 cell apart and odd rows shift a third of a cell, e.g.
        // i = 1, j = 2 gives x = 0.25 + 1/3 + 4/3 ≈ 1.92 cells. z 139.5 is 4.5 units in front of
        // the wall face at 144, so each rod reaches into the wall.
        for (int i = 0; i < 3 * 2; i++) {
            for (int j = 0; j < 2 * 2; j++) {
                BoxShape box = newBoxShape(BLOCK_SIZE / 36f, BLOCK_SIZE / 36f, BLOCK_SIZE * 20 / 72f, ColorEnum.MAP_ORANGE.getRgba());
                box.rotateP(Vector.ZERO, Vector.X_AXIS, Math.PI * 0.5 / 6);
                box.moveP(new MutVector().set(BLOCK_SIZE * (0.25 + i % 2 / 3.0 + j / 1.5), BLOCK_SIZE * (1.25 + i / 3.0), 139.5));
                base.addModels(box);
            }
        }

        base.addModels(makeBlock(0, 4, 3, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(1, 4, 3, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(2, 4, 3, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        return base;
    }

    private static ModelGroup stage12() {
        ModelGroup base = new ModelGroup();

        ModelGroup deco = new ModelGroup(true, false);
        base.addModels(deco);
        makeTextA(deco, new String[]{"ステーシ゛12 ワタる3", "アシハ゛をツタつてワタろう"});

        // Floor only in rows z 0 and z 3, leaving a two-cell gap at z 1..3.
        makeBlockMatrix(base, new double[][]{
                {0, 0, 0},
                {1, 1, 1},
                {0, 0, 0},
                {0, 0, 0},
                {1, 1, 1}
        });

        // 16 orange posts of 4 × 72 × 4 units; with the same half-height lift that makeBlock uses,
        // each spans heights 0..72, level with the floor top. Rows j sit at z 1.25, 1.75, 2.25 and
        // 2.75 inside the gap. x steps by 2/3 cell with odd rows offset by 1/3, e.g. i = 2, j = 1
        // gives x = 4/3 + 0.25 + 1/3 ≈ 1.92.
        for (int i = 0; i < 2 * 2; i++) {
            for (int j = 0; j < 2 * 2; j++) {
                BoxShape box = newBoxShape(BLOCK_SIZE / 18f, BLOCK_SIZE, BLOCK_SIZE / 18f, ColorEnum.MAP_ORANGE.getRgba());
                box.moveP(Vector.Y_AXIS, BLOCK_SIZE / 2.0);
                move(box, i / 1.5 + 0.25 + j % 2 / 3.0, j / 2.0 + 1.25);
                base.addModels(box);
            }
        }

        base.addModels(makeBlock(0, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(1, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(2, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        return base;
    }

    /**
     * Near row z 0 at height 1 and a back area 1.5 high at z 3..4, with a gap at z 1..3; the hole
     * at (1, 3) gets a blue block only 1 high, 36 units below its neighbours.
     */
    private static ModelGroup stage13() {
        ModelGroup base = new ModelGroup();

        ModelGroup deco = new ModelGroup(true, false);
        base.addModels(deco);
        makeTextA(deco, new String[]{"ステーシ゛13 トト゛ける", "タイカ゛ンまて゛トト゛けよう"});

        makeBlockMatrix(base, new double[][]{
                {1.5, 1.5, 1.5},
                {1.5, 0, 1.5},
                {0, 0, 0},
                {0, 0, 0},
                {1, 1, 1}
        });

        base.addModels(makeBlock(1, 3, 1, ColorEnum.MAP_BLUE.getRgba()));
        return base;
    }

    private static ModelGroup stage14() {
        ModelGroup base = new ModelGroup();

        ModelGroup deco = new ModelGroup(true, false);
        base.addModels(deco);
        makeTextA(deco, new String[]{"ステーシ゛14 ワタる4", "ウンテイをツタつてワタろう"});

        // Floor rows z 0 and z 3 with a two-cell gap between them.
        makeBlockMatrix(base, new double[][]{
                {0, 0, 0},
                {1, 1, 1},
                {0, 0, 0},
                {0, 0, 0},
                {1, 1, 1}
        });

        // Ten 72-unit bars along x, centred on x 1.5 so each spans x 1..2, at height 126 (1.75
        // cells), one every third of a cell from z 0.5 to 3.5.
        for (int i = 0; i < 5 * 2; i++) {
            BoxShape box = newBoxShape(BLOCK_SIZE, BLOCK_SIZE / 36f, BLOCK_SIZE / 36f, ColorEnum.MAP_ORANGE.getRgba());
            box.moveP(Vector.Y_AXIS, BLOCK_SIZE * 7 / 4.0);
            move(box, 3 / 2.0, i / 3.0 + 1.0 / 2.0);
            base.addModels(box);
        }
        // Two rails 216 units (3 cells) long in z, centred at z 2 on x 1 and x 2, so they span z
        // 0.5..3.5, the same range and height as the bars.
        BoxShape box = newBoxShape(BLOCK_SIZE / 36f, BLOCK_SIZE / 36f, BLOCK_SIZE * 3, ColorEnum.MAP_ORANGE.getRgba());
        box.moveP(Vector.Y_AXIS, BLOCK_SIZE * 7 / 4.0);
        move(box, 1, 2);
        base.addModels(box);
        box = newBoxShape(BLOCK_SIZE / 36f, BLOCK_SIZE / 36f, BLOCK_SIZE * 3, ColorEnum.MAP_ORANGE.getRgba());
        box.moveP(Vector.Y_AXIS, BLOCK_SIZE * 7 / 4.0);
        move(box, 2, 2);
        base.addModels(box);

        // Four posts 54 units tall lifted to a centre of 99, so each spans 72..126, from the floor
        // top up to the rails; they stand at the rail ends, z 0.5 and 3.5, on floor rows z 0 and z
        // 3.
        box = newBoxShape(BLOCK_SIZE / 36f, BLOCK_SIZE * 3 / 4f, BLOCK_SIZE / 36f, ColorEnum.MAP_ORANGE.getRgba());
        box.moveP(Vector.Y_AXIS, BLOCK_SIZE * 11 / 8.0);
        move(box, 1, 0.5);
        base.addModels(box);
        box = newBoxShape(BLOCK_SIZE / 36f, BLOCK_SIZE * 3 / 4f, BLOCK_SIZE / 36f, ColorEnum.MAP_ORANGE.getRgba());
        box.moveP(Vector.Y_AXIS, BLOCK_SIZE * 11 / 8.0);
        move(box, 2, 0.5);
        base.addModels(box);
        box = newBoxShape(BLOCK_SIZE / 36f, BLOCK_SIZE * 3 / 4f, BLOCK_SIZE / 36f, ColorEnum.MAP_ORANGE.getRgba());
        box.moveP(Vector.Y_AXIS, BLOCK_SIZE * 11 / 8.0);
        move(box, 1, 7 / 2.0);
        base.addModels(box);
        box = newBoxShape(BLOCK_SIZE / 36f, BLOCK_SIZE * 3 / 4f, BLOCK_SIZE / 36f, ColorEnum.MAP_ORANGE.getRgba());
        box.moveP(Vector.Y_AXIS, BLOCK_SIZE * 11 / 8.0);
        move(box, 2, 7 / 2.0);
        base.addModels(box);

        base.addModels(makeBlock(0, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(1, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(2, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        return base;
    }

    private static ModelGroup stage15() {
        ModelGroup base = new ModelGroup();

        ModelGroup deco = new ModelGroup(true, false);
        base.addModels(deco);
        makeTextA(deco, new String[]{"ステーシ゛15 くく゛る", "モちアけ゛てくく゛りヌけよう"});

        // Row z 2 has height-3 blocks at x 0 and x 2 around a 1-high floor, forming a one-cell
        // opening that the boxes below complete.
        makeBlockMatrix(base, new double[][]{
                {0, 0, 0},
                {1, 1, 1},
                {3, 1, 3},
                {1, 1, 1},
                {1, 1, 1}
        });

        // Plates of 8 × 72 × 2 units centred at height 108, so they span 72..144 inside the
        // opening. They sit on its side boundaries x 1 and x 2 at z 2.5, and each is pushed 2.25
        // units (72/32) in z. This pair moves toward −z and the next pair toward +z, leaving a
        // 2.5-unit slot between the two 2-thick plates on each side.
        BoxShape box = newBoxShape(BLOCK_SIZE / 9f, BLOCK_SIZE, BLOCK_SIZE / 36f, ColorEnum.MAP_YELLOW.getRgba());
        box.moveP(Vector.Y_AXIS, BLOCK_SIZE * 3 / 2.0);
        move(box, 1, 2.5);
        box.moveP(Vector.Z_AXIS, -BLOCK_SIZE / 32.0);
        base.addModels(box);
        box = newBoxShape(BLOCK_SIZE / 9f, BLOCK_SIZE, BLOCK_SIZE / 36f, ColorEnum.MAP_YELLOW.getRgba());
        box.moveP(Vector.Y_AXIS, BLOCK_SIZE * 3 / 2.0);
        move(box, 2, 2.5);
        box.moveP(Vector.Z_AXIS, -BLOCK_SIZE / 32.0);
        base.addModels(box);

        box = newBoxShape(BLOCK_SIZE / 9f, BLOCK_SIZE, BLOCK_SIZE / 36f, ColorEnum.MAP_YELLOW.getRgba());
        box.moveP(Vector.Y_AXIS, BLOCK_SIZE * 3 / 2.0);
        move(box, 1, 2.5);
        box.moveP(Vector.Z_AXIS, BLOCK_SIZE / 32.0);
        base.addModels(box);
        box = newBoxShape(BLOCK_SIZE / 9f, BLOCK_SIZE, BLOCK_SIZE / 36f, ColorEnum.MAP_YELLOW.getRgba());
        box.moveP(Vector.Y_AXIS, BLOCK_SIZE * 3 / 2.0);
        move(box, 2, 2.5);
        box.moveP(Vector.Z_AXIS, BLOCK_SIZE / 32.0);
        base.addModels(box);

        // Lintel over the opening: a 1-high block at (1, 2) raised 144 units, spanning 144..216,
        // so its top is level with the 3-high blocks beside it.
        box = makeBlock(1, 2, 1, ColorEnum.MAP_YELLOW.getRgba());
        box.moveP(Vector.Y_AXIS, BLOCK_SIZE * 2);
        base.addModels(box);

        base.addModels(makeBlock(0, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(1, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        base.addModels(makeBlock(2, 4, 1, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
        return base;
    }

    /**
     * Places one TextGroup per string near the stage's near-left corner, at x 7.2 (0.1 cell) and z
     * 0. Line i is at height 84 − 3i, so each later line sits 3 units lower, starting 12 above a
     * 1-high floor.
     */
    private static void makeTextA(ModelGroup parent, String[] text) {
        for (int i = 0; i < text.length; i++) {
            TextGroup t = new TextGroup(text[i], 3);
            t.moveP(Vector.Y_AXIS, 84 - 3 * i);
            move(t, 0.1, 0);
            parent.addModels(t);
        }
    }

    /**
     * Same line layout as makeTextA, but each line goes to the diagonally opposite corner of a 3 ×
     * 5 stage and is turned to face the other way.
     */
    private static void makeTextB(ModelGroup parent, String[] text) {
        for (int i = 0; i < text.length; i++) {
            TextGroup t = new TextGroup(text[i], 3);
            t.moveP(Vector.Y_AXIS, 84 - 3 * i);
            move(t, -0.9, -1);
            // The half turn about the vertical line through x 72, z 144 maps (x, z) to (144 − x,
            // 288 − z), so the offset (−64.8, −72) applied just before lands at (208.8, 360): 2.9
            // cells across and 5 deep. Doing the move after the turn would place the text
            // elsewhere.
            t.rotateP(new MutVector().set(BLOCK_SIZE, 0, BLOCK_SIZE * 2), Vector.Y_AXIS, Math.PI);
            parent.addModels(t);
        }
    }

    /**
     * Shifts by cells on x and z only and leaves y alone, so heights are set separately with
     * moveP; e.g. move(stage, 4, 2) shifts by (288, 0, 144).
     */
    private static void move(Model obj, double x, double z) {
        obj.moveP(new MutVector().set(x * BLOCK_SIZE, 0, z * BLOCK_SIZE));
    }

    // The first row of the matrix is the farthest one (largest z).
    private static void makeBlockMatrix(ModelGroup parent, double[][] height) {
        // Each value is a column height in cells at (x, z); a value of 0 or below leaves that cell
        // empty. The x bound comes from row z while the values come from row length − 1 − z, so
        // every row must have the same length.
        for (int z = 0; z < height.length; z++) {
            for (int x = 0; x < height[z].length; x++) {
                if (height[height.length - 1 - z][x] > 0) {
                    parent.addModels(makeBlock(x, z, height[height.length - 1 - z][x], ColorEnum.MAP_YELLOW.getRgba()));
                }
            }
        }
    }

    /**
     * Unit-footprint form: makeBlock(2, 4, 1, c) gives a 72-unit cube covering x 144..216, z
     * 288..360 and y 0..72.
     */
    private static BoxShape makeBlock(double x, double z, double height, int color) {
        return makeBlock(x, z, 1, 1, height, color);
    }

    /**
     * (x, z) is the box's minimum corner in cells and its base is at y 0. The move by half of each
     * size puts it there, e.g. width 20, depth 3, height 1 at (0, 0) gets its centre at (720, 36,
     * 108).
     */
    private static BoxShape makeBlock(double x, double z, double width, double depth, double height, int color) {
        height *= BLOCK_SIZE;
        BoxShape rtn = new BoxShape((float) (width * BLOCK_SIZE), (float) height, (float) (depth * BLOCK_SIZE), TextureEnum.WHITE.getAsInfo());
        rtn.setColor(color);
        rtn.moveP(new MutVector().set(BLOCK_SIZE * (x + width / 2.0), height / 2.0, BLOCK_SIZE * (z + depth / 2.0)));
        return rtn;
    }

    /**
     * Box with its own height at each top corner, used for slopes. The eight vertices list the
     * four top corners and then the four bottom corners at y 0, with height[0] at (−x,+z),
     * height[1] at (+x,+z), height[2] at (−x,−z) and height[3] at (+x,−z). The array needs at
     * least four entries. The base is already at y 0, so only x and z are offset.
     */
    private static BoxShape makeBlock(double x, double z, double width, double depth, double[] height, int color) {
        float fx = (float) (width * BLOCK_SIZE / 2);
        float fy[] = new float[4];
        float fz = (float) (depth * BLOCK_SIZE / 2);
        for (int i = 0; i < 4; i++) fy[i] = (float) (height[i] * BLOCK_SIZE);
        BoxShape rtn = new BoxShape(
                new float[]{-fx, fy[2], -fz, +fx, fy[3], -fz, +fx, fy[1], fz, -fx, fy[0], fz,
                        -fx, 0, -fz, +fx, 0, -fz, +fx, 0, fz, -fx, 0, fz
                }, TextureEnum.WHITE.getAsInfo());
        rtn.setColor(color);
        rtn.moveP(new MutVector().set(BLOCK_SIZE * (x + width / 2.0), 0, BLOCK_SIZE * (z + depth / 2.0)));

        return rtn;
    }

    /**
     * White-textured box of the given colour, sized in world units rather than cells and left at
     * its origin for the caller to position.
     */
    private static BoxShape newBoxShape(float w, float h, float d, int color) {
        BoxShape box = new BoxShape(w, h, d, TextureEnum.WHITE.getAsInfo());
        box.setColor(color);
        return box;
    }

}
