/*
 * Enumerates every sound the game plays, with each constant fixed to one resource path: effect
 * sounds sit directly under the sound folder and voice clips under its voice subfolder. Besides
 * the fixed path, each constant carries a mutable integer id that starts at 0 and changes only
 * through setId. Enum constants are single instances, so that id is shared by all code that uses
 * the constant.
 */
package net.talbenix.craftalos.sound;

public enum SoundEnum {
	/**
	 * Effect sounds: each path ends in an .ogg file placed directly in the sound package folder.
	 */
	CLASH("/net/talbenix/craftalos/sound/clash.ogg"),
	RIFLE("/net/talbenix/craftalos/sound/rifle.ogg"),
	GRENADE("/net/talbenix/craftalos/sound/grenade.ogg"),
	RAIL("/net/talbenix/craftalos/sound/rail.ogg"),
	BOOM("/net/talbenix/craftalos/sound/boom.ogg"),
	HIT("/net/talbenix/craftalos/sound/hit.ogg"),
	MOTOR("/net/talbenix/craftalos/sound/motor.ogg"),
	PLACE("/net/talbenix/craftalos/sound/place.ogg"),
	DELETE("/net/talbenix/craftalos/sound/delete.ogg"),
	COLLIDE("/net/talbenix/craftalos/sound/collide.ogg"),
	/**
	 * Voice clips follow the pattern m<number>_<order>_<event>; for example, V_MISSION_CLEAR maps
	 * to m0_04_clear.ogg, the fourth m0 clip.
	 */
	V_MISSION_START("/net/talbenix/craftalos/sound/voice/m0_01_start.ogg"),
	V_MISSION_DESTROY("/net/talbenix/craftalos/sound/voice/m0_02_destroy.ogg"),
	V_MISSION_LAST("/net/talbenix/craftalos/sound/voice/m0_03_last.ogg"),
	V_MISSION_CLEAR("/net/talbenix/craftalos/sound/voice/m0_04_clear.ogg"),
	V_MISSION_FAILURE("/net/talbenix/craftalos/sound/voice/m0_05_failure.ogg"),
	V_MISSION_CLEAR2("/net/talbenix/craftalos/sound/voice/m0_06_clear2.ogg"),
	V_MISSION_DESTROY_NON_TARGET("/net/talbenix/craftalos/sound/voice/m0_07_destroy_non_target.ogg"),
	V_MISSION_DESTROY_HALF("/net/talbenix/craftalos/sound/voice/m0_08_destroy_half.ogg"),
	V_MISSION_01_START("/net/talbenix/craftalos/sound/voice/m1_01_start.ogg"),
	/**
	 * Constants with B after the number map to files with b after it, so V_MISSION_01B_START reads
	 * m1b_01_start.ogg.
	 */
	V_MISSION_01B_START("/net/talbenix/craftalos/sound/voice/m1b_01_start.ogg"),
	V_MISSION_02_START("/net/talbenix/craftalos/sound/voice/m2_01_start.ogg"),
	V_MISSION_03_START("/net/talbenix/craftalos/sound/voice/m3_01_start.ogg"),
	V_MISSION_04_START("/net/talbenix/craftalos/sound/voice/m4_01_start.ogg"),
	V_MISSION_05_START("/net/talbenix/craftalos/sound/voice/m5_01_start.ogg"),
	V_MISSION_06_START("/net/talbenix/craftalos/sound/voice/m6_01_start.ogg"),
	V_MISSION_07_START("/net/talbenix/craftalos/sound/voice/m7_01_start.ogg"),
	V_MISSION_08_START("/net/talbenix/craftalos/sound/voice/m8_01_start.ogg"),
	V_MISSION_08_BACK("/net/talbenix/craftalos/sound/voice/m8_02_back.ogg"),
	V_MISSION_09_START("/net/talbenix/craftalos/sound/voice/m9_01_start.ogg"),
	V_MISSION_10_START("/net/talbenix/craftalos/sound/voice/m10_01_start.ogg"),
	V_MISSION_11_START("/net/talbenix/craftalos/sound/voice/m11_01_start.ogg"),
	V_MISSION_11_HALF("/net/talbenix/craftalos/sound/voice/m11_02_half.ogg"),
	V_MISSION_11B_START("/net/talbenix/craftalos/sound/voice/m11b_01_start.ogg"),
	V_MISSION_11B_DESTROY("/net/talbenix/craftalos/sound/voice/m11b_02_destroy.ogg"),
	V_MISSION_11B_CLEAR("/net/talbenix/craftalos/sound/voice/m11b_03_clear.ogg"),
	V_MISSION_12_START("/net/talbenix/craftalos/sound/voice/m12_01_start.ogg"),
	V_MISSION_13_START("/net/talbenix/craftalos/sound/voice/m13_01_start.ogg"),
	V_MISSION_13_DESTROY_A("/net/talbenix/craftalos/sound/voice/m13_02_destroy_a.ogg"),
	V_MISSION_13_DESTROY_B("/net/talbenix/craftalos/sound/voice/m13_03_destroy_b.ogg"),
	V_MISSION_14_START("/net/talbenix/craftalos/sound/voice/m14_01_start.ogg"),
	V_MISSION_14_NEXT("/net/talbenix/craftalos/sound/voice/m14_02_next.ogg"),
	V_MISSION_14_LAST("/net/talbenix/craftalos/sound/voice/m14_03_last.ogg"),
	V_MISSION_14_NEXT_LEFT("/net/talbenix/craftalos/sound/voice/m14_04_next_left.ogg"),
	V_MISSION_15_START("/net/talbenix/craftalos/sound/voice/m15_01_start.ogg"),
	V_MISSION_16_START("/net/talbenix/craftalos/sound/voice/m16_01_start.ogg"),
	V_MISSION_16_FIRST("/net/talbenix/craftalos/sound/voice/m16_02_first.ogg"),
	V_MISSION_16_SECOND("/net/talbenix/craftalos/sound/voice/m16_03_second.ogg"),
	V_MISSION_16_THIRD("/net/talbenix/craftalos/sound/voice/m16_04_third.ogg"),
	V_MISSION_16_FOURTH("/net/talbenix/craftalos/sound/voice/m16_05_fourth.ogg"),
	/**
	 * T constants map to an mt prefix without zero padding, so V_MISSION_T01_START reads
	 * mt1_01_start.ogg.
	 */
	V_MISSION_T01_START("/net/talbenix/craftalos/sound/voice/mt1_01_start.ogg"),
	V_MISSION_T01_NEXT("/net/talbenix/craftalos/sound/voice/mt1_02_next.ogg"),
	V_MISSION_T02_START("/net/talbenix/craftalos/sound/voice/mt2_01_start.ogg"),
	V_MISSION_T03_START("/net/talbenix/craftalos/sound/voice/mt3_01_start.ogg"),
	V_MISSION_T04_START("/net/talbenix/craftalos/sound/voice/mt4_01_start.ogg");

	/**
	 * Absolute resource path with a leading slash, set once in the constructor and never changed.
	 */
	private final String file;
	/**
	 * Stays 0 until setId runs; nothing here checks that it was set or that ids differ between
	 * constants.
	 */
	private int id;

	private SoundEnum(String file) {
		this.file = file;
	}

	public String getFile() {
		return file;
	}

	/**
	 * This changes state on a shared constant, so the value is seen by every later getId call for
	 * this constant anywhere in the program.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
