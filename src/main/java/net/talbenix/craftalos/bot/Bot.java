/*
 * Base of every bot. It owns the KeyState and camera vector that a subclass's update(KeyState,
 * MutVector) writes, plus enemy and friend lists that callers fill. Callers run the final update()
 * and then read getKeyState() and getCamera(). Helpers give positions as bounding-box centres and
 * find the nearest model.
 */
package net.talbenix.craftalos.bot;

import java.util.ArrayList;
import java.util.Collection;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.system.OperationEvent.KeyState;

public abstract class Bot {
	private final KeyState key;
	private final MutVector camera;
	private final Model self;
	private final Model map;
	private final Collection<Model> enemies;
	private final Collection<Model> friends;
	
	public Bot(Model self, Model map) {
		this.self = self;
		this.map = map;
		this.key = new KeyState();
		// The camera starts looking along the Z axis.
		this.camera = new MutVector().set(Vector.Z_AXIS);
		this.enemies = new ArrayList<>();
		this.friends = new ArrayList<>();
	}
	
	/**
	 * The key state, camera and lists are shared with the other bot, not copied, so both bots
	 * write the same controls and see the same enemies.
	 */
	public Bot(Bot bot) {
		this.self = bot.self;
		this.map = bot.map;
		this.key = bot.key;
		this.camera = bot.camera;
		this.enemies = bot.enemies;
		this.friends = bot.friends;
	}
	
	public final void update() {
		update(key, camera);
	}
	
	public KeyState getKeyState() {
		return key;
	}
	
	public Vector getCamera() {
		return camera;
	}
	
	public void clearEnemy() {
		enemies.clear();
	}
	
	public void addEnemy(Model model) {
		enemies.add(model);
	}
	
	public void removeEnemy(Model model) {
		enemies.remove(model);
	}
	
	public void clearFriend() {
		friends.clear();
	}
	
	public void addFriend(Model model) {
		friends.add(model);
	}
	
	public void removeFriend(Model model) {
		friends.remove(model);
	}
	
	/**
	 * The base recognises no names. Subclasses handle their own names and pass the rest here,
	 * where they are only logged to stderr.
	 */
	public void setParameter(String name, double value) {
		System.err.println(new StringBuilder("[Bot Error] : ").append(getClass().getSimpleName())
							.append(" has no parameter \"").append(name).append("\"").toString());
	}
	
	protected abstract void update(KeyState key, MutVector camera);
	
	protected Model getMap() {
		return map;
	}
	
	protected Model getSelf() {
		return self;
	}
	
	protected Collection<Model> getEnemies() {
		return enemies;
	}
	
	protected Collection<Model> getFriends() {
		return friends;
	}
	
	protected MutVector getGlobal(Vector local) {
		MutVector rtn = new MutVector();
		((Model)((ModelGroup)getSelf()).getAllChildren().get(0)).LocalToGlobal(rtn, local);
		return rtn;
	}
	
	protected Vector getSelfPos() {
		return getPos(getSelf());
	}
	
	protected MutVector getDistance(Model model) {
		// A fresh vector between self and the model on each call; getSize() on it is the distance
		// used by subclasses.
		return new MutVector().set(getSelfPos(), getPos(model));
	}
	
	protected Model getNearest(Collection<Model> models) {
		return getNearest(getSelfPos(), models);
	}
	
	protected Model getNearestEnemy() {
		return getNearest(getEnemies());
	}
	
	protected static Vector getPos(Model model) {
		return model.getBound().getCenter();
	}
	
	protected static Model getNearest(Vector pos, Collection<Model> models) {
		// Sorting by squared distance avoids square roots. findFirst returns the closest model,
		// and the result is null when the collection is empty.
		return models.parallelStream()
					 .sorted((a, b) -> Double.compare(pos.getDistS(getPos(a)), pos.getDistS(getPos(b))))
					 .findFirst()
					 .orElse(null);
	}
}
