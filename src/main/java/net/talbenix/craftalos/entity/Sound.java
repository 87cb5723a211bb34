/*
 * Short-lived sound entity. The SoundEnum constructor records the sound id, volume and position
 * and gives the entity twenty updates of life; the id-only constructor leaves those fields to read
 * or clone. play sends the stored id and position to the AudioSystem, with the volume scaled by
 * the config's sound-effect volume. Only soundId and volume are serialized.
 */
package net.talbenix.craftalos.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.talbenix.craftalos.CraftalosConfig;
import net.talbenix.craftalos.sound.SoundEnum;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.sound.AudioSystem;

public class Sound extends Entity {
	private int soundId;
	private float volume = 1;
	private int remainTime;
	
	public Sound(SoundEnum sound, Vector pos, float volume) {
		super(Type.SOUND);
		this.soundId = sound.getId();
		this.volume = volume;
		this.pos.set(pos);
		// Each update decrements this, so isEnable turns false after twenty updates.
		remainTime = 20;
	}
	
	public Sound(int id) {
		super(id, Type.SOUND);
	}
	
	public void play(AudioSystem audioSystem, CraftalosConfig config) {
		audioSystem.playSound(soundId, getPos(), Vector.ZERO, volume * config.getVolumeSe(), false);
	}

	@Override
	public void read(ObjectInputStream s) throws IOException {
		soundId = s.readInt();
		volume = s.readFloat();
	}

	@Override
	public void write(ObjectOutputStream s) throws IOException {
		s.writeInt(soundId);
		s.writeFloat(volume);
	}

	@Override
	public void update(Model world, EntityParent parent) {
		remainTime--;
	}

	@Override
	public boolean isEnable() {
		if(remainTime > 0) return true;
		else return false;
	}
	
	@Override
	public Model getModel() {
		return null;
	}

	@Override
	protected Entity clone(int id) {
		Sound s = new Sound(id);
		s.soundId = soundId;
		s.volume = volume;
		return s;
	}
}
