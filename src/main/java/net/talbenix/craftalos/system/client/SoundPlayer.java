/*
 * Plays voice sounds one at a time from a queue whose head is the sound playing or about to play.
 * play enqueues according to the mode, and each update drops a finished head and starts the next
 * one at the configured voice volume. All public methods are synchronized on the instance.
 */
package net.talbenix.craftalos.system.client;

import java.util.LinkedList;
import java.util.Queue;

import net.talbenix.craftalos.CraftalosConfig;
import net.talbenix.craftalos.sound.SoundEnum;
import net.talbenix.glui.sound.SoundSource;
import net.talbenix.glui.system.Game;

class SoundPlayer {
  public enum PlayMode {
    /**
     * WAIT queues behind others, BREAK stops and replaces everything, and DROP is kept only when
     * the queue is empty.
     */
    WAIT, BREAK, DROP
  }

  private final Queue<SoundEnum> soundQueue = new LinkedList<>();
  private SoundSource playingSource;

  public synchronized void play(SoundEnum sound, PlayMode mode) {
    switch (mode) {
      case WAIT:
        soundQueue.add(sound);
        return;
      case BREAK:
        stopPlayingSound();
        soundQueue.clear();
        soundQueue.add(sound);
        return;
      case DROP:
        if (soundQueue.isEmpty())
          soundQueue.add(sound);
    }
  }

  public synchronized void update(Game game) {
    if (playingSource != null) {
      if (!playingSource.isPlaying()) {
        playingSource = null;
        // The head was only peeked when it started, so it is removed here once it finishes.
        soundQueue.poll();
      }
    }
    if (playingSource == null && !soundQueue.isEmpty()) {
      playingSource = game.getAudioSystem().playSound(soundQueue.peek().getId(),
          ((CraftalosConfig) game.getConfig()).getVolumeVoice(), false);
    }
  }

  public synchronized void close() {
    stopPlayingSound();
    soundQueue.clear();
  }

  private void stopPlayingSound() {
    if (playingSource != null) {
      playingSource.stop();
      playingSource = null;
      // Also removes the stopped head, so BREAK's clear and add leave only the new sound.
      soundQueue.poll();
    }
  }
}
