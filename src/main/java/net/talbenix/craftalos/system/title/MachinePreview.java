/*
 * A square tile that previews one machine in 3D on a tilted floor, with the machine's base name on
 * a bottom label and an optional tag in the top-left corner. loadModel reads and compiles the
 * machine's .bcm, then hands the resulting model over through readBuf under this object's lock, so
 * loading can run apart from drawing. draw picks the model up on a later frame, adds it to the
 * shared ModelGroup and tilts it to match the floor. While the tile is selected, draw spins the
 * machine about Y, and it undoes the total spin once the tile is deselected. Every draw also
 * repositions the group so the model sits over the tile's rectangle on screen.
 */
package net.talbenix.craftalos.system.title;

import java.io.FileNotFoundException;

import net.talbenix.craftalos.CraftalosConfig;
import net.talbenix.craftalos.compiler.CompileException;
import net.talbenix.craftalos.compiler.MachineCompiler;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.system.utils.FileUtils;
import net.talbenix.glui.ui.FrameBackground;
import net.talbenix.glui.ui.Label;
import net.talbenix.glui.ui.UIColor;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.layout.AlignmentLayout;

public class MachinePreview extends Component
{
    /**
     * Side length of the floor, and the model-unit width that draw maps onto the tile's smaller
     * pixel side.
     */
    private static final double MACHINE_GRID = 102;
    /**
     * A tilt of -π/18 rad (−10°) about X, pivoting at z = -MACHINE_GRID/2. It is applied to both
     * floor slabs and to the machine so they stay aligned.
     */
    private static final double ANGLE = -Math.PI / 18;

    private final CraftalosConfig config;

    private String name;
    private final boolean sample;
    private final int size;
    /**
     * Handoff slot: loadModel writes it and draw consumes it and clears it, both under
     * synchronized(this).
     */
    private Model readBuf;

    private final ModelGroup model = new ModelGroup();
    /**
     * Null until draw has adopted a loaded model; once it is set, draw stops polling readBuf and
     * starts handling rotation.
     */
    private Model machineModel;

    private final AlignmentLayout layout;
    private final Label label;
    private boolean selected;
    /**
     * Total Y rotation in radians added while selected, kept so that deselecting can reverse it in
     * one step.
     */
    private double rotate;

    public MachinePreview(DisplayInfo display, String name, int size, String sampleType, CraftalosConfig config)
    {
        super(display);
        setForceDraw(true, false);
        this.config = config;
        this.name = name;
        // A non-null sampleType marks the preview as a sample and also supplies the text of the
        // corner label.
        this.sample = sampleType != null;
        this.size = size;
        makeFloor();
        layout = new AlignmentLayout(display);
        // Only the text after the last '/' is shown, so "samples/Tank" shows "Tank". A name
        // without '/' gives index -1 + 1 = 0, the whole name. The font size is size/8.
        label = new Label(display, size / 8, name.substring(name.lastIndexOf("/") + 1));
        label.setBackground(UIColor.DARK_GRAY.code());
        label.setAlign(Label.Align.CENTER);
        label.setMarginLeft(5);
        label.setMarginRight(5);
        label.setMarginBottom(5);
        layout.add(label);
        layout.setHorizontalAlign(label, AlignmentLayout.HORIZONTAL_FILL);
        layout.setVerticalAlign(label, AlignmentLayout.VERTICAL_BOTTOM);
        if (sample)
        {
            Label sampleLabel = new Label(display, size / 8, sampleType);
            sampleLabel.setMargin(8);
            layout.add(sampleLabel);
            layout.setHorizontalAlign(sampleLabel, AlignmentLayout.HORIZONTAL_LEFT);
            layout.setVerticalAlign(sampleLabel, AlignmentLayout.VERTICAL_TOP);
        }
    }

    private void makeFloor()
    {
        // Builds two slabs, each 2 units thick: a lighter one at full size lowered by 1.1, and a
        // darker one 2 units narrower in X lowered by 1.0. The lighter slab shows as a 1-unit rim
        // on both X sides.
        BoxShape floor = new BoxShape((float) MACHINE_GRID, (float) 2, (float) MACHINE_GRID, TextureEnum.WHITE.getAsInfo());
        floor.setColor((int) 0xBBBBBBFF);
        floor.moveL(Vector.Y_AXIS, -1.1);
        floor.rotateL(new MutVector().set(0, 0, -MACHINE_GRID / 2), Vector.X_AXIS, ANGLE);
        BoxShape floor2 = new BoxShape((float) (MACHINE_GRID - 2), (float) 2, (float) MACHINE_GRID, TextureEnum.WHITE.getAsInfo());
        floor2.setColor((int) 0x888888FF);
        floor2.moveL(Vector.Y_AXIS, -1.0);
        floor2.rotateL(new MutVector().set(0, 0, -MACHINE_GRID / 2), Vector.X_AXIS, ANGLE);
        model.addModels(floor, floor2);
    }

    @Override public Component getClickableComponentByPosition(int x, int y)
    {
        // When the label is clickable and under the point, it takes the click ahead of the preview
        // itself.
        if (label.isClickable() && label.isInDrawingRect(x, y)) return label;
        return super.getClickableComponentByPosition(x, y);
    }

    public boolean isSample()
    {
        return sample;
    }

    public boolean nameEquals(String name)
    {
        // Compares the full path-style name, not the trimmed label text.
        return getMachineName().equals(name);
    }

    public void setMachineName(String name)
    {
        this.name = name;
        label.setText(name.substring(name.lastIndexOf("/") + 1));
    }

    public String getMachineName()
    {
        return name;
    }

    public Label getLabel()
    {
        return label;
    }

    public void setSlected(boolean selected)
    {
        this.selected = selected;
        // Selection draws a dark-blue frame; deselecting removes the background by passing null.
        setBackground(selected ? new FrameBackground(getDisplay(), 5, UIColor.DARK_BLUE.code()) : null);
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void loadModel()
    {
        // A missing file is ignored, leaving only the floor on the tile; a compile error prints
        // details built from the source text. Compiling runs outside the lock, which is held only
        // for the assignment.
        try
        {
            String bcm = FileUtils.loadFile(getMachineName() + ".bcm");
            try
            {
                Machine machine = MachineCompiler.compile(bcm);
                Model readBuf = machine.getModel();
                synchronized (this)
                {
                    this.readBuf = readBuf;
                }
            } catch (CompileException e)
            {
                System.err.println(e.getDetailMessage(bcm));
            }
        } catch (FileNotFoundException e)
        {
        }
    }

    public Model get3DModel()
    {
        return model;
    }

    @Override protected int preferredWidth()
    {
        return (int) (size * getDisplay().getScale());
    }

    @Override protected int preferredHeight()
    {
        return (int) (size * getDisplay().getScale());
    }

    @Override protected void draw(int x, int y, int width, int height)
    {
        // Until a model arrives, each frame checks readBuf under the lock. A found model is tilted
        // about the floor's pivot and angle, turned π about Y, and readBuf is cleared so the model
        // is adopted only once.
        if (machineModel == null)
        {
            synchronized (this)
            {
                if (readBuf != null)
                {
                    machineModel = readBuf;
                    model.addModels(machineModel);
                    machineModel.rotateL(new MutVector().set(0, 0, -MACHINE_GRID / 2), Vector.X_AXIS, ANGLE);
                    machineModel.rotateL(Vector.ZERO, Vector.Y_AXIS, Math.PI);
                    readBuf = null;
                }
            }
        } else if (selected)
        {
            // Spins 0.01 rad per frame; after 100 selected frames, rotate is 1.0 and deselection
            // turns the model back by -1.0.
            machineModel.rotateL(Vector.ZERO, Vector.Y_AXIS, 0.01);
            rotate += 0.01;
        } else if (rotate != 0)
        {
            machineModel.rotateL(Vector.ZERO, Vector.Y_AXIS, -rotate);
            rotate = 0;
        }
        int size = Math.min(width, height);
        // r is the distance at which the display height spans the fovy angle, so z = r·cos(fovy/2)
        // = (height/2)/tan(fovy/2), the depth of the screen plane. Math.sin treats fovy as
        // radians.
        double r = getDisplay().getHeight() / (2 * Math.sin(config.getFovy() / 2f));
        double z = r * Math.cos(config.getFovy() / 2f);
        // Pixel offsets from screen center are scaled by MACHINE_GRID/size, so the floor's width
        // equals the tile's smaller side; a 204-pixel tile gives 0.5 units per pixel. Adding
        // MACHINE_GRID/2 shifts the floor's center from the tile's left edge to its middle.
        double mx = (x - (getDisplay().getWidth() / 2)) * MACHINE_GRID / size + (MACHINE_GRID / 2);
        // The vertical anchor is the tile's bottom raised by the label height, so the floor sits
        // above the name label.
        double my = (-(y + height - label.getPreferredHeight()) + (getDisplay().getHeight() / 2)) * MACHINE_GRID / size;
        double mz = z * MACHINE_GRID / size + (MACHINE_GRID / 2);
        model.setPosition(new MutVector().set(mx, my, mz));
        layout.setRect(x, y, width, height);
        layout.callDraw();
    }
}
