/*
 * Shows a layout parsed from layout.xml next to this class and confirms coordinates each frame; if
 * parsing fails, the stack trace is printed and no UI is added.
 */
package net.talbenix.glui.test;

import net.talbenix.glui.system.Game;
import net.talbenix.glui.system.GameMode;
import net.talbenix.glui.system.utils.GluiXMLLayoutParser;

public class TestMode extends GameMode {

    public TestMode(Game game) {
        super(game, 60);
        try {
            addUI(new GluiXMLLayoutParser().parse(uiDisplay, getClass().getResourceAsStream("layout.xml")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFrame() {
        mainModel.callConfirmCoordinate();
    }
}
