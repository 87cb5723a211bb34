/*
 * Base class for the content panes shown under the title screen's tabs. A subclass passes a layout
 * resource path, which the constructor parses into component, and fills mainModel with any 3D
 * models. TitleMode attaches both, calls onSizeChanged after attaching and on each resize, and
 * calls onClose before replacing the view.
 */
package net.talbenix.craftalos.system.title;

import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.system.utils.GluiXMLLayoutParser;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;

abstract class TitleModeView {
	protected final TitleMode context;
	protected final DisplayInfo display;
	protected final Component component;
	protected final ModelGroup mainModel = new ModelGroup();
	
	/**
	 * 
	 * @param context そのタイトルモードSystem
	 * @param display 表示先のディスプレイ情報
	 * @param layoutName レイアウトXMLリソースのパス
	 */
	public TitleModeView(TitleMode context, DisplayInfo display, String layoutName) {
		this.context = context;
		this.display = display;
		// getClass() resolves a relative layoutName against the subclass's own package, not this
		// one's.
		this.component = new GluiXMLLayoutParser().parseOrElse(display, getClass().getResourceAsStream(layoutName), () -> null);
	}
	
	public Component getComponent() { return component; }
	public Model getModel() { return mainModel; }
	
	public void onSizeChanged() { }
	
	/**
	 * このViewが非表示になろうとするときに呼ばれる。
	 */
	public void onClose() { }
}
