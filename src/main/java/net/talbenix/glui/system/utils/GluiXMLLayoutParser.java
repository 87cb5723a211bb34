/*
 * Extends the default XML layout parser with handlers for the Label, Background, AngledLine and
 * ButtonLayout tags. Each handler receives a display and an attribute set, constructs its
 * component on that display, passes the attributes to it and returns it.
 */
package net.talbenix.glui.system.utils;

import net.talbenix.glui.ui.AngledLine;
import net.talbenix.glui.ui.Background;
import net.talbenix.glui.ui.ButtonLayout;
import net.talbenix.glui.ui.Label;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.parser.DefaultXMLLayoutParser;

public class GluiXMLLayoutParser extends DefaultXMLLayoutParser {
    public GluiXMLLayoutParser() {
        super();
        addHandler("Label", (display, attr) -> {
            Component c = new Label(display);
            c.setArrtibutes(attr);    
            return c;
        });
        addHandler("Background", (display, attr) -> {
            Component c = new Background(display, -1);
            c.setArrtibutes(attr);    
            return c;
        });
        addHandler("AngledLine", (display, attr) -> {
            Component c = new AngledLine(display, -1);
            c.setArrtibutes(attr);
            return c;
        });
        addHandler("ButtonLayout", (display, attr) -> {
            Component c = new ButtonLayout(display);
            c.setArrtibutes(attr);
            return c;
        });
    }
}
