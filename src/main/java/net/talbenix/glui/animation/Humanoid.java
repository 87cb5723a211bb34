/*
 * Builds a jointed figure from a text recipe and the model groups of a parsed OBJ. Lines starting
 * with "p" create named parts with joint points. Lines starting with "r" nest a child part's group
 * inside its parent's group. The "body" part becomes the root inside the top-level group. Animator
 * frames map part names to rotation vectors and are applied part by part. The key "move" positions
 * the whole model instead.
 */
package net.talbenix.glui.animation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.ModelOwner;
import net.talbenix.glui.system.utils.ObjParser;

public class Humanoid{
	private static final String MOVE = "move";
	
	private final ModelGroup model = new ModelGroup();
	private final Map<String, Part> models = new HashMap<>();
	
	private Animator anim = null;
	
	/**
	 * Humanoid loads parts from OBJ file and creates humanoid model with rotating ability.
	 * @param recipe Humanoid body structure file (contains parent-child structure)
	 * @param obj OBJ file with model groups
	 */
	public Humanoid(String recipe, ObjParser obj) {
		// Example line "p arm (0,1,0)": substring(2) drops "p ", the split yields "arm" and
		// "(0,1,0)", and the parentheses are stripped. Parts are created before relations, because
		// setParent looks up both names.
		recipe.lines().filter(s -> s.startsWith("p"))
					  .map(s -> s.substring(2).split(" "))
					  .forEach(s ->{
						  final String[] v = s[1].substring(1, s[1].length() - 1).split(",");
						  addPart(obj, s[0], new MutVector().set(Double.parseDouble(v[0]),
								  							  Double.parseDouble(v[1]),
								  							  Double.parseDouble(v[2])));
					  });
		// Example line "r body arm" makes body the parent and arm the child.
		recipe.lines().filter(s -> s.startsWith("r"))
					  .map(s -> s.substring(2).split(" "))
					  .forEach(s -> setParent(s[0], s[1]));
		
		// The recipe must define a part named "body", otherwise this lookup yields null.
		model.addModels(models.get("body").model);
	}
	
	public Model getModel() {
		return model;
	}
	
	public void rotate(String name, Vector rotate) {
		if (name.equals(MOVE)) {
			model.moveToP(rotate);
		} else if (models.containsKey(name)) {
			models.get(name).rotate(rotate);
		}
	}
	
	private void setParent(String parent, String child) {
		models.get(parent).model.addModels(models.get(child).model);
	}
	
	private void addPart(ObjParser obj, String name, Vector joint) {
		models.put(name, new Part(name, joint, obj.getModel(name)));
	}
	
	/**
	 * setAnimation must have been called first, because anim starts as null.
	 */
	public void animFrame() {
		anim.frame().entrySet().stream().forEach(e -> rotate(e.getKey(), e.getValue()));
	}
	
	/**
	 * Set current animator for animation
	 * @param anim Animation modifier
	 * @param length Length of blending if another animation was current
	 */
	public void setAnimation(Animator anim, double length) {
		if (this.anim == null) {
			this.anim = anim;
		} else {
			// A second call during a blend wraps the running BlendAnimator again, so transitions
			// nest.
			this.anim = new BlendAnimator(length, this.anim, anim);
		}
	}
	
	public Collection<Part> getParts(){
		return models.values();
	}
	
	public static class Part implements ModelOwner{
		private final String name;
		private final Vector joint;
		private final ModelGroup model;
		
		private Part(String name, Vector joint, ModelGroup model) {
			this.name = name;
			this.joint = joint;
			this.model = model;
			model.setOwner(this);
		}
		
		public String getName() {
			return name;
		}
		
		/**
		 * The group's rotation and position are first cleared to zero. The vector is then used as
		 * the axis, and its length as the amount, for a rotation about the joint point.
		 */
		private void rotate(Vector rotate) {
			model.rotateToP(Vector.ZERO, Vector.X_AXIS, 0);
			model.moveToP(Vector.ZERO);
			model.rotateToP(joint, rotate, rotate.getSize());
		}

		public void addModel(Model model) {
			// The added model is shifted by the joint, so its coordinates are given relative to
			// the joint point.
			model.moveP(joint);
			this.model.addModels(model);
		}
	}
}
