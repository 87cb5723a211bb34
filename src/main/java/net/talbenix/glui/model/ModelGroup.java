/*
 * A tree node that forwards coordinate confirmation, bound building, drawing, touch tests and
 * owner assignment to its children. `fix()` freezes the group: later confirmations and bound
 * updates return early, and drawing uses a list of visible shapes captured at that moment.
 * `addModels` links each child back to this group as its parent.
 */
package net.talbenix.glui.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.talbenix.glui.display.DualDrawData;
import net.talbenix.glui.model.utils.TouchInfo;

public class ModelGroup extends Model {
	private static final long serialVersionUID = -7177989074727941005L;
	private List<Model> children=new ArrayList<Model>();
	private transient boolean fixed=false;
	private transient List<Shape> shapes;

	public ModelGroup(){
		super();
	}
	public ModelGroup(boolean isVisible){
		super(isVisible);
	}
	public ModelGroup(boolean isVisible,boolean hasCollider){
		super(isVisible,hasCollider);
	}
	public boolean removeModel(Model model) {
		// The removed child keeps its parent link.
		return children.remove(model);
	}
	public void addModels(Model... model) {
		for(Model m:model){
			m.setParent(this);
			children.add(m);
		}
	}
	public void clearChildren() {
		children.clear();
	}
	public List<Model> getAllChildren(){
		return children;
	}
	@Override
	public final void setOwnerRec(ModelOwner o){
		setOwner(o);
		children.parallelStream().forEach((c)->c.setOwnerRec(o));
	}
	@Override
	public void fix(){
		// The order matters: `fixed` is set last because both earlier calls return early once it
		// is true.
		callConfirmCoordinate();
		setBound();
		fixed=true;
		shapes = getShapes().collect(Collectors.toList());
	}
	private Stream<Shape> getShapes(){
		// Any child that is not a Shape is cast to ModelGroup. Other Model subclasses throw
		// ClassCastException. Hidden children are left out, and a hidden group's shapes with it, as
		// in putDrawData.
		return children.stream().filter((c)->c.isVisible()).flatMap(c->
			c instanceof Shape?Stream.of((Shape)c):((ModelGroup)c).getShapes());
	}
	@Override
	public final void onConfirmCoordinate(boolean updated){
		if(fixed) return;
		if(updated) confirmGlobal();
		// Children receive the group's combined flag, and are confirmed in parallel after this
		// group's own global frame.
		children.parallelStream().forEach((m)->m.confirmCoordinate(updated));
	}
	@Override
	public final boolean setBound(){
		if(fixed) return false;
		// The reduce consumes every element, so every child's `setBound` runs, not just those up
		// to the first true.
		boolean updated=children.parallelStream().map((m)->m.setBound()).reduce(false,(a,b)->a||b);
		if(updated){
			bound.reset();
			// The union covers children that collide or are visible.
			children.stream().filter((m)-> m.hasCollider()||m.isVisible())
				.forEach((m)-> bound.addBound(m.getBound()));
			return true;
		}else return false;
	}
	@Override
	public void resetBound(){
		super.resetBound();
		children.stream().forEach((m)-> m.resetBound());
	}
	@Override
	public void putDrawData(DualDrawData data){
		// The frozen path uses the list captured by `fix`, so later visibility changes are not
		// seen.
		if(fixed)
			shapes.stream().forEach((s)->s.putDrawData(data));
		else
			children.stream().filter((m)->m.isVisible()).forEach((m)->m.putDrawData(data));
	}
	@Override
	protected void onTouchTest(Model m,Collection<TouchInfo> list){
		// Every child is tested against the same model `m`.
		children.parallelStream().forEach((c)->c.touchTest(m,list));
	}
	@Override
	public String toString(){
		StringBuilder sb=new StringBuilder();
		sb.append(getClass().getName());
		sb.append("["+children.size()+"]\n");
		// Only subgroups are listed, each indented by one tab per level.
		children.stream().filter((c)->c instanceof ModelGroup).forEach((c)->{
			String cs=c.toString();
			for(String line:cs.split("\\n")) {
				sb.append("\t");
				sb.append(line);
				sb.append("\n");
			}
		});
		return sb.toString();
	}



}
