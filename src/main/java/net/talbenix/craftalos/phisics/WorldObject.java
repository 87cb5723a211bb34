/*
 * Base object in the game world that owns a model and registers itself as the model's owner. By
 * default it reports zero velocity at any point and no own-structure collision. It counts as
 * physical only when it is a PhysicsObject.
 */
package net.talbenix.craftalos.phisics;

import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelOwner;

/**
 * ゲーム世界を構成する物体
 * 当たり判定を持つか、移動や回転を行うかなどを設定できる
 */
public class WorldObject implements ModelOwner {

	private final Model model;
	private final boolean hasCollider;

	public WorldObject(Model model) {
		this.model = model;
		// Registering as owner lets getParent and TouchTestResult map a model back to its
		// WorldObject.
		model.setOwner(this);
		this.hasCollider = true;
	}

	/**
	 * このオブジェクトに存在するモデルを返します
	 */
	public Model getModel() {
		return model;
	}

	/**
	 * 当たり判定を計算するか否か
	 */
	public boolean hasCollider() {
		return hasCollider;
	}

	/**
	 * 親オブジェクトを返します
	 */
	public WorldObject getParent() {
		if (getModel().getParent() == null) {
			return null;
		}
		return (WorldObject) getModel().getParent().getOwner();
	}

	/**
	 * 物理演算に影響を受けるのであればtrueを返します
	 */
	public boolean isPhysically() {
		return this instanceof PhysicsObject;
	}

	/**
	 * 構造物間での干渉を評価するか否かを返します
	 */
	public boolean hasDomesticCollide() {
		return false;
	}

	/**
	 * 現状の速度を返します
	 * @param c 中心からの接触位置
	 * @return 接触位置の速度
	 */
	public Vector getMove(Vector c) {
		return Vector.ZERO;
	}

	/**
	 * 変化後の速度を返します
	 * @param c 中心からの接触位置
	 * @return 接触位置の速度
	 */
	public Vector getNewMove(Vector c) {
		return Vector.ZERO;
	}

}
